/*
 * An otherwise empty activity that holds CommonTabVPEnum, whose single entry BEADS maps to type 2.
 */
package com.selvebex.meditate.ui.activity

import androidx.appcompat.app.AppCompatActivity

class WoodenFishActivity : AppCompatActivity() {
    /** The kinds of play: BEADS is played with (把玩) rather than knocked. */
    enum class CommonTabVPEnum(val type: Int) {
        BEADS(2)
    }
}
