/*
 * It finishes inside onCreate without setting any content view, so the screen closes before
 * anything is drawn.
 */
package com.selvebex.meditate.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The ad SDK's screen for the app coming back to the front; with no splash ad to show it closes at once. */
class FrontActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
