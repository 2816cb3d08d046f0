/*
 * Maps app capabilities to runtime permissions, each fixed once for the device's API level when
 * the enum loads.
 */
package com.calravel.pma.core.permissions.entity

import android.Manifest
import android.os.Build

/** What the app may do, and the runtime permission it stands for (null: nothing to ask for). */
enum class Capability(val permission: String?) {
    NOTIFICATIONS(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.POST_NOTIFICATIONS
        } else {
            null
        }
    )
}
