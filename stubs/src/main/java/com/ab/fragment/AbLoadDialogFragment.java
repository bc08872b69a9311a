// Stand-in for the AndBase library's loading dialog: not to be had; small working replacement.
package com.ab.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner and a message, shown until loadFinish().
 */
public class AbLoadDialogFragment extends DialogFragment {
    private boolean mFinished = false;

    public static AbLoadDialogFragment newInstance(int indeterminateDrawable, String message) {
        AbLoadDialogFragment fragment = new AbLoadDialogFragment();
        Bundle args = new Bundle();
        args.putInt("drawable", indeterminateDrawable);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(getActivity());
        progressBar.setIndeterminate(true);
        int drawable = args.getInt("drawable");
        if (drawable != 0) {
            progressBar.setIndeterminateDrawable(getResources().getDrawable(drawable));
        }
        layout.addView(progressBar);

        TextView text = new TextView(getActivity());
        text.setText(args.getString("message"));
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Ends the loading: dismisses the dialog (once; later calls do nothing).
     */
    public void loadFinish() {
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
