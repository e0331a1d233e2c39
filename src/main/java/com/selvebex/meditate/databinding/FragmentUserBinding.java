/*
 * Gathers the user page's views by id once, at bind. These are an ad container, a logo, the text
 * views tvId and tvVersion, and the plain views view1, ystk, fwxy and btnSave. Any id the layout
 * lacks leaves its field null.
 */
package com.selvebex.meditate.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import www.cslxmmo.superlflashbright.R;

/** View binding of fragment_user. */
public final class FragmentUserBinding {
    public final View root;
    public final ViewGroup flAd;
    public final ImageView ivLogo;
    public final View view1;
    public final View ystk;
    public final View fwxy;
    public final TextView tvId;
    public final TextView tvVersion;
    public final View btnSave;

    private FragmentUserBinding(View root) {
        this.root = root;
        // flAd is typed as ViewGroup, so children can be added to it.
        flAd = root.findViewById(R.id.flAd);
        ivLogo = root.findViewById(R.id.ivLogo);
        view1 = root.findViewById(R.id.view1);
        ystk = root.findViewById(R.id.ystk);
        fwxy = root.findViewById(R.id.fwxy);
        tvId = root.findViewById(R.id.tvId);
        tvVersion = root.findViewById(R.id.tvVersion);
        btnSave = root.findViewById(R.id.btnSave);
    }

    public static FragmentUserBinding bind(View root) {
        return new FragmentUserBinding(root);
    }
}
