/*
 * Wraps the two login calls. Each call posts form parameters through the blocking httpManager, so
 * it must run off the main thread, and parses the reply with jsonToBean into a BaseModel subclass.
 * A reply fastjson cannot parse is sent to Umeng as an event carrying the URL, parameters and raw
 * body. An HttpException is only printed. Both failures end in null, so callers must check the
 * result.
 */
package com.belrotec.qlgshop.services;

import android.content.Context;

import com.belrotec.qlgshop.app.ServerUrl;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.bean.SmsBean;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 登录接口：短信验证码和手机号登录。The server checks the SMS code that login sends with the mobile
 * number.
 */
public class LoginAction extends BaseAction {
    public LoginAction(Context mContext) {
        super(mContext);
    }

    /**
     * 发送短信验证码（SmsBean）；验证码只发到手机，不在 result 中
     */
    public BaseModel getSmsCode(String mobile) {
        String url = getURL(ServerUrl.API_SENDSMS);
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        // Stays null if post throws, so null covers both a network failure and an unreadable body.
        BaseModel result = null;
        try {
            String json = httpManager.post(url, params);
            result = jsonToBean(json, SmsBean.class);
            // Reports only replies that fail to parse. A parsed reply with an error code is
            // returned as it is, for the caller to inspect.
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getSmsCode", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 手机号和短信验证码登录，result 为用户信息（RegisterBean）；code 1004 表示手机号未注册
     */
    public BaseModel loginByMobile(String mobile, String code) {
        String url = getURL(ServerUrl.API_LOGIN);
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        BaseModel result = null;
        try {
            String json = httpManager.post(url, params);
            result = jsonToBean(json, RegisterBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "loginByMobile", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }
}
