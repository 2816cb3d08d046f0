package com.calravel.pma.core.permissions.entity

/** What [com.calravel.pma.core.permissions.ui.CapabilityManager] found or was answered. */
data class CapabilityResult(val allGranted: Boolean)
