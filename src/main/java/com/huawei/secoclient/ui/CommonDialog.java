package com.huawei.secoclient.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * The app's alert dialog: an optional title, a message and up to two buttons, put together
 * through {@link Builder}.
 */
public class CommonDialog {

    /**
     * Collects the parts of the dialog; create() builds it. Every button dismisses the dialog
     * after its listener has run.
     */
    public static class Builder {

        private AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setMessageText(String message) {
            return setMessage(message);
        }

        /**
         * With false, neither the back key nor a touch outside closes the dialog; only its
         * buttons do.
         */
        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        /**
         * Builds the dialog; the caller shows it.
         */
        public AlertDialog create() {
            return builder.create();
        }
    }
}
