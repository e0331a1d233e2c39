/*
 * Robolectric tests of three shared parts: CommonDialog's layout and closing button, StepView's
 * drawing from its attributes, and the AdConfig that the AdManager source builds before and after
 * the agreement is accepted. The last test relies on dialog order: the member offer comes first,
 * and the agreement appears only after the offer is declined.
 */
package com.selvebex.meditate

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.selvebex.meditate.view.StepView
import com.selvebex.meditate.view.weight.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.AdManager
import unnamed.AppKeyUtils
import www.cslxmmo.superlflashbright.R

@RunWith(RobolectricTestRunner::class)
class CommonPartsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun commonDialogShowsItsLayoutAndClosesFromAButton() {
        val dialog = CommonDialog(launch())
        dialog.show()
        assertEquals("提示", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.line).visibility)
        dialog.findViewById<View>(R.id.tv_right).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xhdpi")
    fun stepViewDrawsItsRingAndTitleAsItsAttributesSay() {
        // Sizes are given in px, so they don't scale with that density.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.step_strokeWidth, "20px")
            .addAttribute(R.attr.step_ringColor, "#00FF00")
            .addAttribute(R.attr.step_startColor, "#0000FF")
            .addAttribute(R.attr.step_endColor, "#FF0000")
            .addAttribute(R.attr.step_textColor, "#000000")
            .addAttribute(R.attr.step_textSize, "20px")
            .addAttribute(R.attr.step_titleColor, "#000000")
            .addAttribute(R.attr.step_titleSize, "10px")
            .build()
        val view = StepView(app, attrs)
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 400, 400)
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        val titleSizes = ArrayList<Float>()
        // The Canvas subclass records the paint size of each drawText call that carries the title
        // text, and still draws it.
        view.draw(object : Canvas(bitmap) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                if (text == "今天步数") titleSizes += paint.textSize
                super.drawText(text, x, y, paint)
            }
        })
        // The title is drawn once, at the 10 px title size, not at the 20 px text size.
        assertEquals(listOf(10f), titleSizes)
        // The top centre lies inside the 20 px stroke and has the ring colour. The bottom centre
        // stays 0, fully transparent.
        assertEquals(Color.GREEN, bitmap.getPixel(200, 10))
        assertEquals(0, bitmap.getPixel(200, 395))
    }

    @Test
    fun theAdConfigCarriesTheAppsFactsAndTheAgreementOnceAccepted() {
        val activity = launch()
        val provider = AdManager.source!!
        // Before any dialog is answered, the config reports isAccept false.
        assertFalse(provider.createAdConfig(app).isAccept)
        // Idling the main looper runs the posted work, so the first dialog is attached before the
        // test looks for it.
        shadowOf(Looper.getMainLooper()).idle()
        // single fails the test unless exactly one DialogFragment is present.
        val offer = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        offer.requireView().findViewById<View>(R.id.decline_btn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val agreement = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        agreement.requireView().findViewById<View>(R.id.agree_btn).performClick()
        val config = provider.createAdConfig(app)
        assertTrue(config.isAccept)
        // Expected, in order: the app name from resources, channel 0 since nothing is stored,
        // version 1.0.0, the client from AppKeyUtils, and type 44.
        assertEquals(listOf(app.getString(R.string.app_name), "0", "1.0.0", AppKeyUtils.getAppClient(app.packageName), "44"),
            listOf(config.appName, config.channel, config.version, config.appClient, config.appType))
    }
}
