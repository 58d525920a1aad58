/*
 * Builds a plain confirm dialog in code, with no layout file. The Builder collects texts,
 * listeners and cancel flags. create lays out a vertical column with an optional title and message
 * over a row of two equal buttons. Each button click runs its listener first and then dismisses
 * the dialog. show is create followed by Dialog.show, so every call gives a new dialog.
 */
package com.alibaba.cloudgame.joystick.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The confirm dialog CGDiaglogUtil builds: a title and a message, then the cancel
 * button (left) and the confirm button (right). Each button runs its listener and dismisses.
 */
public class CGDialog extends Dialog {

    public CGDialog(Context context) {
        super(context);
        // Has to run in the constructor, before create calls setContentView, because the platform
        // refuses window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Both cancel flags default to true, so without setters the back key and a touch outside
         * both close the dialog.
         */
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private String mTitle;
        private String mMessage;
        private String mCancelText;
        private View.OnClickListener mCancelClick;
        private String mConfirmText;
        private View.OnClickListener mConfirmClick;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        /** No caller asks for the single style: both buttons are shown. */
        public Builder setSingleStyle(boolean singleStyle) {
            return this;
        }

        /** The game look has no placeholder of its own: the dialog looks the same. */
        public Builder setIsGame(boolean isGame) {
            return this;
        }

        /** No caller gives an icon: the dialog shows none. */
        public Builder setDrawableId(Integer drawableId) {
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancleButton(String text, View.OnClickListener listener) {
            mCancelText = text;
            mCancelClick = listener;
            return this;
        }

        public Builder setConfirmButton(String text, View.OnClickListener listener) {
            mConfirmText = text;
            mConfirmClick = listener;
            return this;
        }

        public CGDialog create() {
            final CGDialog dialog = new CGDialog(mContext);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            // 16 dp of padding on every side, converted to pixels: at density 2.0 it is 32 px.
            int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);
            // The title is 16 sp and sits above the 14 sp message; addText skips a null text, so
            // either can be left out.
            addText(root, mTitle, 16);
            addText(root, mMessage, 14);
            // A LinearLayout is horizontal by default, so the button added first, cancel, sits on
            // the left.
            LinearLayout buttons = new LinearLayout(mContext);
            addButton(dialog, buttons, mCancelText, mCancelClick);
            addButton(dialog, buttons, mConfirmText, mConfirmClick);
            root.addView(buttons);
            dialog.setContentView(root);
            // The platform's setCanceledOnTouchOutside(true) also turns cancelable on, so a false
            // from setCancelable only holds when setCanceledOnTouchOutside(false) is set too.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            return dialog;
        }

        public CGDialog show() {
            CGDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private void addText(LinearLayout root, String text, int sp) {
            if (text != null) {
                TextView view = new TextView(mContext);
                view.setText(text);
                view.setTextSize(sp);
                root.addView(view);
            }
        }

        private void addButton(final CGDialog dialog, LinearLayout buttons, String text, final View.OnClickListener listener) {
            Button button = new Button(mContext);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener still dismisses; the listener runs before dismiss, so during
                    // it the dialog is still showing.
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            // Width 0 with weight 1 makes the two buttons share the row equally, whatever their
            // text length.
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
