/*
 * Stand-in for com.bigkoo:alertview (not served by any registry): AlertView, a dialog with a title,
 * a message and a column of buttons. Destructive buttons (red) come first, then the other buttons,
 * numbered 0..n-1 in that order, then the cancel button (position -1) when a cancel text is given.
 * A tap dismisses the dialog and reports (this, position) to the listener. Built on
 * android.app.AlertDialog when show() is called, so the constructor only keeps its arguments.
 */
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

public class AlertView {

    /** Only the centred alert form is used by the app. */
    public enum Style {
        Alert
    }

    public static final int CANCELPOSITION = -1;

    private final String title;
    private final String msg;
    private final String cancel;
    private final String[] destructive;
    private final String[] others;
    private final Context context;
    private final OnItemClickListener onItemClickListener;
    private boolean cancelable = true;
    private AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        this.destructive = destructive;
        this.others = others;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public AlertView setCancelable(boolean isCancelable) {
        this.cancelable = isCancelable;
        if (dialog != null) {
            dialog.setCancelable(isCancelable);
        }
        return this;
    }

    public void show() {
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                addButton(buttons, text, position++, Color.RED);
            }
        }
        if (others != null) {
            for (String text : others) {
                addButton(buttons, text, position++, Color.BLACK);
            }
        }
        if (cancel != null) {
            addButton(buttons, cancel, CANCELPOSITION, Color.GRAY);
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setView(buttons)
                .setCancelable(cancelable)
                .create();
        dialog.show();
    }

    private void addButton(LinearLayout parent, String text, final int position, int textColor) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setOnClickListener(v -> {
            dismiss();
            onItemClickListener.onItemClick(AlertView.this, position);
        });
        parent.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
