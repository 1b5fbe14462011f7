/*
 * Adjusts a gamification score from form and alarm events and announces level ups. init builds a
 * GamificationController from the level and streaks JSON and fetches the NotificationManager.
 * onSourceStateChanged then registers this node on the default EventBus while the source is active
 * and unregisters it when inactive, so the handlers only receive events in between. Every handler
 * turns its event into a GamificationEvent and a signed score delta and passes both to
 * alterScoreAndCheckLevelUp, which may post a level-up notification under a fixed ID that destroy
 * cancels. Handlers run on EventBus background threads, not necessarily the main thread.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.lanteren.xs.android.annotations.FlowNodeAnnotation
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation
import com.lanteren.xs.android.annotations.Level
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.activities.GamificationScoreActivity
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.gamification.GamificationController
import com.lanteren.xs.android.core.gamification.events.AlarmDismissedEvent
import com.lanteren.xs.android.core.gamification.events.AlarmMissedEvent
import com.lanteren.xs.android.core.gamification.events.ChangeGamificationScoreEvent
import com.lanteren.xs.android.core.gamification.events.FormCompletedEvent
import com.lanteren.xs.android.core.gamification.events.FormIncompleteEvent
import com.lanteren.xs.android.core.sampling.FlowNode
import com.lanteren.xs.android.core.sampling.LogCondition

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Adjusts the gamification score on form and alarm events and notifies on level up.
 */
@FlowNodeAnnotation(
    visibility = Level.DEVELOPER,
    name = "Log Gamification Score",
    description = "Adds Gamification capabilities to lanterenXS.",
    weight = "1000",
    category = "Gamification"
)
open class LogGamificationScore : LogCondition() {

    /**
     * The default EventBus instance is shared process-wide; it is assigned in the init block, so
     * it exists before any registration.
     */
    private val eventBus: EventBus
    /**
     * Created in init, and every handler dereferences it with !!, so events must not arrive before
     * init has run.
     */
    private var gamificationController: GamificationController? = null
    private var notificationManager: NotificationManager? = null

    @FlowNodePropertyAnnotation(
        name = "Added Score for Form completed",
        description = "Count which should be added to gamification score when a form will be completed.",
        defaultValue = "5",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER
    )
    /**
     * Configured as positive counts; the handlers negate the three penalty values themselves.
     */
    var formCompleted: Int? = 5

    @FlowNodePropertyAnnotation(
        name = "Subtracted Score for Form incomplete",
        description = "Count which should be subtracted from gamification score when a form will be incomplete.",
        defaultValue = "1",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER
    )
    var formIncompleted: Int? = 1

    @FlowNodePropertyAnnotation(
        name = "Subtracted Score for Alarm dismissed",
        description = "Count which should be subtracted from gamification score when a alarm will be dismissed.",
        defaultValue = "2",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER
    )
    var alarmDismissed: Int? = 2

    @FlowNodePropertyAnnotation(
        name = "Subtracted Score for Alarm missed",
        description = "Count which should be subtracted from gamification score when a alarm will be missed.",
        defaultValue = "1",
        validation = "required:true, digits:true",
        visibility = Level.DEVELOPER
    )
    var alarmMissed: Int? = 1

    @FlowNodePropertyAnnotation(
        name = "Active Streaks as JSON",
        description = "Describes which streaks are active, which names they have, which multiplier they give and how many forms should be completed.",
        defaultValue = "",
        validation = "required:false",
        visibility = Level.DEVELOPER
    )
    /**
     * Read once in init and handed to the controller; the empty default is passed unchanged, and
     * later edits have no effect.
     */
    var streaks: String? = ""

    @FlowNodePropertyAnnotation(
        name = "Active Level as JSON",
        description = "Count which should be subtracted from gamification score when a alarm will be missed.",
        defaultValue = "",
        validation = "required:false",
        visibility = Level.DEVELOPER
    )
    var level: String? = ""

    @FlowNodePropertyAnnotation(
        name = "Gamification Notifications",
        description = "Enables notifications for gamification events.",
        defaultValue = "true",
        validation = "required:true, boolean:true",
        visibility = Level.DEVELOPER
    )
    var enableNotifications: Boolean? = true


    init {
        eventBus = EventBus.getDefault()
    }

    /**
     * Delegates scoring to the controller, which reports whether the change reached a new level.
     * Only then, and only with notifications enabled (null counts as off), is a notification shown
     * with the controller's current level name.
     */
    private fun alterScoreAndCheckLevelUp(
        gamificationEvent: GamificationController.GamificationEvent,
        scoreDelta: Int
    ) {
        val isLevelUp = gamificationController!!.alterScoreAndCheckLevelUp(gamificationEvent, scoreDelta)
        if (enableNotifications == true && isLevelUp)
            showLevelUpNotification(gamificationController!!.currentLevel.name)
    }

    /**
     * Tapping the notification opens GamificationScoreActivity through the application's
     * pending-intent helper.
     */
    private fun getHomeScreenPendingIntent(): PendingIntent {
        val intent = Intent(context, GamificationScoreActivity::class.java)
        return lanterenXS.getInstance().getPendingIntentToActivity(context, intent)
    }

    override fun destroy() {
        super.destroy()
        // Removes any level-up notification still shown, using the same fixed ID as notify.
        if (notificationManager != null) notificationManager!!.cancel(NOTIFICATION_ID_GAMIFICATION)
    }

    override fun init() {
        val controller = GamificationController()
        // level and streaks are asserted non-null, and the empty defaults pass; a missing
        // NotificationManager throws here rather than at the first level up.
        controller.setLevel(level!!)
        controller.setStreaks(streaks!!)
        gamificationController = controller
        notificationManager =
            ContextCompat.getSystemService(context, NotificationManager::class.java)!!
    }

    /**
     * In BACKGROUND mode, an event posted from the main thread is delivered on a background
     * thread, and one posted elsewhere runs on the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: FormCompletedEvent?) {
        // Adds the configured reward, 5 by default.
        alterScoreAndCheckLevelUp(GamificationController.GamificationEvent.FORM_COMPLETED, formCompleted!!)
    }

    override fun onSourceStateChanged(source: FlowNode?, sourceState: Boolean) {
        // EventBus throws if this subscriber registers twice without unregistering in between.
        if (sourceState) {
            eventBus.register(this)
        } else {
            eventBus.unregister(this)
        }
    }

    fun showLevelUpNotification(levelName: String) {
        // The text resource is a format string, and levelName fills its placeholder.
        val contentTitle = context.getString(R.string.gamification_level_up_title)
        val contentText = context.getString(R.string.gamification_level_up_text)
            .format(levelName)

        // Uses the alarm notification channel ID; auto-cancel removes the notification once it is
        // tapped.
        val notification = NotificationCompat.Builder(
            context,
            context.getString(R.string.alarm_notification_channel_id)
        )
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(getHomeScreenPendingIntent())
            .setContentTitle(contentTitle)
            .setAutoCancel(true)
            .setContentText(contentText)
            .setSubText(context.getString(R.string.gamification_level_up_subtext))
            .build()

        // ORs vibration into the existing defaults bits instead of replacing them.
        notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE
        // Reusing one ID means a later level up replaces the earlier notification.
        notificationManager!!.notify(NOTIFICATION_ID_GAMIFICATION, notification)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: FormIncompleteEvent?) {
        // Negating turns the configured count into a penalty, e.g. formIncompleted 1 gives delta
        // -1. Incomplete forms and dismissed or missed alarms share one event kind and differ only
        // by delta.
        alterScoreAndCheckLevelUp(GamificationController.GamificationEvent.ALARM_OR_FORM_NOT_COMPLETED, -formIncompleted!!)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: AlarmDismissedEvent?) {
        // With the default alarmDismissed of 2, the delta is -2.
        alterScoreAndCheckLevelUp(GamificationController.GamificationEvent.ALARM_OR_FORM_NOT_COMPLETED, -alarmDismissed!!)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: AlarmMissedEvent?) {
        alterScoreAndCheckLevelUp(GamificationController.GamificationEvent.ALARM_OR_FORM_NOT_COMPLETED, -alarmMissed!!)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(changeScoreEvent: ChangeGamificationScoreEvent) {
        // The event's delta is used as is, so it can raise or lower the score and can trigger a
        // level-up notification like the other handlers.
        alterScoreAndCheckLevelUp(GamificationController.GamificationEvent.CUSTOM_SCORE_MODIFICATION, changeScoreEvent.delta)
    }

    companion object {
        /**
         * The same fixed ID is used by notify and by the cancel in destroy.
         */
        private const val NOTIFICATION_ID_GAMIFICATION = 1525
    }
}
