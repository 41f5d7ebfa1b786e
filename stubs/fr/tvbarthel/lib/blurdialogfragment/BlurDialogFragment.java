// Stand-in for the blur-dialog library's fragment (fr.tvbarthel.lib.blurdialogfragment.BlurDialogFragment),
// on the support DialogFragment: while shown, the activity behind is dimmed (a plain dim, not a blur).
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

public class BlurDialogFragment extends DialogFragment {

    private BlurDialogEngine engine;

    /** Whether the dialog's own window also dims what is behind it. */
    protected boolean isDimmingEnable() {
        return false;
    }

    /** Whether the action bar is covered too (otherwise the cover starts below it). */
    protected boolean isActionBarBlurred() {
        return false;
    }

    /** Kept for subclasses; a plain dim has no scale. */
    protected float getDownScaleFactor() {
        return 4f;
    }

    /** Kept for subclasses; a plain dim has no radius. */
    protected int getBlurRadius() {
        return 8;
    }

    /** y (px) of the activity window where the cover starts. */
    protected int getCreateBitmapY() {
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            if (isDimmingEnable()) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        if (engine == null && getActivity() != null) {
            engine = new BlurDialogEngine(getActivity());
        }
        if (engine != null) {
            int top = getCreateBitmapY();
            ActionBar bar = getActivity().getActionBar();
            if (!isActionBarBlurred() && bar != null && bar.isShowing()) {
                top += bar.getHeight();
            }
            engine.show(top);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (engine != null) {
            engine.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (engine != null) {
            engine.hide();
        }
    }
}
