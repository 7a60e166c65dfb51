/*
 * Builds and posts the app's ministry reminder notifications: a daily summary, an update reminder,
 * a weekly summary, an after-visit reminder and an overdue follow-up reminder. Creating an
 * instance registers the notification channels on Android 8.0 and later, so every post method runs
 * only after that setup. Each post method reads its settings from the SharedPreferences file the
 * Flutter side writes (keys prefixed "flutter."), chooses plain text or a gender-specific casual
 * template, and sets an accent color. It then builds a PendingIntent that opens MainActivity,
 * usually with a "route" extra, and posts under a fixed or caller-given id. pickRandomIndex keeps
 * a separate persisted pool so template choices rotate without repeats.
 */
package app.channel

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.solnorex.ministryassistant.MainActivity
import com.solnorex.ministryassistant.R

/**
 * The context is used for SharedPreferences, the notification system service, color resources and
 * PendingIntents, and it must stay valid for as long as the helper posts notifications.
 */
class NotificationHelper(val context: Context) {

    init {
        // Channels exist only from API 26, so older devices skip all channel work.
        // NotificationCompat ignores the channel id passed to its builder on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Legacy channel cleanup is wrapped so that any exception thrown while deleting old
            // channels is swallowed. The five current channels below are then still created.
            try {
                NotificationChannels.removeLegacyChannels(notificationManager)
                NotificationChannels.deleteLegacyMorningChannel(notificationManager)
                NotificationChannels.deleteLegacyVisitChannel(notificationManager)
                NotificationChannels.deleteLegacyStartChannel(notificationManager)
                NotificationChannels.deleteLegacyOverdueChannel(notificationManager)
            } catch (_: Exception) {}

            // One set of audio attributes (sonification content, notification usage) and the
            // system default notification sound are shared by all five channels built below.
            val attr = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            // Resolves to the user's default notification sound. Each channel is given this sound
            // explicitly through setSound.
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // Every channel goes through the same steps in the same order: reset the shared
            // builder, create, set text, then apply light, vibration and badge settings, then the
            // sound. Keep that sequence when adding a channel, so that no state left by the
            // previous channel carries over.
            NotificationChannels.resetChannelBuilder()
            val cMorning = NotificationChannels.createMorningChannel()
            NotificationChannels.setMorningChannelText(cMorning)
            NotificationChannels.applyLightSettings(cMorning)
            NotificationChannels.applyVibrationSettings(cMorning)
            NotificationChannels.applyBadgeSettings(cMorning)
            // On API 26 and later the sound belongs to the channel, not to individual
            // notifications, so this is where the alert sound for notifications in this channel is
            // decided.
            cMorning.setSound(defaultSoundUri, attr)

            NotificationChannels.resetChannelBuilder()
            val cVisit = NotificationChannels.createVisitChannel()
            NotificationChannels.setVisitChannelText(cVisit)
            NotificationChannels.applyLightSettings(cVisit)
            NotificationChannels.applyVibrationSettings(cVisit)
            NotificationChannels.applyBadgeSettings(cVisit)
            cVisit.setSound(defaultSoundUri, attr)

            NotificationChannels.resetChannelBuilder()
            val cStart = NotificationChannels.createStartChannel()
            NotificationChannels.setStartChannelText(cStart)
            NotificationChannels.applyLightSettings(cStart)
            NotificationChannels.applyVibrationSettings(cStart)
            NotificationChannels.applyBadgeSettings(cStart)
            cStart.setSound(defaultSoundUri, attr)

            NotificationChannels.resetChannelBuilder()
            val cSummary = NotificationChannels.createSummaryChannel()
            NotificationChannels.setSummaryChannelText(cSummary)
            NotificationChannels.applyLightSettings(cSummary)
            NotificationChannels.applyVibrationSettings(cSummary)
            NotificationChannels.applyBadgeSettings(cSummary)
            cSummary.setSound(defaultSoundUri, attr)

            NotificationChannels.resetChannelBuilder()
            val cWeekly = NotificationChannels.createWeeklyChannel()
            NotificationChannels.setWeeklyChannelText(cWeekly)
            NotificationChannels.applyLightSettings(cWeekly)
            NotificationChannels.applyVibrationSettings(cWeekly)
            NotificationChannels.applyBadgeSettings(cWeekly)
            cWeekly.setSound(defaultSoundUri, attr)

            // Registration happens only after all five channels are fully configured. If a channel
            // with the same id already exists, Android keeps the user-controlled settings such as
            // sound and importance, so changing them here needs a new channel id.
            notificationManager.createNotificationChannel(cMorning)
            notificationManager.createNotificationChannel(cVisit)
            notificationManager.createNotificationChannel(cStart)
            notificationManager.createNotificationChannel(cSummary)
            notificationManager.createNotificationChannel(cWeekly)
        }
    }

    /**
     * Public array of casual reminder lines for male users. {name} and {nickname} are placeholders
     * that a caller must replace before display. The entries after the inline comment open with
     * {nickname} instead of a fixed salutation.
     */
    val maleVisitTemplates = arrayOf(
        "Anna 👀 {name} tho return visit undhi 30 mins lo!",
        "Bro 😂 {name} tho return visit undhi, gurthundha?",
        "Guru ⏰ {name} tho visit time daggarlo undhi!",
        "Bossu 👀 Ready ah? 30 mins lo {name} ni kalavali!",
        "Anna garu 😭 {name} ni kalavalsina time vachesthundi!",
        "Bro 👀 {name} tho return visit miss avvakunda chusko!",
        "Guru 🔔 30 mins lo {name} tho return visit undhi!",
        "Anna 👀 {name} tho visit undhi… marchipoledu kada?",
        "Brooo 😭 {name} wait chesthunnadu… return visit undhi!",
        "Bossu 👀 {name} tho return visit undhi, ready avvu!",
        "Anna garu ⏰ {name} tho meeting undhi… time ki vellali mari!",
        "Guru 😌 {name} tho return visit… clean ga ready avvu!",
        "Bro 😭 {name} tho return visit miss cheyyaku!",
        "Bossu 👀 30 mins only… {name} tho return visit gurthundha?",
        "Anna ⏰ {name} tho return visit countdown start!",
        "Guru 😏 {name} tho return visit ki time ayyipothundi!",
        "Bro 👀 {name} tho return visit pending undhi!",
        "Anna garu ❤️ {name} tho return visit undhi… time ki reach avvu!",
        // {nickname} Variants
        "{nickname} 👀 {name} tho return visit undhi 30 mins lo!",
        "{nickname} 😂 {name} tho visit undhi… gurthundha?",
        "{nickname} ⏰ Ready avvu! {name} tho visit time daggarlo undhi.",
        "{nickname} 👀 30 mins lo {name} ni kalavali guru!",
        "{nickname} 😭 {name} wait chesthunnadu… late avvaku!",
        "{nickname} 🔔 Return visit time almost! {name} tho undhi.",
        "{nickname} 😌 {name} tho return visit… ready ah?",
        "{nickname} 👀 Bossu, {name} tho return visit marchipoku!",
        "{nickname} ⏰ Countdown start! {name} tho return visit undhi.",
        "{nickname} ❤️ {name} tho return visit undhi… time ki reach avvu!"
    )

    /**
     * Public array of start-time prompts for male users, using the same {name} and {nickname}
     * placeholders, which must be replaced before the text is shown.
     */
    val maleStartTemplates = arrayOf(
        "Bro 👀 return visit time ayyindiga… start chesava? 😂",
        "Brooo ⏰ {name} daggare unnavuga? 👀",
        "Bro 😂 time ayyindi… {name} tho start chesava?",
        "Bossu 👀 return visit time! {name} ni kalisesava?",
        "Brooo 😭 inka ekkada unnav? {name} waiting emo 😂",
        "Guru ⏰ {name} tho return visit start ayyinda?",
        "Bro 👀 {name} daggara check-in ayyava?",
        "Bossu 😂 time ayyindi… {name} tho start cheyyi!",
        "Brooo 🔔 return visit time ayyindi… ready aa?",
        "Anna 👀 {name} tho conversation start chesava?",
        "Bro 😎 mission time! {name} tho return visit start cheddama?",
        "Anna garu ⏰ {name} tho appointment time ayyindi!",
        "Bro 👀 {name} tho return visit undi kada… start chesava?",
        "Brooo 😭 return visit time ayyindi… {name} daggare unnavuga?",
        "Bossu 😂 {name} tho meeting time ayyindi!",
        "Bro 🔥 return visit mode ON chesava? {name} ready!",
        "Guru 👀 {name} ni kalavalsina time vachchesindi!",
        "Bro ⏰ time ayyindi… {name} tho return visit ki vellava?",
        "Bossu 😂 Mission {name} starts now! Return visit time ayyindi!",
        // {nickname} Variants
        "{nickname} 👀 return visit time ayyindi… start chesava?",
        "{nickname} ⏰ time ayyindi bro! Return visit ki ready aa?",
        "{nickname} 👀 {name} waiting emo… return visit time ayyindi!",
        "{nickname} 😂 Time ayyindi guru… {name} tho start chesava?",
        "{nickname} 🔔 Return visit time! {name} ni kalisesava?",
        "{nickname} 😎 Mission time! {name} tho start cheddama?",
        "{nickname} 👀 {name} daggara check-in ayyava?",
        "{nickname} 😭 Inka ekkada unnav? {name} waiting!",
        "{nickname} 🔥 Return visit mode ON chesava?",
        "{nickname} ⏰ {name} tho appointment time ayyindi!",
        "{nickname} 👀 {name} tho conversation start chesava?"
    )

    /**
     * Female counterpart of maleVisitTemplates, with the same {name} and {nickname} placeholders
     * and the same split between fixed-salutation lines and {nickname} lines.
     */
    val femaleVisitTemplates = arrayOf(
        "Bangaram 🥹 {name} tho return visit undhi, gurthundha?",
        "Heyy 👀 {name} tho return visit undhi 30 mins lo!",
        "Ammayi 👀 {name} tho visit time daggarlo undhi!",
        "Heyy 🫶 30 mins lo return visit undhi, marchipoku sarena?",
        "Bestie 👀 {name} tho return visit in 30 mins!",
        "Chinnari 😌 Return visit time aipothundi… ready?",
        "Heyy 👀 {name} tho return visit undhi, miss avvakunda chusko!",
        "Bangaram 😭 {name} tho return visit undhi… inka ready avvaleda?",
        "Heyy cutie 👀 {name} tho return visit undhi!",
        "Chinnari 🫶 {name} tho visit undhi… gurthundhi kada?",
        "Heyy 😌 {name} tho return visit ki ready avvu!",
        "Bangaram 👀 30 mins only… {name} tho return visit undhi!",
        "Bestie 😂 {name} tho return visit marchipoku please!",
        "Heyy 🥹 {name} tho return visit waiting undhi!",
        "Ammayi 👀 Countdown start… 30 mins lo {name} tho visit!",
        "Bangaram ❤️ {name} tho return visit undhi… time ki vellali!",
        "Heyy 🫶 {name} tho return visit undhi… ready kada?",
        "Chinnitalli 🥹 {name} tho return visit undhi… ready ayyava?",
        // {nickname} Variants
        "{nickname} 👀 {name} tho return visit undhi 30 mins lo!",
        "{nickname} 🥹 {name} tho visit undhi… gurthundha?",
        "{nickname} 🫶 Ready ah? {name} tho return visit undhi!",
        "{nickname} 😌 30 mins lo {name} ni kalavali!",
        "{nickname} 👀 {name} wait chesthundi… late avvaku!",
        "{nickname} 😭 Inka ready avvaleda? {name} tho return visit undhi!",
        "{nickname} ❤️ {name} tho return visit undhi… time ki vellali!",
        "{nickname} 😂 {name} tho return visit marchipoku please!",
        "{nickname} ⏰ Countdown start! {name} tho return visit undhi!",
        "{nickname} 🥹 {name} tho return visit time daggarlo undhi!",
        "{nickname} 👀 30 mins only… ready avvu! {name} tho visit undhi.",
        "{nickname} 🫶 {name} tho return visit… ready kada?"
    )

    /**
     * Female counterpart of maleStartTemplates. The placeholders must be substituted before
     * display, just as in the other template arrays.
     */
    val femaleStartTemplates = arrayOf(
        "Bangaram 👀 return visit time ayyindiga… start chesava?",
        "Heyy 🥹 {name} daggare unnavuga? Return visit time ayyindi!",
        "Chinnari ⏰ {name} tho return visit start chesava?",
        "Ammayi 👀 time ayyindi… {name} ni kalisesava?",
        "Heyy bestie 😂 return visit time! Ready aa?",
        "Bangaram 🫶 {name} tho visit time ayyindi… start cheyyi!",
        "Bestie 👀 {name} waiting emo… return visit time ayyindi!",
        "Chinnitalli 😭 inka ekkada unnav? {name} daggara undalsina time idi!",
        "Heyy ⏰ {name} tho return visit time ayyindi!",
        "Bangaram 👀 Mission time! {name} tho start chesava?",
        "Chinnari 🥹 {name} ni kalavalsina time vachchesindi!",
        "Heyy bestie 👀 {name} daggara check-in ayyava?",
        "Bangaram 😌 Return visit mode ON chesava?",
        "Chinnatalli 🫶 {name} tho conversation start ayyinda?",
        "Heyy 😭 return visit clock kottindi… {name} daggare unnavuga?",
        "Chinnitalli 👀 time ayyindi… {name} tho visit start cheddama?",
        "Bangaram ⏰ {name} tho appointment time ayyindi!",
        "Ammayi 😂 return visit time vachchesindi… late avvaku!",
        "Heyy 👀 {name} tho return visit starts now! Ready aa?",
        // {nickname} Variants
        "{nickname} 👀 return visit time ayyindi… start chesava?",
        "{nickname} 🥹 Time ayyindi! {name} tho return visit undhi!",
        "{nickname} 🫶 {name} waiting emo… return visit time ayyindi!",
        "{nickname} 👀 Time ayyindi… {name} ni kalisesava?",
        "{nickname} ⏰ {name} tho return visit start cheyyi!",
        "{nickname} 😌 Return visit mode ON chesava?",
        "{nickname} 😂 Bestie, {name} tho visit time ayyindi!",
        "{nickname} 😭 Inka ekkada unnav? {name} waiting!",
        "{nickname} 👀 {name} daggara check-in ayyava?",
        "{nickname} 🥹 {name} ni kalavalsina time vachchesindi!",
        "{nickname} 🔔 Return visit starts now! {name} tho ready aa?"
    )

    /**
     * Pairs of (title, text) for the daily summary when there is nothing scheduled and casual mode
     * is off. The rotation pool for this array is keyed "Normal_morning", independent of gender.
     */
    private val normalMorningMessages = arrayOf(
        Pair("Good Morning ☀️", "Have a meaningful day in the ministry."),
        Pair("Good Morning 💚", "Ready for another day of ministry?"),
        Pair("Good Morning ☀️", "Take a moment to plan your ministry for today.")
    )

    /**
     * Casual (title, text) pairs for male users, or for any gender value other than "Female",
     * shown by postDailySummary on days with no return visits or studies. These strings have no
     * placeholders and are posted as they are.
     */
    private val maleMorningMessages = arrayOf(
        Pair("Good Morning Bro ☀️", "Eroju full ga enjoy cheyyi 😌 Opportunity dorikithe evaritho aina preaching cheyadaniki try cheyyi!"),
        Pair("Morninggg Orey 👀", "Eroju emaina special plans unnaya? First Day Text chadhivesava?"),
        Pair("Rise & Shine ☀️", "Eroju chill ga undu bro 😎 Kudirthe oka manchi conversation start cheyyi."),
        Pair("Good Morning Boss 😌", "Day start cheyyadam mundu Bible open cheyyi… 5 mins chaalu 👀"),
        Pair("Orey Morning 😂", "Eroju ministry plan lekapoyina parledu… opportunity vaste miss avvaku!"),
        Pair("New Day Unlocked 🔓", "Eroju em jaruguthundo evariki telusu 👀 Oka manchi conversation kosam ready ga undu."),
        Pair("Morning Bro ☀️", "Day Text chadhivi, coffee/tea pattuko… tarvatha full day enjoy cheyyi 😂"),
        Pair("Good Morning 👊", "Eroju konchem Bible time ki kuda slot ivvu bro 📖"),
        Pair("Orey Wake Up 😭", "Morning already start ayyindi 😂 Day Text chadhivesi day ni start cheddam!"),
        Pair("Today’s Vibe 😎", "No plans? Perfect. Eroju enjoy cheyyi… chance dorikithe preaching kuda cheyyi!"),
        Pair("Morning Champ 🫡", "Eroju oka verse chadhavadaniki 5 mins dorukuthayi kada? 👀"),
        Pair("Good Morning Bro 💚", "Eroju peaceful ga enjoy cheyyi. Kudirthe evarikaina oka encouraging thought share cheyyi."),
        Pair("Orey 👀", "Eroju ministry schedule empty undhi… kani opportunities ki schedule undadu 😌"),
        Pair("Morning Mission 😂", "Mission simple: Day Text ✅ Bible reading 📖 Day ni enjoy cheyyadam 😎"),
        Pair("Good Morning ☀️", "Eroju oka small spiritual goal pettuko… migatha day ni enjoy cheyyi!"),
        Pair("Bro, New Day 😌", "Bible chadhavadaniki time dorikithe super… lekapothe opportunity vachinappudu good news share cheyyi."),
        Pair("Morning Orey 😂", "Phone unlock chesav kada… Day Text kuda unlock cheyyi 📖😂"),
        Pair("Today Looks Good ☀️", "Eroju stress lekunda enjoy cheyyi. Evaritho aina manchi conversation dorikithe use chesko."),
        Pair("Good Morning Boss 👀", "Return visits levu, studies levu… free day! Kani Bible time marchipoku 😌"),
        Pair("Morning Bro 🔥", "Eroju oka spiritual thought mind lo petkoni bayata ki vellu."),
        Pair("Wake Up Champ ☀️", "Day Text → Breakfast → Life 😂 Order nee istam!"),
        Pair("Good Morning 😎", "Eroju emaina kothaga nerchuko… Bible nunchi ayithe inka better 📖"),
        Pair("Orey Bro 👊", "Eroju full enjoy cheyyi. Kudirthe oka person tho Bible topic start cheyyi."),
        Pair("Morning Check-In 👀", "Day Text chadhivesava? Ledu ante ippude 2 mins invest cheyyi."),
        Pair("Good Morning 🌤️", "Eroju nee day ni peaceful ga enjoy cheyyi… ministry opportunity vaste go for it!"),
        Pair("Brooo 😂", "Schedule empty undhi ani spiritual battery kuda empty cheyyaku 🔋📖"),
        Pair("New Day, New Chance 🌱", "Bible reading ki konchem time… preaching ki chance vaste konchem courage!"),
        Pair("Good Morning 🫶", "Eroju oka manchi memory create cheyyi… oka manchi spiritual thought tho ayithe bonus!"),
        Pair("Orey 😌", "Eroju rush avvaku. Enjoy cheyyi, Day Text chadhavu, opportunity vaste share cheyyi."),
        Pair("Have a Good Day Bro ☀️", "Eroju nee day ni enjoy cheyyi! 📖 Bible time ki time dorikithe super… preaching chance vaste inka super!")
    )

    /**
     * Casual (title, text) pairs used only when the stored gender is exactly "Female" and nothing
     * is scheduled for the day.
     */
    private val femaleMorningMessages = arrayOf(
        Pair("Good Morning Bangaram ☀️", "Eroju full ga enjoy cheyyi 🫶 Kudirthe evaritho aina preaching cheyadaniki try cheyyi!"),
        Pair("Morninggg Bestie 👀", "Eroju plans em levu… Day Text chadhivi day ni enjoy cheyyi!"),
        Pair("Good Morning Chinnari 🌸", "First Day Text 📖 Tarvatha nee day ni full enjoy cheyyi 😌"),
        Pair("Heyy Good Morning 🫶", "Eroju konchem Bible time ki kuda place ivvu… migatha time enjoy cheyyi!"),
        Pair("Morning Ammayi ☀️", "Eroju ministry schedule empty undhi 👀 Opportunity vaste matram miss avvaku!"),
        Pair("New Day Unlocked 🔓", "Eroju em jaruguthundo telidu 😌 Kani oka manchi spiritual thought tho start cheyyachu!"),
        Pair("Good Morning Bestie 💕", "Day Text chadhivesi, breakfast chesi, life enjoy cheyyi 😂"),
        Pair("Heyy Chinnari 👀", "Eroju oka 5-minute Bible reading challenge accept chesthava? 📖"),
        Pair("Morninggg 🌷", "Eroju peaceful ga undu… opportunity dorikithe good news share cheyyi."),
        Pair("Good Morning Cutie ☀️", "Schedule empty undhi… but opportunities random ga vasthayi 👀 Ready ga undu!"),
        Pair("Rise & Shine 🫶", "Eroju Day Text tho start chesthe nice ga untundi 📖"),
        Pair("Morning Bestie 😂", "Phone lo notifications chusav… Day Text notification kuda chusava? 👀"),
        Pair("Good Morning 🌸", "Eroju full enjoy cheyyi! Kudirthe evarikaina oka encouraging thought share cheyyi."),
        Pair("Chinnatalli ☀️", "Bible reading ki konchem time… migatha time nee vibe 😌"),
        Pair("Heyy 👀", "Eroju ministry plans lekapoyina okay… chance vaste conversation start cheyyi!"),
        Pair("Good Morning Bangaram 🫶", "Eroju oka verse mind lo pettukoni day start cheddama? 📖"),
        Pair("Morning Vibes ☀️", "Day Text ✅ Bible reading 📖 Happiness ✅ Eroju set!"),
        Pair("Hey Bestie 😌", "Eroju slow ga enjoy cheyyi… spiritual battery recharge cheyyadam marchipoku 🔋📖"),
        Pair("Good Morning Chinnari 🌷", "Return visits levu, studies levu… peaceful day! Bible time ki konchem space ivvu."),
        Pair("Morninggg 👀", "Eroju evaritho matladina oka positive thought share cheyyigaligithe share cheyyi!"),
        Pair("Good Morning 💚", "Eroju stress takkuva, happiness ekkuva 😌 Day Text matram compulsory-ish 😂"),
        Pair("Heyy Ammayi ☀️", "Morning already start ayyindi! Day Text chadhivesava? 👀"),
        Pair("New Day 🌱", "Eroju oka new thing nerchuko… Bible nunchi ayithe bonus points 📖😂"),
        Pair("Good Morning Bestie 🫶", "Eroju nee day ni enjoy cheyyi. Chance dorikithe preaching ki oka small try ivvu!"),
        Pair("Chinnari 👀", "Schedule empty undhi… kani spiritual goals empty ga undakudadhu 😌"),
        Pair("Morninggg 😂", "Reels mundu Day Text aa? 👀 At least try cheyyi!"),
        Pair("Good Morning 🌸", "Eroju peaceful ga undu, happy ga undu… opportunity vaste good news share cheyyi."),
        Pair("Heyy Bangaram ☀️", "Bible open cheyyi 📖 Oka verse chadhavu… tarvatha full day enjoy cheyyi!"),
        Pair("Good Morning 🫶", "Eroju oka manchi conversation, oka good memory, oka spiritual thought… enough!"),
        Pair("Have a Beautiful Day 🌷", "Eroju full ga enjoy cheyyi! 📖 Day Text chadhavu… chance dorikithe preaching kuda try cheyyi!")
    )

    /**
     * Casual after-visit bodies for non-female users. Besides {name} and {nickname}, the literal
     * texts "1 hours" and "2 hours" are rewritten by postAfterVisitReminder into the configured
     * reminder offset, and with a study "visit" is rewritten as "study".
     */
    private val maleAfterVisitTemplates = arrayOf(
        "Bro 👀 visit aipoyi 1 hours ayyindi… update chesava?",
        "Guru 😂 {name} tho visit ayipoyindi… details ekkada?",
        "Bro 😭 return visit complete chesav… note cheyyadam marchipoyava?",
        "Bossu 👀 {name} tho visit ela ayyindi? Details add cheyyi!",
        "Brooo ⏰ 1 hours ayyindi… visit update pending undhi!",
        "Guru 😂 Mission complete… report ekkada boss?",
        "Bro 👀 return visit ayipoyindi kada… details save chesava?",
        "Anna 😭 visit chesav, ippudu Solnorex ki kuda cheppu!",
        "Bro 😎 {name} tho visit done aa? Update cheyyadam marchipoku!",
        "Bossu 👀 return visit details pending unnayi!",
        "Bro 😂 {name} tho matladav… ippudu 2 lines natho matladu!",
        "Anna ⏰ visit ayyi 1 hours… update button nikosam wait chesthundi!",
        "Bro 👀 visit complete ayyinda? Details add cheddama?",
        "Guru 😂 return visit finish… records kuda finish cheyyali!",
        "Brooo 😭 details update cheyyakunda escape avvalevu!",
        "Anna garu 👀 {name} tho visit gurinchi konchem note cheyyi!",
        "Bro 😌 visit ayipoyindi… ippudu oka small update please!",
        "Bossu 😂 2 hours nunchi visit details pending!",
        "Bro 🔔 return visit update cheyyalsi undhi… marchipoku!",
        "Anna garu 😭 visit done aithe details kuda done cheddama?",
        "{nickname} 👀 visit ayipoyindi… update chesava?",
        "{nickname} 😂 {name} tho visit complete! Details add cheyyi bro!",
        "{nickname} ⏰ 1 hours ayyindi… visit update pending undhi!",
        "{nickname} 😎 Mission complete… notes lo kuda add cheddama?",
        "{nickname} 😭 visit details inka pending unnayi!",
        "{nickname} 🔔 return visit update cheyyalsi undhi!",
        "{nickname} 😂 visit ayipoyindi… records kuda finish cheddama?",
        "{nickname} 👀 {name} tho visit ela ayyindi? Konchem note cheyyi!",
        "{nickname} 😌 visit complete… ippudu em aiendho naku kuda cheppu!",
        "{nickname} ❤️ visit done aithe details kuda done cheddama?"
    )

    /**
     * Female after-visit bodies. They go through the same placeholder, offset and study rewriting
     * as the male array.
     */
    private val femaleAfterVisitTemplates = arrayOf(
        "Bangaram 👀 visit aipoyi 1 hours ayyindi… update chesava?",
        "Heyy 🥹 {name} tho visit ayipoyindi… details add chesava?",
        "Chinnari 👀 return visit complete ayyinda? Update cheyyadam marchipoku!",
        "Bangaram 😭 visit ayipoyindi… naku kuda details cheppava?",
        "Heyy bestie 😂 {name} tho visit done… update ekkada?",
        "Chinnitalli 🫶 1 hours ayyindi… visit details pending unnayi!",
        "Bestie 👀 return visit ayipoyindi kada… oka small update cheyyi!",
        "Bangaram 😌 visit complete… ippudu details save cheddama?",
        "Heyy 🥹 {name} tho visit ela ayyindi? Konchem note cheyyi!",
        "Chinnari 😂 visit done… report kuda done cheddama?",
        "Bangaram 👀 1 hours nunchi nee visit update kosam waiting!",
        "Heyy ⏰ return visit details inka pending unnayi!",
        "Bestie 😭 visit chesav… details update cheyyadam marchipoyava?",
        "Bangaram 🫶 {name} tho visit complete ayyindi… update cheyyi please!",
        "Heyy 👀 Mission complete… app lo kuda complete cheyyali kada?",
        "Chinnitalli 😌 visit ayipoyindi… details add cheyyadaniki time!",
        "Bangaram 😂 {name} tho matladav… ippudu natho tho 2 mins cheppu em aiendho!",
        "Heyy 😭 return visit finish ayyindi… update pending undhi!",
        "Chinnari 👀 visit details save chesava?",
        "Bangaram 🥹 visit done aithe update kuda done cheddama?",
        "{nickname} 👀 visit ayipoyindi… update chesava?",
        "{nickname} 🥹 {name} tho visit complete ayyindi… details add cheyyi!",
        "{nickname} ⏰ 1 hours ayyindi… visit update pending undhi!",
        "{nickname} 🫶 Mission complete… app lo kuda complete cheddama?",
        "{nickname} 😭 visit details inka pending unnayi!",
        "{nickname} 😂 visit done… report kuda done cheddama?",
        "{nickname} 👀 {name} tho visit ela ayyindi? Konchem note cheyyi!",
        "{nickname} 😌 visit complete… ippudu naku chepthe nenu gurthu pettukunta!",
        "{nickname} 🥹 return visit ayipoyindi… update cheyyadam marchipoku!",
        "{nickname} ❤️ visit done aithe update kuda done cheddama?"
    )

    // Draws indices from a persisted shuffled pool so messages don't repeat until all were shown
    fun pickRandomIndex(key: String, size: Int): Int {
        // The pools live in their own preferences file, apart from the Flutter settings file, and
        // each key gets its own "pool_" entry. Morning, after-visit and overdue rotations
        // therefore advance independently.
        val prefs = context.getSharedPreferences("GenZPrefs", Context.MODE_PRIVATE)
        val poolKey = "pool_$key"
        // The pool is stored as comma-separated indices. A missing entry and an empty string both
        // mean "nothing left" and lead to a refill.
        val poolStr = prefs.getString(poolKey, "") ?: ""
        
        val indices = if (poolStr.isEmpty()) {
            mutableListOf<Int>()
        } else {
            // Each stored piece must parse as an Int. The stored indices are taken as they are,
            // without checking them against the current size.
            poolStr.split(",").map { it.toInt() }.toMutableList()
        }
        
        // Refill happens only when the pool is empty, so every index from 0 to size-1 comes out
        // once before any repeats. For example, size 3 might shuffle to [2,0,1]. The calls then
        // return 2, 0 and 1, and the fourth call reshuffles.
        if (indices.isEmpty()) {
            for (i in 0 until size) {
                indices.add(i)
            }
            indices.shuffle()
        }
        
        // Taking the head of a shuffled list gives a random pick. With size 0 the refill adds
        // nothing and removeAt throws, so callers must pass a non-empty array size.
        val picked = indices.removeAt(0)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the next call in the same process already sees the shortened pool.
        prefs.edit().putString(poolKey, indices.joinToString(",")).apply()
        return picked
    }

    /**
     * Returns the color used to tint each notification's small icon and accent. It follows the app
     * icon choice saved by the Flutter side.
     */
    fun getAccentColor(): Int {
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // The app icon setting defaults to "teal" when it is absent.
        val appIcon = prefs.getString("flutter.app_icon", "teal") ?: "teal"
        // Only the exact value "teal" picks the light launcher background color. Any other stored
        // value picks the dark one.
        val colorRes = if (appIcon == "teal") R.color.ic_launcher_background_light else R.color.ic_launcher_background_dark
        return context.getColor(colorRes)
    }

    /**
     * Posts the morning summary under id 1001. Posting again replaces the previous daily summary
     * instead of stacking.
     */
    fun postDailySummary(returnVisits: Int, studies: Int) {
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        // Casual mode and gender come from Flutter settings. Gender defaults to "Male", and only
        // "Female" selects the female arrays further down.
        val isGenZAudienceMode = prefs.getBoolean("flutter.genz_mode_enabled", false)
        val userGender = prefs.getString("flutter.user_gender", "Male") ?: "Male"

        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP brings an
        // existing MainActivity forward. The "route" extra carries "home" for MainActivity to
        // read.
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "NOTIFICATION_CLICK"
            putExtra("route", "home")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 1001 matches the notification id. FLAG_UPDATE_CURRENT makes a repeated call
        // reuse the PendingIntent with fresh extras, and an explicit mutability flag is required
        // on API 31 and later.
        val pendingIntent = PendingIntent.getActivity(
            context,
            1001,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val summaryTitle: String
        val summaryText: String

        // Zero or negative counts both count as "nothing scheduled", and only then is a morning
        // greeting picked. For example, (0, 0) gives a greeting, while (0, 2) goes to the count
        // text.
        if (returnVisits <= 0 && studies <= 0) {
            if (isGenZAudienceMode) {
                // The pool key combines the raw gender string with "_morning". An unexpected
                // gender value still reads the male array but keeps its own rotation pool.
                val morningMsgs = if (userGender == "Female") femaleMorningMessages else maleMorningMessages
                val index = pickRandomIndex(userGender + "_morning", morningMsgs.size)
                val msg = morningMsgs[index]
                summaryTitle = msg.first
                summaryText = msg.second
            } else {
                // In plain mode the greeting is still rotated through the pool, so the same pair
                // doesn't appear twice in a row until all have been shown.
                val randomIndex = pickRandomIndex("Normal_morning", normalMorningMessages.size)
                val msg = normalMorningMessages[randomIndex]
                summaryTitle = msg.first
                summaryText = msg.second
            }
        } else {
            // With scheduled items the title is fixed, and the body lists only the non-zero
            // counts.
            summaryTitle = "Good Morning"
            val parts = mutableListOf<String>()
            if (returnVisits > 0) {
                // Only a count of exactly 1 stays singular. For example, 1 gives "1 return visit"
                // and 3 gives "3 return visits".
                parts.add("$returnVisits return visit${if (returnVisits > 1) "s" else ""}")
            }
            if (studies > 0) {
                // 1 gives "1 study" and 2 gives "2 studies".
                parts.add("$studies stud${if (studies > 1) "ies" else "y"}")
            }
            // Parts are joined with " & ". For example, (1, 3) gives "Today we have 1 return visit
            // & 3 studies", and (2, 0) gives "Today we have 2 return visits".
            summaryText = "Today we have ${parts.joinToString(" & ")}"
        }

        // The channel id must name a channel that exists on API 26 and later, or the system will
        // not show the notification. PRIORITY_HIGH affects only older versions, where the channel
        // does not decide the importance.
        val builder = NotificationCompat.Builder(context, "daily_summary_v2")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(getAccentColor())
            .setContentTitle(summaryTitle)
            .setContentText(summaryText)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setShowWhen(true)

        // Posting is wrapped so that a SecurityException is only printed. The caller gets no sign
        // that the notification was not shown.
        try {
            NotificationManagerCompat.from(context).notify(1001, builder.build())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a fixed-text reminder under id 1002. A second call replaces the first reminder.
     */
    fun postUpdateReminder(returnVisits: Int, studies: Int) {
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK clears the app's existing task and starts
            // MainActivity fresh. No action or route extra is sent, so the opened screen is not
            // chosen from this intent.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 with only FLAG_IMMUTABLE returns any existing matching PendingIntent
        // unchanged. Nothing is lost, because this intent carries no extras.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // Both counts positive gives "return visit and study", and only studies gives "study".
        // Every other case, including both counts zero, falls back to "return visit".
        val activityLabel = when {
            returnVisits > 0 && studies > 0 -> "return visit and study"
            studies > 0 -> "study"
            else -> "return visit"
        }
        // For example, (2, 1) gives "Have you completed today's return visit and study? Add the
        // latest details."
        val formattedText = "Have you completed today's $activityLabel? Add the latest details."

        // The channel is shared with postAfterVisitReminder, so both reminder kinds follow the
        // same user channel settings, though they use different notification ids.
        val builder = NotificationCompat.Builder(context, "update_reminders_v2")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(getAccentColor())
            .setContentTitle("Update Your Visit")
            .setContentText(formattedText)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setShowWhen(true)

        try {
            // Same handling as the other posts: a SecurityException is printed and otherwise
            // ignored.
            NotificationManagerCompat.from(context).notify(1002, builder.build())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the weekly total under id 1004. The PendingIntent routes to "reports" and also uses
     * 1004 as its request code.
     */
    fun postWeeklySummary(returnVisits: Int, studies: Int, totalHours: Double) {
        val intent = Intent(context, MainActivity::class.java).apply {
            action = "NOTIFICATION_CLICK"
            putExtra("route", "reports")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            1004,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Counts and plurals work as in postDailySummary, but here zero or negative counts are
        // simply left out.
        val parts = mutableListOf<String>()
        if (returnVisits > 0) {
            parts.add("$returnVisits return visit${if (returnVisits > 1) "s" else ""}")
        }
        if (studies > 0) {
            parts.add("$studies stud${if (studies > 1) "ies" else "y"}")
        }

        // Whole hours print without a decimal point, and fractions print to one decimal place. For
        // example, 5.0 gives "5" and 7.5 gives "7.5".
        val hoursStr = if (totalHours == totalHours.toInt().toDouble()) {
            totalHours.toInt().toString()
        } else {
            "%.1f".format(totalHours)
        }

        // Activities are joined with ", ", and " and " is added only when at least one count is
        // listed. This keeps the sentence grammatical when there were no visits or studies.
        val activityStr = if (parts.isNotEmpty()) {
            "${parts.joinToString(", ")} and "
        } else {
            ""
        }
        // For example, (2, 1, 7.5) gives "2 return visits, 1 study and 7.5 hours were recorded
        // this week.", and (0, 0, 0.0) gives "0 hours were recorded this week."
        val summaryText = "$activityStr$hoursStr hours were recorded this week."

        val builder = NotificationCompat.Builder(context, "weekly_summary_v2")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(getAccentColor())
            .setContentTitle("Your Weekly Activity")
            .setContentText(summaryText)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setShowWhen(true)

        try {
            NotificationManagerCompat.from(context).notify(1004, builder.build())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Posts an after-visit prompt under the caller's id. A second call with the same id replaces
     * the earlier one, and an id that equals one of the fixed ids used here replaces that
     * notification.
     */
    fun postAfterVisitReminder(name: String, type: String, notificationId: Int) {
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val isGenZAudienceMode = prefs.getBoolean("flutter.genz_mode_enabled", false)
        val userGender = prefs.getString("flutter.user_gender", "Male") ?: "Male"

        val intent = Intent(context, MainActivity::class.java).apply {
            action = "NOTIFICATION_CLICK"
            putExtra("route", "log_visit")
            // The intent always carries an empty recordId. The visit's name appears only in the
            // notification text, not in the intent.
            putExtra("recordId", "")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Using the notification id as the request code gives each reminder its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes extras when the same id is reused.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // The type is matched by a case-insensitive substring test. For example, "Study" and
        // "bible_study" both count as a study, and "rv" or anything else counts as a return visit.
        val isStudy = type.lowercase().contains("study")
        val title = if (isStudy) "Update Study Details" else "Update Return Visit Details"

        val body: String
        // Plain mode ignores the name and the offset entirely. It gives "Add the details from your
        // study." or "Add the details from your return visit."
        if (!isGenZAudienceMode) {
            val typeStr = if (isStudy) "study" else "return visit"
            body = "Add the details from your $typeStr."
        } else {
            // The nickname is resolved in order: the trimmed saved nickname, else the first
            // space-separated word of the trimmed user name, else "Heyy" for female users or "Bro"
            // for others. For example, a user name of two words yields just the first word.
            var nickname = prefs.getString("flutter.genz_nickname", "")?.trim() ?: ""
            val userName = prefs.getString("flutter.user_name", "")?.trim() ?: ""
            val defaultSalutation = if (userGender == "Female") "Heyy" else "Bro"
            if (nickname.isEmpty()) {
                nickname = if (userName.isNotEmpty()) userName.split(" ").first() else defaultSalutation
            }

            // The offset is in minutes and defaults to 15. It is used only to reword the hour
            // phrases inside the templates.
            val offset = prefs.getInt("flutter.after_visit_reminder_offset", 15)
            // Whole hours are spelled out in hours and everything else in minutes. For example, 60
            // gives "1 hour", 120 gives "2 hours", 15 gives "15 mins" and 90 gives "90 mins".
            val offsetStr = if (offset % 60 == 0) {
                val hrs = offset / 60
                if (hrs == 1) "1 hour" else "$hrs hours"
            } else {
                "$offset mins"
            }

            // The array is chosen by the exact string "Female", while the pool key uses the raw
            // gender value, as in the daily summary.
            val templates = if (userGender == "Female") femaleAfterVisitTemplates else maleAfterVisitTemplates
            val index = pickRandomIndex(userGender + "_after_visit", templates.size)
            var selectedBody = templates[index]

            // "1 hours" must be replaced before "1 hour", or "1 hour" would match inside it and
            // leave a stray "s". For example, with offset 15, "visit aipoyi 1 hours ayyindi"
            // becomes "visit aipoyi 15 mins ayyindi". Templates with no hour phrase keep their
            // text apart from the name and nickname.
            selectedBody = selectedBody.replace("{name}", name)
                .replace("John", name)
                .replace("{nickname/name}", nickname)
                .replace("{nickname}", nickname)
                .replace("1 hours", offsetStr)
                .replace("2 hours", offsetStr)
                .replace("1 hour", offsetStr)
            
            // "return visit" is replaced first so that it becomes "study" and not "return study".
            // Then any remaining "visit", in any case, also becomes "study". The substitution runs
            // after the name is inserted, so it applies to the whole body.
            if (isStudy) {
                selectedBody = selectedBody.replace("return visit", "study", ignoreCase = true)
                selectedBody = selectedBody.replace("visit", "study", ignoreCase = true)
            }
            body = selectedBody
        }

        // Shares the update-reminder channel with postUpdateReminder. Only the title, the text and
        // the id differ.
        val builder = NotificationCompat.Builder(context, "update_reminders_v2")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(getAccentColor())
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setShowWhen(true)

        try {
            // Posted under the caller's id. A SecurityException is printed and not passed on.
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }

    /**
     * Overdue follow-up bodies for non-female users. Nearly all entries need {name}, which is why
     * postOverdueReminder uses them only when a name is given.
     */
    private val maleOverdueTemplates = arrayOf(
        "Bro 👀 {name} tho follow-up overdue! Inka update cheyyaledha? 😭",
        "Guru 😂 {name} tho visit aipoyi hours ayyindi… still pending aa?",
        "Bro 😭 {name} waiting for update… report eppudu isthav?",
        "Bossu 👀 {name} tho return visit overdue aipoyindi… update cheyyi!",
        "Brooo ⏰ {name} tho follow-up miss avvakunda update kottu!",
        "Guru 😂 {name} ni marchipoyava? Overdue alert active!",
        "Bro 👀 {name} tho status inka pending enti? Update cheyyi anna!",
        "Anna 😭 {name} tho return visit records pending unnayi… complete cheyyi!",
        "Bro 😎 {name} tho follow-up time daati poyindi… update please!",
        "Bossu 😂 {name} tho update ivvakunda escape avvalevu!",
        "Anna garu 👀 {name} tho follow-up inka overdue undhi!",
        "Brooo 😭 {name} tho visit update inka pending undhi!",
        "Guru ⏰ {name} waiting… follow-up update cheyyi!",
        "Bossu 👀 {name} tho return visit record complete cheyyalsi undhi!",
        "Bro 😂 overdue aipoyindi… {name} tho follow-up marchipoku!",
        // {nickname} Variants
        "{nickname} 👀 {name} tho follow-up overdue! Update chesava?",
        "{nickname} 😂 {name} tho visit aipoyi hours ayyindi… report ekkada?",
        "{nickname} ⏰ {name} waiting for update… late avvaku!",
        "{nickname} 😭 return visit overdue aipoyindi… update kottu!",
        "{nickname} 😎 {name} tho follow-up pending undhi… complete cheyyi!"
    )

    /**
     * Female overdue bodies. They go through the same substitution rules as the male overdue
     * array.
     */
    private val femaleOverdueTemplates = arrayOf(
        "Bangaram 👀 {name} tho follow-up overdue! Inka update cheyyaledha? 😭",
        "Heyy 🥹 {name} tho visit aipoyi hours ayyindi… still pending aa?",
        "Chinnari 😭 {name} waiting for update… report eppudu isthave?",
        "Bangaram 👀 {name} tho return visit overdue aipoyindi… update cheyyi!",
        "Heyy bestie ⏰ {name} tho follow-up miss avvakunda update kottu!",
        "Bestie 😂 {name} ni marchipoyava? Overdue alert active!",
        "Bangaram 👀 {name} tho status inka pending enti? Update cheyyi bestie!",
        "Chinnitalli 😭 {name} tho return visit records pending unnayi… complete cheyyi!",
        "Heyy bestie 😎 {name} tho follow-up time daati poyindi… update please!",
        "Bangaram 😂 {name} tho update ivvakunda escape avvalevu!",
        "Chinnari 👀 {name} tho follow-up inka overdue undhi!",
        "Heyy 🥹 {name} tho visit update inka pending undhi!",
        "Bangaram ⏰ {name} waiting… follow-up update cheyyi!",
        "Bestie 😭 {name} tho return visit record complete cheyyalsi undhi!",
        "Heyy 👀 overdue aipoyindi… {name} tho follow-up marchipoku!",
        // {nickname} Variants
        "{nickname} 👀 {name} tho follow-up overdue! Update chesava?",
        "{nickname} 🥹 {name} tho visit aipoyi hours ayyindi… report ekkada?",
        "{nickname} 🫶 {name} waiting for update… late avvaku!",
        "{nickname} 😭 return visit overdue aipoyindi… update kottu!",
        "{nickname} 👀 {name} tho follow-up pending undhi… complete cheyyi!"
    )

    /**
     * With every default, the call posts the generic return-visit text under id 1003, because the
     * empty name forces the plain branch even in casual mode.
     */
    fun postOverdueReminder(
        name: String = "",
        type: String = "rv",
        notificationId: Int = 1003,
    ) {
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        val isGenZAudienceMode = prefs.getBoolean("flutter.genz_mode_enabled", false)
        val userGender = prefs.getString("flutter.user_gender", "Male") ?: "Male"

        val intent = Intent(context, MainActivity::class.java).apply {
            action = "NOTIFICATION_CLICK"
            putExtra("route", "log_visit")
            putExtra("recordId", "")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Study detection works the same way as in postAfterVisitReminder: a case-insensitive
        // substring match on "study".
        val isStudy = type.lowercase().contains("study")
        val body: String
        // Plain text is used when casual mode is off or no name was passed.
        if (!isGenZAudienceMode || name.isEmpty()) {
            val typeStr = if (isStudy) "study" else "return visit"
            // For example, a given name with type "rv" gives "Follow up with <name> for your
            // return visit." With no name, a study gives "You have a study that still needs an
            // update."
            body = if (name.isNotEmpty()) {
                "Follow up with $name for your $typeStr."
            } else {
                "You have a $typeStr that still needs an update."
            }
        } else {
            // The nickname falls back in the same order as in postAfterVisitReminder: saved
            // nickname, then the first word of the user name, then "Heyy" or "Bro".
            var nickname = prefs.getString("flutter.genz_nickname", "")?.trim() ?: ""
            val userName = prefs.getString("flutter.user_name", "")?.trim() ?: ""
            val defaultSalutation = if (userGender == "Female") "Heyy" else "Bro"
            if (nickname.isEmpty()) {
                nickname = if (userName.isNotEmpty()) userName.split(" ").first() else defaultSalutation
            }

            // The overdue offset defaults to 120 minutes, which gives "2 hours". It rewrites hour
            // phrases only where a template contains them.
            val offset = prefs.getInt("flutter.overdue_reminder_offset", 120)
            val offsetStr = if (offset % 60 == 0) {
                val hrs = offset / 60
                if (hrs == 1) "1 hour" else "$hrs hours"
            } else {
                "$offset mins"
            }

            val templates = if (userGender == "Female") femaleOverdueTemplates else maleOverdueTemplates
            // The key is equivalent to userGender + "_overdue", so overdue rotation is tracked
            // apart from the after-visit and morning pools.
            val index = pickRandomIndex("${userGender}_overdue", templates.size)
            var selectedBody = templates[index]

            // The replacement order is the same as in postAfterVisitReminder. "1 hours" still has
            // to come before "1 hour" so that the shorter pattern does not split the longer one.
            selectedBody = selectedBody.replace("{name}", name)
                .replace("John", name)
                .replace("{nickname/name}", nickname)
                .replace("{nickname}", nickname)
                .replace("1 hours", offsetStr)
                .replace("2 hours", offsetStr)
                .replace("1 hour", offsetStr)
            
            // Study rewording covers the whole body, including the inserted name. "return visit"
            // is replaced before the bare "visit" so that no "return study" is left.
            if (isStudy) {
                selectedBody = selectedBody.replace("return visit", "study", ignoreCase = true)
                selectedBody = selectedBody.replace("visit", "study", ignoreCase = true)
            }
            body = selectedBody
        }

        // The title stays "Follow-Up Pending" for both studies and return visits. Only the body
        // reflects the type.
        val builder = NotificationCompat.Builder(context, "overdue_reminders_v2")
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(getAccentColor())
            .setContentTitle("Follow-Up Pending")
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setShowWhen(true)

        // Posted under the caller's id, 1003 by default. A SecurityException is printed and not
        // passed on, so a failed post is silent to the caller.
        try {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build())
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
    }
}
