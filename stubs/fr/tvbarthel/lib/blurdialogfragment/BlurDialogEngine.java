// Stand-in for the blur-dialog library's engine (fr.tvbarthel.lib.blurdialogfragment.BlurDialogEngine):
// instead of a blurred copy of the screen it lays a plain dim over the activity, from a given y down.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BlurDialogEngine {

    private static final int DIM_COLOR = 0x99000000;

    private final Activity activity;
    private View dim;

    public BlurDialogEngine(Activity activity) {
        this.activity = activity;
    }

    /** Dims the activity's window from top (px) to the bottom. */
    public void show(int top) {
        if (dim != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = Math.max(0, top);
        dim = new View(activity);
        dim.setBackgroundColor(DIM_COLOR);
        decor.addView(dim, params);
    }

    public void hide() {
        if (dim != null && dim.getParent() != null) {
            ((ViewGroup) dim.getParent()).removeView(dim);
        }
        dim = null;
    }
}
