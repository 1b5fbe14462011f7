// Stand-in for material-dialogs 0.9 (com.afollestad.material-dialogs:core): the one on Central needs the old support library, which Central doesn't serve.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A dialog with a title, a text, an optional indeterminate progress bar and an optional negative button. */
public class MaterialDialog extends Dialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final TextView titleView;
    private final TextView contentView;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setText(builder.title);
        root.addView(titleView);
        LinearLayout body = new LinearLayout(context);
        body.setGravity(Gravity.CENTER_VERTICAL);
        body.setPadding(0, pad / 2, 0, pad / 2);
        if (builder.progress) {
            ProgressBar bar = new ProgressBar(context);
            bar.setIndeterminate(true);
            if (builder.widgetColor != 0) {
                bar.setIndeterminateTintList(ColorStateList.valueOf(builder.widgetColor));
            }
            body.addView(bar);
        }
        contentView = new TextView(context);
        contentView.setPadding(builder.progress ? pad / 2 : 0, 0, 0, 0);
        contentView.setText(builder.content);
        body.addView(contentView);
        root.addView(body);
        if (builder.negativeText != null) {
            Button negative = new Button(context);
            negative.setText(builder.negativeText);
            if (builder.negativeColor != 0) {
                negative.setTextColor(builder.negativeColor);
            }
            // In material-dialogs, a button callback dismisses the dialog by default
            // (autoDismiss). Here the button only calls onNegative and the dialog stays open.
            negative.setOnClickListener(v -> {
                if (builder.onNegative != null) {
                    builder.onNegative.onClick(this, DialogAction.NEGATIVE);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            root.addView(negative, params);
        }
        setContentView(root);
        setCancelable(builder.cancelable);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence negativeText;
        private SingleButtonCallback onNegative;
        private boolean progress;
        private boolean cancelable = true;
        private int widgetColor;
        private int negativeColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /** indeterminate shows a spinning bar; max is unused then. */
        public Builder progress(boolean indeterminate, int max) {
            // Any call here gives an indeterminate bar, including progress(false, max). In
            // material-dialogs, that call shows a determinate bar out of max.
            this.progress = true;
            return this;
        }

        /**
         * Ignored here. In material-dialogs, true makes the indeterminate bar horizontal instead
         * of circular.
         */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder widgetColorRes(int colorRes) {
            this.widgetColor = context.getColor(colorRes);
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColor = context.getColor(colorRes);
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
