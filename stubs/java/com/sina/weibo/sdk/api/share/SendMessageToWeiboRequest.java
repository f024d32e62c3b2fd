/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, not served by any registry): a request to
 * the Weibo app to share a message. Plain holder.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {
    public String transaction;
    public WeiboMessage message;
}
