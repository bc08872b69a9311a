// Stand-in for the AndBase library's dialog helper: not to be had; small working replacement.
package com.ab.util;

import android.app.Activity;
import android.content.Context;

import com.ab.fragment.AbLoadDialogFragment;

public class AbDialogUtil {

    /**
     * Shows a loading dialog through the activity's FragmentManager; it stays until
     * loadFinish() is called on the returned fragment.
     */
    public static AbLoadDialogFragment showLoadDialog(Context context, int indeterminateDrawable,
            String message) {
        AbLoadDialogFragment fragment = AbLoadDialogFragment.newInstance(indeterminateDrawable, message);
        fragment.show(((Activity) context).getFragmentManager(), "AbLoadDialogFragment");
        return fragment;
    }
}
