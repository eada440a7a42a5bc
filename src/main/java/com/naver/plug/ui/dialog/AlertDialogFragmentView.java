/*
 * Builds a plain Dialog with builder(context, message).setClickListener(...).show(). A Builder
 * subclass can override layout() to use another layout with the same view ids. Confirm dismisses
 * the dialog before the listener chain runs; cancel only cancels the dialog and reaches no
 * listener.
 */
package com.naver.plug.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;

/**
 * The plug SDK's message dialog. Without a click listener it only informs (one confirm button);
 * with one it asks (confirm and cancel), and the listener is told of the confirm click only.
 */
public class AlertDialogFragmentView {
    /**
     * Not meant to be instantiated; callers use the static builder.
     */
    protected AlertDialogFragmentView() {
    }

    public static Builder builder(Context context, String message) {
        return new Builder(context, message);
    }

    /** Told when the dialog is confirmed; a listener handed to the constructor is told after it. */
    public static class ClickListener {
        /**
         * The next listener in a chain. Example: new A(new B()) runs A's onClick, then B's.
         */
        private final ClickListener next;

        public ClickListener() {
            this(null);
        }

        public ClickListener(ClickListener next) {
            this.next = next;
        }

        public void onClick(DialogInterface dialog, int which) {
        }

        /**
         * Runs this listener, then recurses down the chain in the order the listeners were nested.
         */
        final void dispatch(DialogInterface dialog, int which) {
            onClick(dialog, which);
            if (next != null) {
                next.dispatch(dialog, which);
            }
        }
    }

    public static class Builder {
        protected final Context context;
        private final String message;
        private ClickListener listener;

        protected Builder(Context context, String message) {
            this.context = context;
            this.message = message;
        }

        public Builder setClickListener(ClickListener listener) {
            this.listener = listener;
            return this;
        }

        protected int layout() {
            return R.layout.alert_dialog;
        }

        public Dialog show() {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent and set as the dialog's whole content.
            View view = LayoutInflater.from(context).inflate(layout(), null);
            ((TextView) view.findViewById(R.id.dialog_message)).setText(message);
            // The dialog is dismissed first; the listener is then told, with BUTTON_POSITIVE as
            // the button.
            view.findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
                dialog.dismiss();
                if (listener != null) {
                    listener.dispatch(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
            View cancel = view.findViewById(R.id.dialog_cancel);
            // The cancel button appears only when a listener is set, and its click never reaches
            // that listener.
            cancel.setVisibility(listener == null ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(v -> dialog.cancel());
            dialog.setContentView(view);
            dialog.show();
            return dialog;
        }
    }
}
