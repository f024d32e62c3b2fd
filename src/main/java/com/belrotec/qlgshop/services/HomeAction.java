/*
 * Sends the shop app's requests to its server and turns each JSON reply into a bean object. Each
 * method builds an endpoint address with getURL and fills a RequestParams with the request fields.
 * It sends them through httpManager, which hands back the reply body, and converts that body with
 * jsonToBean into the bean class for that endpoint. Most user-scoped calls first read the stored
 * login through ResultUtils.GetUserInfo and send its access token and id as "accesstoken" and
 * "userid". When conversion yields null, nearly every method records a Umeng analytics event named
 * after itself, holding the url, the parameter string and the raw reply, and then returns null.
 * Network failures are printed and become a null return, except in four methods that declare
 * HttpException and in the voucher upload, which reports through a callback.
 */
package com.belrotec.qlgshop.services;

import android.content.Context;
import android.support.annotation.Nullable;

import com.belrotec.qlgshop.bean.AddressBean;
import com.belrotec.qlgshop.bean.AvatarBean;
import com.belrotec.qlgshop.bean.BannerBean;
import com.belrotec.qlgshop.bean.BaseModel;
import com.belrotec.qlgshop.bean.CollectBean;
import com.belrotec.qlgshop.bean.JuniorBean;
import com.belrotec.qlgshop.bean.OrderBean;
import com.belrotec.qlgshop.bean.OrderSingleBean;
import com.belrotec.qlgshop.bean.PointBean;
import com.belrotec.qlgshop.bean.PointOrderBean;
import com.belrotec.qlgshop.bean.ProductDetailBean;
import com.belrotec.qlgshop.bean.ProductListBean;
import com.belrotec.qlgshop.bean.ProductTypeBean;
import com.belrotec.qlgshop.bean.RegisterBean;
import com.belrotec.qlgshop.bean.SelectCartBean;
import com.belrotec.qlgshop.bean.ShareBean;
import com.belrotec.qlgshop.bean.ShareResult;
import com.belrotec.qlgshop.bean.VersionBean;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * HomeAction declares no fields of its own: getURL, httpManager, okhttp, jsonToBean and mContext
 * all come from BaseAction. Nothing in this class ties one call to another, so the methods may be
 * called in any order. Callers must read a null return as "no usable reply", because it covers
 * both a failed request and a body that could not be converted.
 */
public class HomeAction extends BaseAction {
    /**
     * The context goes to BaseAction and comes back as mContext. It is used both to read the saved
     * login through ResultUtils and as the context for every MobclickAgent event.
     */
    public HomeAction(Context mContext) {
        super(mContext);
    }

    /**
     * Fetches the banner list with a GET that carries only the access token. The token comes from
     * ResultUtils.GetAccesstoken rather than from the full stored user. The reply is converted to
     * BannerBean.
     */
    public BaseModel getBanner() {
        String url = getURL("/api/app/getbannerlist");
        RequestParams params = new RequestParams();
        params.put("accesstoken", ResultUtils.GetAccesstoken(mContext));
        // Starting from null means an HttpException caught below leaves null as the return value,
        // the same value that a failed conversion gives.
        BaseModel result = null;
        try {
            // Any HttpException raised here skips both the conversion and the analytics step and
            // goes straight to the catch.
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BannerBean.class);
            // Only a null conversion result is sent to analytics. The map keeps the url, the
            // params string and the raw body so the unparsed reply can be inspected later. A
            // failed request never reaches this check.
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getBanner", datas);
            }
        } catch (HttpException e) {
            // The failure is only printed, so the caller learns of it through the null result
            // alone.
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Pages through the products of one type and sends no login fields. The ints go out as decimal
     * strings, so pageindex 2 and pagesize 20 are sent as "2" and "20"; the server decides which
     * page number comes first.
     */
    public BaseModel getProductList(String typeId, int pageindex, int pagesize, @Nullable String strQuery) {
        String url = getURL("/api/product/getproductlist");
        RequestParams params = new RequestParams();
        params.put("typeid", typeId);
        // A null query is replaced by an empty string, so the "strquery" field is present in every
        // request.
        params.put("strquery", strQuery == null ? "" : strQuery);
        params.put("pageindex", String.valueOf(pageindex));
        params.put("pagesize", String.valueOf(pagesize));
        BaseModel result = null;
        try {
            // This list call uses POST, while the user-scoped list calls below use GET.
            String json = httpManager.post(url, params);
            result = jsonToBean(json, ProductListBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getProductList", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches product categories with a bare GET and no parameters. That is why the analytics map
     * below has no "params" entry.
     */
    public BaseModel getProductType() {
        String url = getURL("/api/product/getproducttype");
        BaseModel result = null;
        try {
            String json = httpManager.get(url);
            result = jsonToBean(json, ProductTypeBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getProductType", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the other user calls, this one reads the token, the id and every profile field from
     * the bean passed in, not from the stored login. The caller therefore decides which values are
     * saved. The fields are sent with POST.
     */
    public BaseModel editUserInfo(RegisterBean.ResultBean resultBean) {
        String url = getURL("/api/users/editusers");
        RequestParams params = new RequestParams();
        params.put("accesstoken", resultBean.getAccesstoken());
        params.put("userid", resultBean.getId());
        params.put("mobile", resultBean.getMobile());
        params.put("nick_name", resultBean.getNick_name());
        params.put("birthday", resultBean.getBirthday());
        params.put("sex", resultBean.getSex());
        params.put("alipay_name", resultBean.getAlipay_name());
        params.put("wx_name", resultBean.getWx_name());
        params.put("account_name", resultBean.getAccount_name());
        params.put("bank_account", resultBean.getBank_account());
        params.put("card_no", resultBean.getCard_no());
        BaseModel result = null;
        try {
            String json = httpManager.post(url, params);
            // The reply is converted only to BaseModel, so this method hands no updated profile
            // back to the caller.
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "editUserInfo", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists the user's orders with GET. The status is passed through unchanged as the filter, and
     * pageindex and pagesize are sent as decimal strings.
     */
    public BaseModel getOrderList(String status, int pageindex, int pagesize) {
        String url = getURL("/api/orders/getorderslist");
        // On every call, the token and id sent with each user-scoped request are fetched through
        // ResultUtils from this stored login object.
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("status", status);
        params.put("pageindex", String.valueOf(pageindex));
        params.put("pagesize", String.valueOf(pagesize));
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, OrderBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getOrderList", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches one order and converts it to OrderSingleBean. Unlike most methods here, it does not
     * catch HttpException. A network failure therefore reaches the caller as an exception, while a
     * body that cannot be converted still comes back as null.
     */
    public BaseModel getOrderDetails(String ordersId) throws HttpException {
        String url = getURL("/api/orders/getordersdetails");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("ordersid", ordersId);

        String json = httpManager.get(url, params);
        BaseModel result = jsonToBean(json, OrderSingleBean.class);
        // This point is reached only after a reply has arrived. A thrown HttpException skips the
        // analytics report entirely.
        if (result == null) {
            HashMap<String, String> datas = new HashMap<>();
            datas.put("url", url);
            datas.put("params", params.toString());
            datas.put("response", json);
            MobclickAgent.onEvent(mContext, "getOrderDetails", datas);
        }
        return result;
    }

    /**
     * Reads the user's points with a GET that carries only the token and id, and converts the
     * reply to PointBean.
     */
    public BaseModel getPoint() {
        String url = getURL("/api/users/getpoint");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, PointBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getPoint", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a payment choice for an order over GET: orderId goes out as "ordersid" and paymentId
     * as "payment_id". The reply is read only as BaseModel.
     */
    public BaseModel payment(String orderId, String paymentId) {
        String url = getURL("/api/orders/payment");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("ordersid", orderId);
        params.put("payment_id", paymentId);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "payment", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls the QR code endpoint with the stored token and id. The reply is read as a plain
     * BaseModel, with no endpoint-specific bean.
     */
    public BaseModel getQrCode() {
        String url = getURL("/api/users/getqrcode");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getQrCode", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Calls the express list endpoint with the token and id only, and reads the reply as a plain
     * BaseModel.
     */
    public BaseModel getExpressList() {
        String url = getURL("/api/users/getexpresslist");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getExpressList", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Calls the express fee endpoint over GET. addressId, productIds and productCount are each
     * sent as a single string under "addressid", "productid" and "productCount". Any joining of
     * several ids or counts happens before this call, and the key "productCount" keeps its mixed
     * case exactly.
     */
    public BaseModel getExpressFee(String addressId,String productIds,String productCount) {
        String url = getURL("/api/orders/getexpressfee");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("addressid",addressId);
        params.put("productid",productIds);
        params.put("productCount",productCount);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getExpressFee", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends articleId as "articleid" to the collection status endpoint, with the stored token and
     * id. The answer is read as BaseModel.
     */
    public BaseModel getCollecttionsStatus(String articleId) {
        String url = getURL("/api/users/getcollectionstatus");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("articleid", articleId);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getCollecttionsStatus", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through the user's shares and converts them to ShareBean. The page fields use the same
     * decimal-string form as the other list calls.
     */
    public BaseModel getShareList(int pageindex, int pagesize) {
        String url = getURL("/api/users/getsharelist");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("pageindex", String.valueOf(pageindex));
        params.put("pagesize", String.valueOf(pagesize));
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, ShareBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getShareList", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through the user's collection and converts it to CollectBean, using the same paging
     * fields as getShareList.
     */
    public BaseModel getCollecttionList(int pageindex, int pagesize) {
        String url = getURL("/api/users/getcollectionlist");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("pageindex", String.valueOf(pageindex));
        params.put("pagesize", String.valueOf(pagesize));
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, CollectBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getCollecttionList", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads the address list in one GET with no paging fields, and converts it to AddressBean.
     */
    public BaseModel getAddressList() {
        String url = getURL("/api/users/getaddresslist");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, AddressBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getAddressList", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through the users list for the logged-in account and converts it to JuniorBean.
     */
    public BaseModel getUserList(int pageindex, int pagesize) {
        String url = getURL("/api/users/getuserslist");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("pageindex", String.valueOf(pageindex));
        params.put("pagesize", String.valueOf(pagesize));
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, JuniorBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getUserList", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends ordersId as "ordersid" to the delete-orders endpoint over GET. The reply is read only
     * as BaseModel.
     */
    public BaseModel delOrders(String ordersId) {
        String url = getURL("/api/orders/delorders");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("ordersid", ordersId);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "delOrders", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The shareId argument is sent as "shareid".
     */
    public BaseModel delShare(String shareId) {
        String url = getURL("/api/users/delshare");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("shareid", shareId);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            // The reply is read as a plain BaseModel with no subclass, the same as the other
            // delete calls.
            result = jsonToBean(json, BaseModel.class);

            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "delShare", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends addressId as "addressid" to the delete-address endpoint over GET, and reads the reply
     * as BaseModel.
     */
    public BaseModel delAddress(String addressId) {
        String url = getURL("/api/users/deladdress");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("addressid", addressId);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "delAddress", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uploads payment voucher files for an order and returns nothing. The server's answer, or a
     * failure, reaches the given StringCallback. Any number of files may be passed, including
     * none.
     */
    public void uploadPayMentVoucher(String ordersId, StringCallback callback, File... file) {
        String url = getURL("/api/orders/paymentvoucher");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("ordersid", ordersId);
        // A file that cannot be opened goes to the callback's onError, and nothing is posted.
        try {
            // Each file becomes its own part, named by its position. Three files are sent as
            // "tvoucher0", "tvoucher1" and "tvoucher2". With no files, the loop is skipped and
            // only the text fields are posted.
            for (int i = 0; i < file.length; i++) {
                params.put("tvoucher" + i, file[i]);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // No request call exists yet at this point, so null is given as the call and 0 as the
            // request id.
            callback.onError(null, e, 0);
            // Returning here stops a partial set of vouchers from being posted after one file has
            // failed.
            return;
        }
        // The request goes through okhttp with the callback passed in, so the result is delivered
        // there rather than returned.
        okhttp.post(url, params, callback);
    }

    /**
     * img is optional. When it is null, no "content" part is added. When the file cannot be
     * opened, the FileNotFoundException is printed and null is returned without posting.
     */
    public BaseModel addShare(String articleid, String types, String status, File img) {
        String url = getURL("/api/users/addshare");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("articleid", articleid);
        params.put("types", types);
        params.put("status", status);
        if (img != null) {
            try {
                params.put("content", img);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returning before the request also means no analytics event is recorded for an
                // unreadable image.
                return null;
            }
        }

        BaseModel result = null;
        try {
            // Sent as a POST together with the optional file part. The reply is converted to
            // ShareResult rather than BaseModel.
            String json = httpManager.post(url, params);
            result = jsonToBean(json, ShareResult.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "addShare", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls the place-order endpoint over GET. productId is sent as "productid", buyNumber as
     * "quantity" and message as "message", each as given. The reply is read as BaseModel.
     */
    public BaseModel placeOrder(String addressId, String productId, String buyNumber, String message) {
        String url = getURL("/api/orders/placeorder");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("addressid", addressId);
        params.put("productid", productId);
        params.put("quantity", buyNumber);
        params.put("message", message);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "placeOrder", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queries the purchase status endpoint. The orderNo argument goes out under "ordersid", the
     * same key the other order calls use.
     */
    public BaseModel getPurchaseStauts(String orderNo) {
        String url = getURL("/api/orders/getpurchasestatus");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("ordersid", orderNo);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getPurchaseStauts", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends articleId as "articleid" to the edit-collection endpoint with the stored token and id,
     * and reads the reply as BaseModel.
     */
    public BaseModel editCollection(String articleId) {
        String url = getURL("/api/users/editcollection");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("articleid", articleId);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "editCollection", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * address holds the address fields; addressId is sent as "addressid". The int status is sent
     * as its decimal string, for example 1 becomes "1".
     */
    public BaseModel editAddress(AddressBean.ResultBean address, String addressId) {
        String url = getURL("/api/users/editaddress");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("addressid", addressId);
        params.put("consignee",address.getConsignee());
        params.put("mobile",address.getMobile());
        params.put("area", address.getArea());
        params.put("address", address.getAddress());
        params.put("postcode", address.getPostcode());
        params.put("status", String.valueOf(address.getStatus()));
        BaseModel result = null;
        try {
            // The address is saved through POST, unlike the delete and list calls, which use GET.
            String json = httpManager.post(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "editAddress", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * If the file cannot be opened, the exception is printed and null is returned without
     * posting. The response is parsed as AvatarBean.
     */
    public BaseModel editAvata(File file) {
        String url = getURL("/api/users/editavatar");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        try {
            // The file is attached as the multipart field "avatar". This put is where a missing
            // file shows up, before any request is sent.
            params.put("avatar", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returning here also means no analytics event is recorded for a missing file.
            return null;
        }
        BaseModel result = null;
        try {
            String json = httpManager.post(url, params);
            result = jsonToBean(json, AvatarBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "editAvata", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads one product's details, sending the product id together with the stored token and id.
     * The reply is converted to ProductDetailBean.
     */
    public BaseModel getProductDetail(String id) {
        String url = getURL("/api/product/getproductdetails");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("productid", id);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, ProductDetailBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getProductDetail", datas);
            }

        } catch (HttpException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends ordersId to the finish-order endpoint over GET and reads the reply as BaseModel.
     */
    public BaseModel finishOrder(String ordersId) {
        String url = getURL("/api/orders/finishorder");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("ordersid", ordersId);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "finishOrder", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Pages through the user's point orders and converts them to PointOrderBean.
     */
    public BaseModel getPointOrdersList(int pageindex, int pagesize) {
        String url = getURL("/api/users/getpointorderslist");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("pageindex", String.valueOf(pageindex));
        params.put("pagesize", String.valueOf(pagesize));
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, PointOrderBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getPointOrdersList", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls the getwebtel endpoint with a bare GET and no parameters, so no login is needed. A
     * null conversion is reported without a "params" entry.
     */
    public BaseModel getWebTel() {
        String url = getURL("/api/app/getwebtel");
        String json;
        BaseModel result = null;
        try {
            json = httpManager.get(url);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getWebTel", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * productIds is sent as "productid". The response is parsed as SelectCartBean.
     */
    public BaseModel getProductQuantity(String productIds) {
        String url = getURL("/api/product/getproductquantity");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        // productIds is sent as one string, so several ids must already be joined before this
        // call.
        params.put("productid", productIds);
        BaseModel result = null;
        try {
            String json = httpManager.get(url, params);
            result = jsonToBean(json, SelectCartBean.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getProductQuantity", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends draw as "money" to the withdraw endpoint over POST. Because draw is an int, it is sent
     * as a whole-number string; for example, 150 becomes "150". No range check happens before
     * sending.
     */
    public BaseModel getWithDraw(int draw) {
        String url = getURL("/api/users/withdraw");
        RegisterBean.ResultBean userInfo = ResultUtils.GetUserInfo(mContext);
        RequestParams params = new RequestParams();
        params.put("accesstoken", userInfo.getAccesstoken());
        params.put("userid", userInfo.getId());
        params.put("money", String.valueOf(draw));
        BaseModel result = null;
        try {
            String json = httpManager.post(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "getWithDraw", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches version information with a bare GET and converts it to VersionBean. Unlike the other
     * methods, this one does not report a null conversion to analytics; null is returned in either
     * failure case.
     */
    public BaseModel getVersion() {
        String url = getURL("/api/app/getversion");
        ResultUtils.GetUserInfo(mContext);
        BaseModel result = null;
        try {
            String json = httpManager.get(url);
            result = jsonToBean(json, VersionBean.class);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the feedback text and mobile number over POST, with the stored token and id.
     */
    public BaseModel feedBack(String mobile, String content) {
        String url = getURL("/api/users/feedback");
        RegisterBean.ResultBean user = ResultUtils.GetUserInfo(mContext);
        BaseModel result = null;
        // The two-argument constructor adds the access token as the first field; the remaining
        // fields are added after it.
        RequestParams params = new RequestParams("accesstoken", user.getAccesstoken());
        params.put("userid", user.getId());
        params.put("mobile", mobile);
        params.put("content", content);
        try {
            String json = httpManager.post(url, params);
            result = jsonToBean(json, BaseModel.class);
            if (result == null) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("url", url);
                datas.put("params", params.toString());
                datas.put("response", json);
                MobclickAgent.onEvent(mContext, "feedBack", datas);
            }
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls the UnionPay endpoint with orderNo sent as "orderno" over POST. HttpException is not
     * caught, so a network failure reaches the caller, while a body that cannot be converted comes
     * back as null.
     */
    public BaseModel getBankTN(String orderNo) throws HttpException {
        String url = getURL("/api/orders/getunionpay");
        RegisterBean.ResultBean user = ResultUtils.GetUserInfo(mContext);
        BaseModel result = null;
        RequestParams params = new RequestParams("accesstoken", user.getAccesstoken());
        params.put("userid", user.getId());
        params.put("orderno", orderNo);
        String json = httpManager.post(url, params);
        result = jsonToBean(json, BaseModel.class);
        if (result == null) {
            HashMap<String, String> datas = new HashMap<>();
            datas.put("url", url);
            datas.put("params", params.toString());
            datas.put("response", json);
            MobclickAgent.onEvent(mContext, "getBankTN", datas);
        }

        return result;
    }

    /**
     * Posts the string data unchanged, under "data", to the getvalidate endpoint with the stored
     * token and id. Like getBankTN, it lets HttpException reach the caller and returns null only
     * when conversion fails.
     */
    public BaseModel validateBankOrder(String data) throws HttpException {
        String url = getURL("/api/orders/getvalidate");
        RegisterBean.ResultBean user = ResultUtils.GetUserInfo(mContext);
        BaseModel result = null;
        RequestParams params = new RequestParams("accesstoken", user.getAccesstoken());
        params.put("userid", user.getId());
        params.put("data", data);
        String json = httpManager.post(url, params);
        result = jsonToBean(json, BaseModel.class);
        if (result == null) {
            HashMap<String, String> datas = new HashMap<>();
            datas.put("url", url);
            datas.put("params", params.toString());
            datas.put("response", json);
            MobclickAgent.onEvent(mContext, "getBankTN", datas);
        }
        return result;
    }

    /**
     * Fetches the QR code background with a bare GET and no login fields, and lets HttpException
     * reach the caller. A null conversion is reported without a "params" entry, since no
     * parameters are sent.
     */
    public BaseModel getQrcodeBackGround() throws HttpException{
        String url = getURL("/api/users/getqrcodebackground");
        BaseModel result= null;
        String json = httpManager.get(url);
        result = jsonToBean(json, BaseModel.class);
        if (result == null) {
            HashMap<String, String> datas = new HashMap<>();
            datas.put("url", url);
            datas.put("response", json);
            MobclickAgent.onEvent(mContext, "getQrcodeBackGround", datas);
        }

        return result;
    }

}
