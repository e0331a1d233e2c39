/*
 * Gathers the torch page's views in one lookup pass: a torch button, six timer views and an ad
 * container. Callers then reach them as fields instead of calling findViewById each time.
 */
package com.selvebex.meditate.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import www.cslxmmo.superlflashbright.R;

/** View binding of fragment_main and fragment_main1; a view that the layout lacks stays null. */
public final class FragmentMainBinding {
    public final View root;
    public final Button btnTorch;
    public final View btnTimer30s;
    public final View btnTimer1m;
    public final View btnTimer3m;
    public final View btnTimer5m;
    public final View btnTimer30m;
    public final View btnTimer1h;
    public final ViewGroup adContainer;

    private FragmentMainBinding(View root) {
        this.root = root;
        // The generic findViewById result is cast to Button on assignment, so a btnTorch view of
        // another class throws ClassCastException at bind.
        btnTorch = root.findViewById(R.id.btnTorch);
        btnTimer30s = root.findViewById(R.id.btnTimer30s);
        btnTimer1m = root.findViewById(R.id.btnTimer1m);
        btnTimer3m = root.findViewById(R.id.btnTimer3m);
        btnTimer5m = root.findViewById(R.id.btnTimer5m);
        btnTimer30m = root.findViewById(R.id.btnTimer30m);
        btnTimer1h = root.findViewById(R.id.btnTimer1h);
        adContainer = root.findViewById(R.id.adContainer);
    }

    public static FragmentMainBinding bind(View root) {
        return new FragmentMainBinding(root);
    }
}
