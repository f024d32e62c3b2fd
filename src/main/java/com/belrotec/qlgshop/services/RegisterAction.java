package com.belrotec.qlgshop.services;

import android.content.Context;

import com.belrotec.qlgshop.app.ServerUrl;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 注册接口：短信验证码和注册。
 */
public class RegisterAction extends BaseAction {
    public RegisterAction(Context mContext) {
        super(mContext);
    }

    /**
     * 发送短信验证码，与登录相同（LoginAction）
     */
    public BaseModel getSmsCode(String mobile) {
        return new LoginAction(mContext).getSmsCode(mobile);
    }

    /**
     * 注册。code is the SMS code the user typed, checked by the server. qrcode is the referral code
     * decrypted from the referrer's QR code. result is the new user (RegisterBean) with the
     * referrer's name (superiorname) and the member number (numberno).
     */
    public BaseModel register(String mobile, String code, String qrcode, String nick) {
        String url = getURL(ServerUrl.API_REGISTER);
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("qrcode", qrcode);
        params.put("nick_name", nick);
        BaseModel result = null;
        try {
            String json = httpManager.post(url, params);
            result = jsonToBean(json, RegisterBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "register", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }
}
