/*
 * Hosts the debug log screens by setting debug_log_host_activity as its content view when the
 * activity is created.
 */
package com.lanteren.xs.android.core.debuglog

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lanteren.xs.android.core.R

class DebugLogHostActivity : AppCompatActivity() {
     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.debug_log_host_activity)
     }
}
