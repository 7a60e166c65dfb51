package m;

/** Made by the no-argument bridge constructor; nothing else is called on it. */
public final class g_2 {
}
