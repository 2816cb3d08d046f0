/*
 * Hosts the alarm clock screen: it sets the action bar title, shows a blank options menu, and
 * checks permissions each time it starts. On start, the injected capability manager is asked for
 * notification capability. When every capability is granted, it runs the full-screen-intent check
 * and then the exact-alarm check. Both checks run and their results are ignored, so two dialogs
 * can show at once. When capability is not granted on API 26 and later, a dialog offers to open
 * this app's notification settings.
 */
package com.calravel.pma.feature.alarm.view

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import androidx.fragment.app.Fragment
import com.calravel.R
import com.calravel.pma.core.permissions.entity.Capability
import com.calravel.pma.core.permissions.ui.CapabilityManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class AlarmFragment : Hilt_AlarmFragment(R.layout.alarm_fragment) {

    @Inject
    lateinit var capabilityManager: CapabilityManager

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this flag, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true)

        // Set the title for the action bar
        getActionBar()?.setTitle(R.string.menu_alarm_clock_title)
    }

    override fun onStart() {
        super.onStart()
        // The callback receives the outcome; allGranted decides between running the two checks and
        // offering the settings dialog.
        capabilityManager.ensureCapability(this, setOf(Capability.NOTIFICATIONS)) {
            with(requireContext()) {
                if (it.allGranted) {
                    CheckFullScreenIntentPermissionHelper(this)
                    CheckAlarmPermissionHelper(this)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // This replaces only the positive button label. The dialog message is still
                    // the shared alarm rationale string.
                    promptToOpenSystemSetting("Enable notifications") {
                        startActivity(
                            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                                // Sets the settings screen to open on this app's page rather than
                                // on a general list.
                                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            }
                        )
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Removes any items already in the menu, so only the blank menu's contents remain.
        menu.clear()
        //TODO inflate menu should be no-op. This feature don't have any menu to inflate.
        inflater.inflate(R.menu.blank_menu, menu)
    }
}
