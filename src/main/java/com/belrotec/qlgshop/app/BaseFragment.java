package com.belrotec.qlgshop.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrotec.qlgshop.utils.DialogGenerate;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;

/**
 * 所有 Fragment 的基类。
 * The root view is created and initView runs once per fragment instance; when the fragment's view
 * is created again (tab switch, pager) the same root view is returned. request(requestCode) works
 * as in BaseActivity; results are delivered only while the fragment is added.
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;
    private View rootView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView(View rootView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = onCreateFragmentView(inflater, container, savedInstanceState);
            initView(rootView);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * 在根布局中查找控件
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 发起后台请求
     */
    public void request(final int requestCode) {
        new Thread(() -> {
            try {
                Object result = doInBackground(requestCode);
                deliver(() -> onSuccess(requestCode, result));
            } catch (Exception e) {
                NLog.e(getClass().getSimpleName(), e);
                deliver(() -> onFailure(requestCode, e instanceof HttpException ? BaseActivity.HTTP_ERROR : BaseActivity.REQUEST_ERROR, e));
            }
        }, getClass().getSimpleName() + "-request-" + requestCode).start();
    }

    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (isAdded()) {
                callback.run();
            }
        });
    }

    /**
     * 后台执行，子类按 requestCode 返回结果
     */
    public Object doInBackground(int requestCode) throws HttpException {
        return null;
    }

    public void onSuccess(int requestCode, Object result) {
    }

    /**
     * result is the exception thrown by doInBackground.
     */
    public void onFailure(int requestCode, int state, Object result) {
        DialogGenerate.hideLoading();
    }
}
