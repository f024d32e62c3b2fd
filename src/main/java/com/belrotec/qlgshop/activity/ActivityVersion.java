/*
 * Shows the installed version name and asks the server for the latest version. If the server's
 * version code is higher than the installed one, the new version name, its change notes and the
 * update row are shown. Tapping the row starts UpdataService with the reply's download path as the
 * "url" extra. The reply is kept in bean between onSuccess and the click.
 */
package com.belrotec.qlgshop.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;
import com.belrotec.qlgshop.bean.VersionBean;
import com.belrotec.qlgshop.services.HomeAction;
import com.belrotec.qlgshop.utils.CommonUtils;
import com.belrotec.qlgshop.utils.ResultUtils;
import com.sd.core.network.http.HttpException;

public class ActivityVersion extends BaseActivity implements View.OnClickListener {
    TextView  tv_version,tv_content;
    RelativeLayout rl_update;
    private HomeAction mHomeAction;
    /**
     * Holds the last version reply; the update click reads the download path from it.
     */
    VersionBean bean;
    private final int REQUEST_VERSION = 100;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_version;
    }

    @Override
    protected void initView() {
        mHomeAction = new HomeAction(mContext);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_content = (TextView) findViewById(R.id.tv_content);
        rl_update = (RelativeLayout) findViewById(R.id.rl_update);
        rl_update.setOnClickListener(this);
        tv_version.setText("版本信息："+CommonUtils.getVersionName(mContext));
        // Only one request is ever made, so doInBackground ignores the code.
        request(REQUEST_VERSION);

    }

    @Override
    protected boolean isBack() {
        return true;
    }

    @Override
    protected void onInitStatusBar() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("软件更新");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_update:
                Intent intent=new Intent(mContext,UpdataService.class);
                // The service gets the download path under the key "url".
                intent.putExtra("url",bean.getResult().getPath());
                startService(intent);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        return mHomeAction.getVersion();
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        bean = (VersionBean) result;
        if (ResultUtils.CheckResult(mContext, bean)) {
            // Compares numeric version codes, not the names. For example, a server code of 5
            // against an installed code of 4 shows the update, while an equal code hides the notes
            // and the update row.
            if (bean.getResult().getVersioncode() > CommonUtils.getVersionCode(mContext)) {
                tv_version.setText("版本信息："+bean.getResult().getVersions());
                tv_content.setText("本次更新\n"+bean.getResult().getContent());
                rl_update.setVisibility(View.VISIBLE);
            } else {
                tv_content.setVisibility(View.GONE);
                rl_update.setVisibility(View.GONE);
            }
        }
    }
}
