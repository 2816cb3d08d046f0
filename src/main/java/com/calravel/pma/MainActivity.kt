/*
 * Entry activity that hosts the alarm screen as a fragment placed directly in the window's content
 * view.
 */
package com.calravel.pma

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calravel.pma.feature.alarm.view.AlarmFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment itself, so adding another would
        // duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, AlarmFragment()).commit()
        }
    }
}
