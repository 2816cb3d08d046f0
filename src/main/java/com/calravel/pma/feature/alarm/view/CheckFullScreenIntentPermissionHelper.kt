/*
 * On Android 14 (UPSIDE_DOWN_CAKE) and later, checks whether the app may use full-screen intents.
 * If it may not, this helper's own rationale dialog opens, and its OK button launches the system
 * screen for that permission, targeted at this package. It reuses the package URI builder from the
 * alarm helper. Below API 34, the check returns true without prompting.
 */
package com.calravel.pma.feature.alarm.view

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.calravel.R

object CheckFullScreenIntentPermissionHelper {
    private const val TAG = "CheckFullScreenIntent"

    operator fun invoke(context: Context): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return checkFullScreenIntentPermission(context)
        } else {
            return true
        }
    }

    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun checkFullScreenIntentPermission(context: Context): Boolean {
        val notificationManager =
            ContextCompat.getSystemService(context, NotificationManager::class.java)
                ?: run {
                    Log.wtf(TAG, "System can't provide Notification Manager service")
                    // A missing service is logged at wtf level and then thrown as
                    // IllegalStateException.
                    error("System can't provide Notification Manager service")
                }

        return notificationManager.canUseFullScreenIntent().also {
            if (!it) {
                // Calls this object's private dialog, not the Context extension, although both
                // show the same rationale string.
                promptToOpenSystemSetting(context)
            }
        }
    }

    /**
     * This has no API annotation, but it is reached only from the API 34 path. OK leads to
     * openSetting, which needs that level.
     */
    private fun promptToOpenSystemSetting(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(R.string.alarm_permission_rationale)
            .setPositiveButton(android.R.string.ok) { _, _ -> openSetting(context) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * kindly request the permission from user through System Settings
     */
    @RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    private fun openSetting(context: Context) {
        // Builds the same package: URI as the exact-alarm helper, so the settings screen opens on
        // this app.
        val uri = CheckAlarmPermissionHelper.getPackageNameUri(context)
        val intent =
            Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, uri)
        context.startActivity(intent)
    }
}
