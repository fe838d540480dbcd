package com.huawei.secoclient.ui;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows and hides the waiting notice of a screen: a spinner with a message, at most one per
 * context.
 */
public class DialogUtil {

    /**
     * The notice currently shown for each context; an entry is removed when it is dismissed here.
     */
    private static final Map<Context, ProgressDialog> dialogs = new HashMap<>();

    /**
     * Shows a waiting notice with this message. A notice already shown for the same context is
     * replaced. A touch outside does not close it; the back key does.
     */
    public static void show(Context context, String message) {
        dismiss(context);
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogs.put(context, dialog);
    }

    /**
     * Closes the notice shown for this context, if there is one.
     */
    public static void dismiss(Context context) {
        ProgressDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
