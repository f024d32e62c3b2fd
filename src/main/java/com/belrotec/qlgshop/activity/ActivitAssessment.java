/*
 * Builds a screen holding one text input and a commit button under a red toolbar. initView looks
 * up the widgets by id and registers this activity as the button's click listener, so taps arrive
 * in onClick.
 */
package com.belrotec.qlgshop.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrotec.qlgshop.R;
import com.belrotec.qlgshop.app.BaseActivity;

public class ActivitAssessment extends BaseActivity implements View.OnClickListener{


    TextView tvCommit;
    EditText etAssessment;
    @Override
    protected int getContentLayout() {
        return R.layout.activity_assessment;
    }

    @Override
    protected boolean isBack() {
        return false;
    }

    @Override
    protected void initView() {
        // tvTitle is a field from the base class; it is looked up here before setText, so it needs
        // the title view in this layout.
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.pr_pj);
        tvCommit=(TextView)findViewById(R.id.tvCommit);
        tvCommit.setText(R.string.commit);
        // Taps on the commit button arrive in onClick, which picks the action by view id.
        tvCommit.setOnClickListener(this);
        // The input is found under the id etCommit, not by the field's own name.
        etAssessment=(EditText)findViewById(R.id.etCommit);


    }

    @Override
    protected void onInitStatusBar() {
        mToolbar.setBackgroundResource(R.color.body_red);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tvCommit:

                break;

        }

    }
}
