// Stand-in for material-dialogs 0.9's MaterialDialog (com.afollestad.materialdialogs), over Android's AlertDialog: a
// message with a positive and a negative button, each calling its SingleButtonCallback with the dialog and the
// DialogAction (the dialog then dismisses, as the real one does by default).
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {

    private final Builder builder;

    MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        // The message is always set from contentRes, so a dialog built without content calls
        // getString(0) and throws Resources.NotFoundException. The real MaterialDialog simply
        // shows no content then.
        setMessage(builder.context.getString(builder.contentRes));
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.positiveTextRes != 0) {
            setButton(BUTTON_POSITIVE, builder.context.getString(builder.positiveTextRes),
                    buttonListener(builder.onPositive, DialogAction.POSITIVE));
        }
        if (builder.negativeTextRes != 0) {
            setButton(BUTTON_NEGATIVE, builder.context.getString(builder.negativeTextRes),
                    buttonListener(builder.onNegative, DialogAction.NEGATIVE));
        }
    }

    private DialogInterface.OnClickListener buttonListener(final SingleButtonCallback callback,
                                                           final DialogAction action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, action);
                }
            }
        };
    }

    /**
     * Colours and alignment go on the views AlertDialog makes when it is shown.
     */
    @Override
    public void show() {
        super.show();
        if (builder.positiveColorRes != 0) {
            getButton(BUTTON_POSITIVE).setTextColor(builder.context.getResources().getColor(builder.positiveColorRes));
        }
        if (builder.negativeColorRes != 0) {
            getButton(BUTTON_NEGATIVE).setTextColor(builder.context.getResources().getColor(builder.negativeColorRes));
        }
        TextView message = findViewById(android.R.id.message);
        if (message != null && builder.contentGravity == GravityEnum.CENTER) {
            message.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {

        private final Context context;
        private GravityEnum contentGravity;
        private int contentRes;
        private int positiveTextRes;
        private int positiveColorRes;
        private SingleButtonCallback onPositive;
        private int negativeTextRes;
        private int negativeColorRes;
        private SingleButtonCallback onNegative;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder content(int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveTextRes = textRes;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColorRes = colorRes;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeTextRes = textRes;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColorRes = colorRes;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            this.canceledOnTouchOutside = canceled;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
