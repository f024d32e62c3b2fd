package com.belrotec.qlgshop.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.utils.DialogGenerate;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有页面的基类：设置布局和标题栏，并提供后台请求 request(requestCode)。
 * doInBackground runs on a background thread; its result goes to onSuccess on the main thread, an
 * exception to onFailure. Nothing is delivered once the page is finishing or destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * onFailure states: the request got no answer (HttpException), or doInBackground failed
     * otherwise.
     */
    public static final int HTTP_ERROR = -200;
    public static final int REQUEST_ERROR = -999;

    protected String tag = getClass().getSimpleName();
    protected Context mContext;
    protected TextView tvTitle;
    protected Toolbar mToolbar;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract int getContentLayout();

    /**
     * 标题栏是否显示返回箭头
     */
    protected abstract boolean isBack();

    protected abstract void initView();

    protected abstract void onInitStatusBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityPageManager.getInstance().addActivity(this);
        setContentView(getContentLayout());
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            initToolBar(mToolbar);
        }
        tvTitle = findViewById(R.id.tvTitle);
        onInitStatusBar();
        initView();
    }

    /**
     * Makes the toolbar the action bar, without its own title (the layout has tvTitle), and with
     * a back arrow when isBack().
     */
    public void initToolBar(Toolbar toolbar) {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (isBack() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showToast(String msg) {
        NToast.shortToast(this, msg);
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
                NLog.e(tag, e);
                deliver(() -> onFailure(requestCode, e instanceof HttpException ? HTTP_ERROR : REQUEST_ERROR, e));
            }
        }, tag + "-request-" + requestCode).start();
    }

    private void deliver(Runnable callback) {
        mainHandler.post(() -> {
            if (!isFinishing() && !isDestroyed()) {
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

    /**
     * Hands the result to EasyPermissions, so PermissionCallbacks and @AfterPermissionGranted
     * run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        ActivityPageManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
