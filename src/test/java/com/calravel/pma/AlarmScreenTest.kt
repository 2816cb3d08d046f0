/*
 * Robolectric tests of the alarm screen and its permission flow. Each test starts the launcher
 * activity with chosen grants and drains the main looper. It then inspects shown AlertDialogs and
 * the intents their buttons start. The helpers keep intent order: consuming the permission
 * request's intent first lets a dialog click read the intent the click started.
 */
package com.calravel.pma

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import com.calravel.R
import com.calravel.pma.feature.alarm.view.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

/** Starts the app as a user does: the manifest's launcher activity, the real App and Hilt. */
@RunWith(RobolectricTestRunner::class)
class AlarmScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val rationale = app.getString(R.string.alarm_permission_rationale)

    private fun start(vararg granted: String): AppCompatActivity {
        shadowOf(app).grantPermissions(*granted)
        // The launch intent resolves the manifest's launcher activity, so the test follows
        // whatever the manifest declares. The !! fails the test when no launcher activity exists.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        // setup() drives create, start and resume, and the following idle runs posted work such as
        // dialogs shown after the permission check.
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The cast fails the test if any shown dialog is not an AppCompat AlertDialog.
    private fun dialogs() = ShadowDialog.getShownDialogs().map { it as AlertDialog }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text

    /** Clicks [which], lets the click run and returns the activity it started, if any. */
    private fun AlertDialog.click(which: Int): Intent? {
        getButton(which).performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun startShowsAlarmScreenWithTitleAndEmptyMenu() {
        val activity = start(POST_NOTIFICATIONS)
        val fragment = activity.supportFragmentManager.fragments.single() as AlarmFragment
        assertTrue(fragment.isResumed && fragment.view != null)
        assertNotNull(fragment.capabilityManager)
        assertEquals(app.getString(R.string.menu_alarm_clock_title), activity.supportActionBar!!.title)

        // The menu starts with one item so an empty result proves the activity clears existing
        // entries, not just adds none.
        val menu = MenuBuilder(activity).apply { add("left over") }
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        assertEquals(0, menu.size())
    }

    @Test
    fun refusedNotificationsOfferTheirSettings() {
        // -1 is PackageManager.PERMISSION_DENIED.
        answerRequest(-1)
        val dialog = dialogs().single()
        assertEquals(rationale, dialog.message())
        // The settings intent must name the app package as an extra, not as a data URI.
        assertEquals("Enable notifications", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        val settings = dialog.click(AlertDialog.BUTTON_POSITIVE)!!
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals("com.calravel", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    /** Starts without POST_NOTIFICATIONS, checks that it is asked for, and answers [result]. */
    private fun answerRequest(result: Int) {
        val activity = start()
        // The shadow reports the request the activity made, including the request code the answer
        // must echo back.
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), request.requestedPermissions)
        shadowOf(app).nextStartedActivity // the request itself
        // The request is answered through the activity, which routes it to the registry launcher
        // CapabilityManager registered.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        idle()
    }

    @Test
    fun grantedAnswerRunsAlarmChecks() {
        // 0 is PackageManager.PERMISSION_GRANTED, and the first dialog afterwards is expected to
        // offer only an "OK" button.
        answerRequest(0)
        assertEquals("OK", dialogs().first().getButton(AlertDialog.BUTTON_POSITIVE).text)
    }

    @Test
    fun grantedNotificationsRunBothAlarmChecks() {
        // Refusing exact alarms makes the second of the two alarm checks show its dialog too.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val activity = start(POST_NOTIFICATIONS)
        // With the permission granted in advance, no request may be made at all.
        assertNull(shadowOf(activity).lastRequestedPermission)

        // Destructuring requires at least two dialogs, with the full-screen-intent one shown
        // first.
        val (fullScreen, alarm) = dialogs()
        assertEquals(rationale, fullScreen.message())
        assertEquals(rationale, alarm.message())
        val first = fullScreen.click(AlertDialog.BUTTON_POSITIVE)!!
        assertEquals(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, first.action)
        assertEquals("package:com.calravel", first.dataString)
        val second = alarm.click(AlertDialog.BUTTON_POSITIVE)!!
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, second.action)
        assertEquals("package:com.calravel", second.dataString)
    }

    @Test
    fun exactAlarmsAllowedShowNoDialog() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // With exact alarms allowed the check is expected to return true without prompting.
        assertTrue(CheckAlarmPermissionHelper(app))
        assertTrue(dialogs().isEmpty())
    }

    @Test
    fun promptCancelRunsNothing() {
        val activity = start(POST_NOTIFICATIONS)
        // Dialogs shown during start are cleared so that single() sees only the prompt under test.
        ShadowDialog.reset()
        // fail() in the action makes the test fail if a cancel ever runs it.
        activity.promptToOpenSystemSetting("Go") { fail() }
        val dialog = dialogs().single()
        assertEquals("Go", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        // A cancelled prompt must start no activity.
        assertNull(dialog.click(AlertDialog.BUTTON_NEGATIVE))
    }
}
