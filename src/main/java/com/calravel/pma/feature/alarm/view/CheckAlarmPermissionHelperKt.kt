@file:JvmName("CheckAlarmPermissionHelperKt")

package com.calravel.pma.feature.alarm.view

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.calravel.R

/**
 * The message is always the alarm rationale, whatever the button label. The block receives this
 * same Context.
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
