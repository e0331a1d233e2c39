/*
 * Gathers the water page's views by id once, at bind: a text, a check-in button and two WaveView
 * instances.
 */
package com.selvebex.meditate.databinding;

import android.view.View;
import android.widget.TextView;

import com.selvebex.meditate.view.WaveView;

import www.cslxmmo.superlflashbright.R;

/** View binding of fragment_wave. */
public final class FragmentWaveBinding {
    public final View root;
    public final TextView waterText;
    public final TextView checkInButton;
    public final WaveView waveView;
    public final WaveView waveView2;

    private FragmentWaveBinding(View root) {
        this.root = root;
        waterText = root.findViewById(R.id.waterText);
        checkInButton = root.findViewById(R.id.checkInButton);
        // Each WaveView has its own percent and animator, so setting one leaves the other
        // unchanged.
        waveView = root.findViewById(R.id.waveView);
        waveView2 = root.findViewById(R.id.waveView2);
    }

    public static FragmentWaveBinding bind(View root) {
        return new FragmentWaveBinding(root);
    }
}
