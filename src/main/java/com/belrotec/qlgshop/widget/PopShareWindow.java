/*
 * A full-width, focusable popup with four share buttons. A click picks the matching Umeng platform
 * on a ShareAction and reports a numeric code, and share() then sends the stored content and
 * closes the popup. setActivity must run first, because it builds the ShareAction and the dismiss
 * listener reads that activity's window. Content comes from one of the setShareContent overloads,
 * and result callbacks come from setListener.
 */
package com.belrotec.qlgshop.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belrotec.qlgshop.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class PopShareWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Null until setActivity runs. Both onClick and share use it, and the platform chosen in
     * onClick stays set on it for the later share().
     */
    private ShareAction action;
    private Activity activity;
    private UMShareListener listener;
    private OnShareClickListener onShareClickListener;
    private Context mContext;
    /**
     * Kept across calls: each setShareContent overload writes only its own fields, so values from
     * an earlier call remain.
     */
    private String title,content,targetUrl,imgUrl;
    private Bitmap bitmap ;

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener=onShareClickListener;
    }

    public void setShareContent(String title, @Nullable String content, @Nullable String targetUrl, @Nullable String imgUrl){
        this.title=title;
        this.content=content;
        this.targetUrl=targetUrl;
        this.imgUrl=imgUrl;
    }
    public void setShareContent(String title, String content, String imgUrl){
        this.title=title;
        this.content=content;
        this.imgUrl=imgUrl;
        // This overload reuses the image URL as the target URL, so both fields hold the same
        // string.
        this.targetUrl=imgUrl;
    }
    public void setShareContent(String title, @Nullable String content, @Nullable String targetUrl, @Nullable Bitmap bitmap){
        this.title=title;
        this.content=content;
        this.targetUrl=targetUrl;
        this.bitmap=bitmap;
    }

    public void setListener(UMShareListener listener) {
        this.listener = listener;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // A fresh ShareAction is built on each call, so a platform chosen on the previous one is
        // dropped.
        action=new ShareAction(activity);
    }

    public PopShareWindow(Context context) {
        super(context);
        mContext=context;
        setContentView(getContentView(context));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // On close, resets the activity window's alpha to fully opaque; activity is dereferenced
        // here, so it must already be set.
        setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            activity.getWindow().setAttributes(lp);
        });
    }

    private View getContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_share, null, false);
        view.findViewById(R.id.btn_weibo).setOnClickListener(this);
        view.findViewById(R.id.btn_weixin).setOnClickListener(this);
        view.findViewById(R.id.btn_pyq).setOnClickListener(this);
        view.findViewById(R.id.btn_qq).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only selects the platform and reports a code (btn_weixin 1, btn_pyq 2, btn_weibo 3,
        // btn_qq 4); nothing is sent until share() runs.
        switch (v.getId()) {
            case R.id.btn_weixin:

                action.setPlatform(SHARE_MEDIA.WEIXIN);
                if(onShareClickListener!=null){
                    onShareClickListener.onShare(1);
                }
                break;
            case R.id.btn_pyq:

                action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                if(onShareClickListener!=null){
                    onShareClickListener.onShare(2);
                }
                break;
            case R.id.btn_qq:

                action.setPlatform(SHARE_MEDIA.QQ);
                if(onShareClickListener!=null){
                    onShareClickListener.onShare(4);
                }
                break;
            case R.id.btn_weibo:

                action.setPlatform(SHARE_MEDIA.SINA);
                if(onShareClickListener!=null){
                    onShareClickListener.onShare(3);
                }
                break;
        }
    }

    /**
     * 分享
     * 配置参数后，点击按钮调用
     */
    public void share(){
        UMImage image=null;
        if(!TextUtils.isEmpty(imgUrl)){
            image=new UMImage(mContext, imgUrl);
        }
        // A bitmap overrides imgUrl when both are set, for example after the URL overload is
        // followed by the bitmap overload.
        if(bitmap!=null){
            image=new UMImage(mContext, bitmap);
        }
        action.withTitle(title).setCallback(listener);

        // A null or empty link or text is skipped rather than passed to the action.
        if(!TextUtils.isEmpty(targetUrl)){
            action.withTargetUrl(targetUrl);
        }
        if(!TextUtils.isEmpty(content)){
            action.withText(content);
        }
        if(image!=null){
            action.withMedia(image);
        }
        action.share();
        // Dismissing fires the dismiss listener set in the constructor, which restores the window
        // alpha.
        dismiss();
    }

    public interface OnShareClickListener{
        void onShare(int type);/**1 微信 ,2朋友圈 ,3微博  4 QQ*/
    }
}
