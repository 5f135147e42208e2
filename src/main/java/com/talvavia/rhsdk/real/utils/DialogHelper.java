package com.talvavia.rhsdk.real.utils;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

public final class DialogHelper {

    /**
     * Sets the dialog's window up as PermissionActivity sets up its own: no padding, wrapped to
     * its content, and not closed by a touch outside.
     */
    public static void setupDialog(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
