/*
 * Sets up the window TSLKeyListDialog uses as its dialog: cancelable with back, no decor padding,
 * centered, full width and as tall as its content.
 */
package com.dorsario.lock.tslui.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorsario.lock.tslui.base.CommonDialog;

public class TSLKeyListGroupDialog extends CommonDialog {

    public TSLKeyListGroupDialog(Context context) {
        super(context);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);

        Window win = getWindow();
        View ll = win.getDecorView();
        ll.setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(wmlp);
        // This runs after the earlier setCanceledOnTouchOutside(true), so in the end a touch
        // outside the window does not cancel the dialog.
        setCanceledOnTouchOutside(false);
    }

}
