/*
 * Starts MainActivity1 from onCreate and then finishes itself. This screen therefore doesn't stay
 * on the back stack, and Back from the main screen doesn't return to it.
 */
package com.selvebex.meditate.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.selvebex.meditate.ui.main.MainActivity1

/** The ad SDK's splash of a cold start; with no splash ad to show it goes straight to the main screen. */
class WoodenfishSplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity1::class.java))
        finish()
    }
}
