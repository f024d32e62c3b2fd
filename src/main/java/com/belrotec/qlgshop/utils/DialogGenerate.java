package com.belrotec.qlgshop.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 加载框和弹出窗口
 */
public class DialogGenerate {

    private static ProgressDialog loading;

    /**
     * Shows the one loading dialog on the given activity, replacing one still shown elsewhere.
     * Nothing is shown for a context that is not an activity or is finishing.
     */
    public static void showLoading(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        hideLoading();
        loading = new ProgressDialog(context);
        loading.setMessage("加载中...");
        loading.setCanceledOnTouchOutside(false);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        loading = null;
    }

    /**
     * 全屏宽、内容高的弹出窗口
     */
    public static PopupWindow generatePopWindow(Context context, View view) {
        return generatePopWindow(context, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A focusable popup that a tap outside dismisses. Dismissing it restores the activity's
     * background alpha to 1.
     */
    public static PopupWindow generatePopWindow(final Context context, View view, int width, int height) {
        PopupWindow popupWindow = new PopupWindow(view, width, height, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (context instanceof Activity) {
            popupWindow.setOnDismissListener(() -> backgroundAlpha((Activity) context, 1f));
        }
        return popupWindow;
    }

    /**
     * 设置页面背景透明度 0.0-1.0
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
