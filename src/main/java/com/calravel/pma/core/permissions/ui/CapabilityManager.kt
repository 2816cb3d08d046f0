/*
 * Works out which runtime permissions a set of capabilities still lacks and requests only those
 * through a launcher registered on the fragment's activity. The callback runs either immediately,
 * when nothing is missing, or later from the registry once the user answers. Each launcher
 * unregisters itself before reporting.
 */
package com.calravel.pma.core.permissions.ui

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.calravel.pma.core.permissions.entity.Capability
import com.calravel.pma.core.permissions.entity.CapabilityResult
import javax.inject.Inject

class CapabilityManager @Inject constructor() {

    /**
     * Calls back at once when every permission that [capabilities] stand for is held; else asks the
     * user for the missing ones and calls back with the answer. Safe to call from onStart: it
     * registers on the activity's registry and unregisters once answered.
     */
    fun ensureCapability(
        fragment: Fragment,
        capabilities: Set<Capability>,
        callback: (CapabilityResult) -> Unit
    ) {
        val context = fragment.requireContext()
        // Capabilities with a null permission drop out here, so a set holding only those always
        // reports granted at once.
        val missing = capabilities.mapNotNull { it.permission }.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback(CapabilityResult(allGranted = true))
            return
        }
        // Declared before assignment so the result lambda can reach its own launcher to unregister
        // it.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = fragment.requireActivity().activityResultRegistry
            .register(KEY, RequestMultiplePermissions()) { answer ->
                launcher.unregister()
                // A permission absent from the answer counts as refused: missing
                // [POST_NOTIFICATIONS] with an empty answer map gives allGranted false.
                callback(CapabilityResult(allGranted = missing.all { answer[it] == true }))
            }
        launcher.launch(missing.toTypedArray())
    }

    private companion object {
        /**
         * Every call registers under this same registry key.
         */
        const val KEY = "CapabilityManager.ensureCapability"
    }
}
