package com.belrotec.qlgshop.app;

/**
 * The type Server url.
 */
public class ServerUrl {

    /**
     * The constant DOMAIN.
     */
    public static final String DOMAIN = "https://api.shop.example";
    /**
     * The constant API_TN.
     */
    public static final String API_TN="/api/orders/getunionpay";
    /**
     * Like every path here, this one begins with a slash while DOMAIN has no trailing slash. Plain
     * concatenation of the two therefore yields exactly one separator.
     */
    public static final String API_VALIDATE="/api/orders/getvalidate";
    /**
     * The constant API_ADDSHARE.
     */
    public static final String API_ADDSHARE="/api/users/addshare";
    /**
     * The constant API_ARTICLEDETAILS.
     */
    public static final String API_ARTICLEDETAILS="/articledetails";
    /**
     * The constant API_DELADDRESS.
     */
    public static final String API_DELADDRESS="/api/users/deladdress";
    /**
     * The constant API_DELORDERS.
     */
    public static final String API_DELORDERS="/api/orders/delorders";
    /**
     * The constant API_DELSHARE.
     */
    public static final String API_DELSHARE="/api/users/delshare";
    /**
     * The constant API_EDITADDRESS.
     */
    public static final String API_EDITADDRESS="/api/users/editaddress";
    /**
     * The constant API_EDITAVATA.
     */
    public static final String API_EDITAVATA="/api/users/editavatar";
    /**
     * The constant API_EDITCOLLECTION.
     */
    public static final String API_EDITCOLLECTION="/api/users/editcollection";
    /**
     * The constant API_EDITUSERS.
     */
    public static final String API_EDITUSERS="/api/users/editusers";
    /**
     * The constant API_FEEDBACK.
     */
    public static final String API_FEEDBACK="/api/users/feedback";
    /**
     * The constant API_FINISHORDER.
     */
    public static final String API_FINISHORDER="/api/orders/finishorder";
    /**
     * The constant API_GETADDRESSLIST.
     */
    public static final String API_GETADDRESSLIST="/api/users/getaddresslist";
    /**
     * The constant API_GETBANNERLIST.
     */
    public static final String API_GETBANNERLIST="/api/app/getbannerlist";
    /**
     * The constant API_GETCOLLECTIONLIST.
     */
    public static final String API_GETCOLLECTIONLIST="/api/users/getcollectionlist";
    /**
     * The constant API_GETCOLLECTIONSTATUS.
     */
    public static final String API_GETCOLLECTIONSTATUS="/api/users/getcollectionstatus";
    /**
     * The constant API_GETEXPRESSFEE.
     */
    public static final String API_GETEXPRESSFEE="/api/orders/getexpressfee";
    /**
     * The constant API_GETEXPRESSLIST.
     */
    public static final String API_GETEXPRESSLIST="/api/users/getexpresslist";
    /**
     * The constant API_GETORDERSDETAILS.
     */
    public static final String API_GETORDERSDETAILS="/api/orders/getordersdetails";
    /**
     * The constant API_GETORDERSLIST.
     */
    public static final String API_GETORDERSLIST="/api/orders/getorderslist";
    /**
     * The constant API_GETPOINT.
     */
    public static final String API_GETPOINT="/api/users/getpoint";
    /**
     * The constant API_GETPOINTORDERSLIST.
     */
    public static final String API_GETPOINTORDERSLIST="/api/users/getpointorderslist";
    /**
     * The constant API_GETPRODUCTDETAILS.
     */
    public static final String API_GETPRODUCTDETAILS="/api/product/getproductdetails";
    /**
     * The constant API_GETPRODUCTLIST.
     */
    public static final String API_GETPRODUCTLIST="/api/product/getproductlist";
    /**
     * The constant API_GETPRODUCTQUANTITY.
     */
    public static final String API_GETPRODUCTQUANTITY="/api/product/getproductquantity";
    /**
     * The constant API_GETPRODUCTTYPE.
     */
    public static final String API_GETPRODUCTTYPE="/api/product/getproducttype";
    /**
     * The constant API_GETPURCHASESTATUS.
     */
    public static final String API_GETPURCHASESTATUS="/api/orders/getpurchasestatus";
    /**
     * The constant API_GETQRCODE.
     */
    public static final String API_GETQRCODE="/api/users/getqrcode";
    /**
     * The constant API_GETSHARELIST.
     */
    public static final String API_GETSHARELIST="/api/users/getsharelist";
    /**
     * The constant API_GETUSERSLIST.
     */
    public static final String API_GETUSERSLIST="/api/users/getuserslist";
    /**
     * The constant API_GETWEBTEL.
     */
    public static final String API_GETWEBTEL="/api/app/getwebtel";
    /**
     * The constant API_LOGIN.
     */
    public static final String API_LOGIN="/api/users/login";
    /**
     * The constant API_PAYMENT.
     */
    public static final String API_PAYMENT="/api/orders/payment";
    /**
     * The constant API_PAYMENTVOUCHER.
     */
    public static final String API_PAYMENTVOUCHER="/api/orders/paymentvoucher";

    /**
     * This holds the same path as API_GETPOINTORDERSLIST. The two are separate constants, so
     * editing one leaves the other unchanged and both must be kept in step.
     */
    public static final String API_POINT_ORDER_LIST = "/api/users/getpointorderslist";
    /**
     * The constant API_PLACEORDER.
     */
    public static final String API_PLACEORDER="/api/orders/placeorder";
    /**
     * The constant API_REGISTER.
     */
    public static final String API_REGISTER="/api/users/register";
    /**
     * The constant API_SENDSMS.
     */
    public static final String API_SENDSMS="/api/app/sendsms";
    /**
     * The constant API_WITHDRAW.
     */
    public static final String API_WITHDRAW="/api/users/withdraw";

    /**
     * This is a full URL on its own host rather than a path, so it must not be prefixed with
     * DOMAIN. It ends with "article_id=", so the article id is appended directly, e.g. id 42 gives
     * "...articledetails.aspx?article_id=42".
     */
    public static final String API_PRODUCT_DETAIL = "https://manage.shop.example/articledetails.aspx?article_id=";

    /**
     * This uses the same "/api/users" prefix as the other user endpoints. API_GET_QRCODE below
     * repeats the path of API_GETQRCODE, so a change to that endpoint has to be made in both
     * constants.
     */
    public static final String API_QRCODE_BACKGROUND="/api/users/getqrcodebackground";
    /**
     * 推荐码
     */
    public static final String API_GET_QRCODE = "/api/users/getqrcode";

    /**
     * 测试用api
     */
    public static final String API_TEST_DEMO = "/api/demo";
    /**
     * 获取软件版本
     */
    public static final String API_VERSION = "/api/app/getversion";
}
