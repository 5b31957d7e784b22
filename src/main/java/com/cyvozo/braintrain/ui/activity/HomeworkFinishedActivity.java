/*
 * Shows the report for a finished homework. It reads the homework id, course name and course tag
 * from the intent's "data" bundle and closes at once if any of them is empty. Otherwise it hosts a
 * HomeworkShareFragment loaded with the URL from ReportUrlBuilder. The back icon is its only click
 * target.
 */
package com.cyvozo.braintrain.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.ui.homework.HomeworkShareFragment;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.ReportUrlBuilder;

/**
 * 训练已完成页面
 */
public class HomeworkFinishedActivity extends BaseActivity {

    private String courseName;
    private String homeworkId;
    private String courseTag;

    @Override
    protected boolean usesEventBus() {
        // Nothing here subscribes to events, so no event-bus registration is requested.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setFullScreen runs before super.onCreate, as in HomeworkActivity.
        setFullScreen();
        super.onCreate(savedInstanceState);
        readArguments();
        // This also covers an intent with no extras, because the fields then stay null.
        if (TextUtils.isEmpty(homeworkId) || TextUtils.isEmpty(courseName) || TextUtils.isEmpty(courseTag)) {
            finish();
        } else {
            pageName = "module_lesson_details_report_id";
            setContentView(R.layout.activity_homework_finished);
            setStatusBarColor(R.color.transparent);
            bindViews();
            // A re-created screen gets its report fragment back from the saved state.
            if (savedInstanceState == null) loadResultFragment();
        }
    }

    /**
     * 读取参数
     */
    private void readArguments() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getBundleExtra("data");
            homeworkId = bundle.getString("id");
            courseName = bundle.getString("courseName");
            courseTag = bundle.getString("courseTag");
        }
    }


    private void bindViews() {
        findClickableView(R.id.iv_back);
    }

    /**
     * 加载结果页面
     */
    private void loadResultFragment() {
        // Uses add because the container is empty on a fresh creation.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.frame_container, HomeworkShareFragment.newInstance(
                        ReportUrlBuilder.buildReportUrl(homeworkId, courseName, courseTag),
                        homeworkId, courseName))
                .commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void setStatusBarColor(int colorId) {
        // colorId is ignored. The bar is always red_ff6767 with fitsSystemWindows, so the
        // transparent colour requested in onCreate never takes effect.
        immersionBar.setFitsSystemWindows(true).statusBarColor(R.color.red_ff6767).init();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, in the same order as HomeworkActivity.
        AppUtil.fixInputMethodLeak(this);
        super.onDestroy();
    }
}
