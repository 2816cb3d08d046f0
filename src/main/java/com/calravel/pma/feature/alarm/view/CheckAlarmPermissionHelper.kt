/*
 * On Android 12 (S) and later, checks whether the app may schedule exact alarms. If it may not, a
 * rationale dialog opens, and its OK button launches the system screen that grants that permission
 * for this package. Below S, the check returns true without prompting. The file also defines the
 * shared Context dialog extension and the package URI builder, which the full-screen-intent helper
 * reuses.
 */
@file:JvmName("CheckAlarmPermissionHelperKt")

package com.calravel.pma.feature.alarm.view

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import com.calravel.R

object CheckAlarmPermissionHelper {
    private const val TAG = "CheckAlarmPermission"

    /**
     * Returns at once, because the dialog does not block. A true result means the permission is
     * granted or the device is older than S.
     */
    operator fun invoke(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkPermission(context)
        } else {
            true
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private fun checkPermission(context: Context): Boolean {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java)
            ?: run {
                // Logs at wtf level and then throws IllegalStateException through error(), so a
                // missing service crashes the caller.
                Log.wtf(TAG, "System can't provide Alarm Manager service")
                error("System can't provide Alarm Manager service")
            }

        // The also block returns the permission result unchanged and shows the prompt only as a
        // side effect when it is false.
        return alarmManager.canScheduleExactAlarms().also {
            if (!it) {
                context.promptToOpenSystemSetting {
                    // Inside the lambda, this is the Context receiver passed by
                    // promptToOpenSystemSetting, not the helper object.
                    openAlarmSystemSetting(this)
                }
            }
        }
    }

    /**
     * kindly request the permission from user
     */
    @RequiresApi(Build.VERSION_CODES.S)
    private fun openAlarmSystemSetting(context: Context) {
        val uri = getPackageNameUri(context)
        val intent = Intent(
            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
            uri
        )
        context.startActivity(intent)
    }

    /**
     * For a package named com.example.app, this yields the URI package:com.example.app.
     */
    internal fun getPackageNameUri(context: Context): Uri =
        "package:${context.packageName}".toUri()
}

/**
 * Always shows the alarm rationale message. The default positive label is resolved from the
 * receiver, and block runs with that same context only when the positive button is tapped. Cancel
 * just dismisses the dialog.
 */
fun Context.promptToOpenSystemSetting(
    positiveButton: String = getString(android.R.string.ok),
    block: Context.() -> Unit
) {
    AlertDialog.Builder(this)
        .setMessage(R.string.alarm_permission_rationale)
        .setPositiveButton(positiveButton) { _, _ -> block(this) }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
