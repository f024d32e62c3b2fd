/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): a message to
 * share on Weibo. Plain holder.
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
