/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): the common
 * type of what a WeiboMessage carries. Plain holder; only ActivityProductDetail.testShareMessage,
 * which nothing calls, uses these classes.
 */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
