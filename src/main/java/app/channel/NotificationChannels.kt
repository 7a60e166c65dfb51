package app.channel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.Color

/**
 * Builds the app's notification channels and removes the ids they had before their "_v2" ids.
 * Each create call starts a new channel at high importance; the other calls finish it.
 * Nothing is kept between two channels.
 */
object NotificationChannels {
    private val vibrationPattern = longArrayOf(0, 250, 250, 250)

    /** The ids the channels had before their "_v2" ids. */
    private const val LEGACY_MORNING = "daily_summary"
    private const val LEGACY_VISIT = "visit_reminders"
    private const val LEGACY_START = "update_reminders"
    private const val LEGACY_OVERDUE = "overdue_reminders"
    private const val LEGACY_WEEKLY = "weekly_summary"

    /** Deleting an id that does not exist does nothing. */
    fun removeLegacyChannels(manager: NotificationManager) {
        manager.deleteNotificationChannel(LEGACY_WEEKLY)
    }

    fun deleteLegacyMorningChannel(manager: NotificationManager) {
        manager.deleteNotificationChannel(LEGACY_MORNING)
    }

    fun deleteLegacyVisitChannel(manager: NotificationManager) {
        manager.deleteNotificationChannel(LEGACY_VISIT)
    }

    fun deleteLegacyStartChannel(manager: NotificationManager) {
        manager.deleteNotificationChannel(LEGACY_START)
    }

    fun deleteLegacyOverdueChannel(manager: NotificationManager) {
        manager.deleteNotificationChannel(LEGACY_OVERDUE)
    }

    /** A new channel starts from nothing, so no earlier channel's settings carry over to reset. */
    fun resetChannelBuilder() {}

    fun createMorningChannel() = NotificationChannel("daily_summary_v2", "Daily Summary", NotificationManager.IMPORTANCE_HIGH)

    fun createVisitChannel() = NotificationChannel("visit_reminders_v2", "Visit Reminders", NotificationManager.IMPORTANCE_HIGH)

    fun createStartChannel() = NotificationChannel("update_reminders_v2", "Update Reminders", NotificationManager.IMPORTANCE_HIGH)

    fun createSummaryChannel() = NotificationChannel("overdue_reminders_v2", "Overdue Reminders", NotificationManager.IMPORTANCE_HIGH)

    fun createWeeklyChannel() = NotificationChannel("weekly_summary_v2", "Weekly Summary", NotificationManager.IMPORTANCE_HIGH)

    fun setMorningChannelText(channel: NotificationChannel) {
        channel.description = "Morning count of today's return visits and studies"
    }

    fun setVisitChannelText(channel: NotificationChannel) {
        channel.description = "Reminders before and at each visit"
    }

    fun setStartChannelText(channel: NotificationChannel) {
        channel.description = "Reminders to add the details of today's visits"
    }

    fun setSummaryChannelText(channel: NotificationChannel) {
        channel.description = "Follow-ups that are overdue"
    }

    fun setWeeklyChannelText(channel: NotificationChannel) {
        channel.description = "The week's visits, studies and hours"
    }

    fun applyLightSettings(channel: NotificationChannel) {
        channel.enableLights(true)
        channel.lightColor = Color.GREEN
    }

    fun applyVibrationSettings(channel: NotificationChannel) {
        channel.enableVibration(true)
        channel.vibrationPattern = vibrationPattern
    }

    fun applyBadgeSettings(channel: NotificationChannel) {
        channel.setShowBadge(true)
    }
}
