/*
 * Stand-in for the umeng share SDK (com.umeng.socialize, not served by any registry): the share
 * platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    SINA
}
