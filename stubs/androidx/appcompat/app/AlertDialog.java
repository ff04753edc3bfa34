// Stand-in for androidx.appcompat.app.AlertDialog: wraps a real android.app.AlertDialog, built by
// the nested Builder, so the host tracks it as it does any platform dialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Unlike androidx, where AlertDialog extends AppCompatDialog and is itself a Dialog, this class is
 * neither a Dialog nor a DialogInterface; it only holds one.
 */
public class AlertDialog {

    private final android.app.AlertDialog dialog;

    AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Builds the dialog on android.app.AlertDialog.Builder. A resource id of 0 means "none": that
     * part is left out.
     */
    public static class Builder {

        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            this.builder = new android.app.AlertDialog.Builder(context);
        }

        /** Sets whether Back cancels the dialog. */
        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        /** Sets the title. */
        public Builder setTitle(int titleId) {
            // The androidx builder reads title, message and button ids through Context.getText,
            // which throws for id 0; here 0 is skipped.
            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return this;
        }

        /** Sets the icon. */
        public Builder setIcon(int iconId) {
            if (iconId != 0) {
                builder.setIcon(iconId);
            }
            return this;
        }

        /** Sets the message from a string resource. */
        public Builder setMessage(int messageId) {
            if (messageId != 0) {
                builder.setMessage(messageId);
            }
            return this;
        }

        /** Sets the message text. */
        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Adds the positive button. */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId != 0) {
                builder.setPositiveButton(textId, listener);
            }
            return this;
        }

        /** Adds the negative button. */
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId != 0) {
                builder.setNegativeButton(textId, listener);
            }
            return this;
        }

        /** Adds the neutral button. */
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            if (textId != 0) {
                builder.setNeutralButton(textId, listener);
            }
            return this;
        }

        /** Creates the dialog without showing it. */
        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }

        /** Creates the dialog and shows it. */
        public AlertDialog show() {
            AlertDialog alertDialog = create();
            alertDialog.show();
            return alertDialog;
        }
    }
}
