package com.calravel.pma.feature.alarm.view

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** The hosting AppCompat activity's support action bar, or null when there is none. */
fun Fragment.getActionBar(): ActionBar? = (activity as? AppCompatActivity)?.supportActionBar
