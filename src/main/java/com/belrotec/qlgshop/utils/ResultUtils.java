/*
 * Interprets a server response model by its code and handles the expired-login case for the whole
 * app; it also reads the user record stored in preferences. CheckResult returns true only for code
 * 200. Code 1006 clears the login flag, signs out of analytics and shows one re-login dialog. That
 * dialog is held in a static field, so repeated failures do not stack dialogs.
 */
package com.belrotec.qlgshop.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.bigkoo.alertview.AlertView;
import com.belrotec.qlgshop.activity.ActivityLogin;
import com.belrotec.qlgshop.app.QlgShopApplication;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.common.PreferencesManager;
import com.sd.core.utils.NToast;
import com.umeng.analytics.MobclickAgent;

public class ResultUtils {
    /**
     * A null model, or a code other than 200, 1004 and 1006, shows a toast only when a context was
     * given. Code 1004 returns false without any message.
     */
    public static boolean CheckResult(@Nullable Context context, BaseModel model) {
        if (model == null) {
            if (context != null)
                NToast.shortToast(context, "数据错误");
            return false;
        } else if (model.getCode() == 200) {
            return true;
        } else if (model.getCode() == 1006) {
            // 登录失效：清除登录状态并提示重新登录
            PreferencesManager.getInstance(QlgShopApplication.getContext()).put("isLogin", false);
            MobclickAgent.onProfileSignOff();
            // A dialog that is still showing means an earlier failed call has already prompted the
            // user, so this call only returns false.
            if (dialog != null && dialog.isShowing()) {
                return false;
            } else {
                // Callers that pass no context still get the dialog, on the page in front.
                Context dialogContext = context != null ? context : ActivityPageManager.getInstance().currentActivity();
                dialog = new AlertView("提示", "登录失效，请重新登录", null, new String[]{"确定"}, null, dialogContext, AlertView.Style.Alert, (o, position) -> {
                    dialog.dismiss();
                    ActivityPageManager.getInstance().finishAllActivity();
                    Intent intent = new Intent(QlgShopApplication.getContext(), ActivityLogin.class);
                    // The OK button closes every open page and then starts the login screen from
                    // the application context, which Android requires to carry
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    QlgShopApplication.getContext().startActivity(intent);
                });
                dialog.show();
            }
        } else if (model.getCode() == 1004) {
            return false;
        } else {
            if (context != null)
                NToast.shortToast(context, model.getMsg());
            return false;
        }
        // Reached only after the 1006 branch has shown a new dialog.
        return false;
    }

    private static AlertView dialog;

    /**
     * 获取access-token
     */
    public static String GetAccesstoken(Context context) {
        // Reads the stored user record and dereferences it directly, so a user must have been
        // saved before this method is called.
        RegisterBean.ResultBean user = PreferencesManager.getInstance(context).get(RegisterBean.ResultBean.class);
        return user.getAccesstoken();
    }

    public static RegisterBean.ResultBean GetUserInfo(Context context) {
        return PreferencesManager.getInstance(context).get(RegisterBean.ResultBean.class);
    }
}
