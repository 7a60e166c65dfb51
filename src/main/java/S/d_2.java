package S;

/** An open helper of a database. */
public interface d_2 {
}
