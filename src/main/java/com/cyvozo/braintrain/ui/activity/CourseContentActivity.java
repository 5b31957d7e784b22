/*
 * Shows one lesson, passed in as a serializable bean, with three entries: the lesson video, the
 * after-class homework and the report. On creation the page requests the video details, which fill
 * the fields used to launch the video, homework and report pages. Every resume requests the
 * homework lock state; when homework is unlocked, the report lock state is requested next.
 * Together the two results decide which entry the hand animation points at and whether homework
 * and report open or show a toast.
 */
package com.cyvozo.braintrain.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.opensource.svgaplayer.SVGAImageView;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.model.RespBean.CourseProductRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseStatusRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseVideoRespBean;
import com.cyvozo.braintrain.api.presenter.CoursePresenter;
import com.cyvozo.braintrain.util2.AnalyticsUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.braintrain.glide.GlideUtils;
import com.cyvozo.braintrain.ui.view.CustomToast;
import com.cyvozo.netlib.RespBean.BooleanRespBean;
import com.cyvozo.uikit.DrawableTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseContentActivity extends BaseActivity {

    private DrawableTextView lockedReportView, lockedAfterView;
    private SVGAImageView svgImage1, svgImage2;

    /**
     * These stay empty until handleCourseVideoUrl fills them; while videoUrl is empty, the video
     * tap shows an error toast instead.
     */
    private String videoUrl = "", courseTag = "", courseName = "", courseCategory = "";
    private String courseId = "", cId = "", moduleId = "";
    /**
     * Holds the homework unlock result for handleCourseReportLockStatus, which runs after the
     * homework status arrives.
     */
    private boolean afterUnlocked;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setSlideTransition();
        setContentView(R.layout.activity_course_content);
        setStatusBarColor(R.color.transparent);
        initView();
    }


    public void initView() {
        pageName = "module_lesson_details_id";
        findClickableView(R.id.iv_close);
        lockedAfterView = findView(R.id.view_course_after_lock);
        lockedReportView = findView(R.id.view_course_report_lock);
        findClickableView(R.id.tv_course_after);
        findClickableView(R.id.tv_course_report);
        svgImage1 = findView(R.id.svgImage1);
        svgImage2 = findView(R.id.svgImage2);
        final DrawableTextView course = findClickableView(R.id.tv_course);
        // The lesson bean travels under "serializableKey" and the ids in the "data" bundle.
        // Without a bean, no video details are requested and courseId stays empty, so onResume
        // requests nothing either.
        CourseProductRespBean.DataBean.CourseDTOSBean courseDTOSBean = (CourseProductRespBean.DataBean.CourseDTOSBean) getIntent().getSerializableExtra("serializableKey");
        cId = getIntent().getBundleExtra("data").getString("cId");
        moduleId = getIntent().getBundleExtra("data").getString("muduleId");

        if (courseDTOSBean != null) {
            courseId = courseDTOSBean.getId();
            GlideUtils.loadDrawableTextView(this, courseDTOSBean.getIcon(), course, R.drawable.img_fail);
            course.setText(courseDTOSBean.getName());
            CoursePresenter.getInstance().getCourseVideoUrl(className, courseId);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on every resume so that lock states reflect work done on the pages opened from
        // here.
        if (!TextUtils.isEmpty(courseId)) {
            CoursePresenter.getInstance().getAfterCourseLockStatus(className, courseId);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAnimations();
    }

    /**
     * Type 0 points at svgImage1 and type 1 at svgImage2. Any other value, such as the 2 passed
     * once the report is unlocked, only stops both, so at most one hand plays. The method is
     * skipped when the activity is finishing.
     */
    private void playHandAnimation(int type) {
        if (isFinishing()) return;
        stopAnimations();
        if (type == 0) {
            loadSvgaAnimation(svgImage1, "hand.svga");
        } else if (type == 1) {
            loadSvgaAnimation(svgImage2, "hand.svga");
        }
    }

    private void stopAnimations() {
        if (null != svgImage1) {
            svgImage1.stopAnimation();
        }
        if (null != svgImage2) {
            svgImage2.stopAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_course: // 如果是已经开放 播放课内视频
                AnalyticsUtil.trackEvent(this, "lesson_video_click");
                if (TextUtils.isEmpty(videoUrl)) {
                    CustomToast.show(CourseContentActivity.this, getString(R.string.failed_video), Toast.LENGTH_SHORT);
                } else {
                    Bundle args = new Bundle();
                    args.putString("videoUrl", videoUrl);
                    args.putString("cId", cId);
                    args.putString("id", courseId);
                    args.putString("muduleId", moduleId);
                    args.putString("courseName", courseName);
                    args.putString("courseTag", courseTag);
                    args.putString("category", courseCategory);
                    NavigationUtil.startActivity(this, VideoActivity.class, args, false);
                }
                break;
            case R.id.tv_course_after:
                AnalyticsUtil.trackEvent(this, "lesson_work_click");
                // The lock overlay's visibility, set by the status handlers, decides whether
                // homework opens.
                if (lockedAfterView.getVisibility() == View.VISIBLE) {
                    CustomToast.show(CourseContentActivity.this, getString(R.string.after_practice), Toast.LENGTH_SHORT);
                } else {
                    openPage(HomeworkActivity.class);
                }
                break;
            case R.id.tv_course_report:
                AnalyticsUtil.trackEvent(this, "lesson_report_click");
                if (lockedReportView.getVisibility() == View.VISIBLE) {
                    CustomToast.show(CourseContentActivity.this, getString(R.string.report_practice), Toast.LENGTH_SHORT);
                } else {
                    openPage(HomeworkFinishedActivity.class);
                }
                break;

        }


    }

    /**
     * Homework and report pages get only the lesson id, name and tag; name and tag are still empty
     * if the video details have not arrived.
     */
    private void openPage(Class pageClass) {
        Bundle args = new Bundle();
        args.putString("id", courseId);
        args.putString("courseName", courseName);
        args.putString("courseTag", courseTag);
        NavigationUtil.startActivity(this, pageClass, args, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCourseVideoUrl(CourseVideoRespBean response) {
        if (checkResponse(response)) {
            videoUrl = response.getData().getVideoUrl();
            courseTag = response.getData().getLvlName();
            courseName = response.getData().getName();
            courseCategory = response.getData().getCategory();
        }
    }

    /**
     * Locked homework puts the hand on the first entry and stops there. Unlocked homework hides
     * its overlay and chains the report status request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAfterCourseLockStatus(CourseStatusRespBean response) {
        if (checkResponse(response)) {
            boolean unLockWork = response.getData().isUnLockWork();
            lockedAfterView.setVisibility(unLockWork ? View.GONE : View.VISIBLE);
            afterUnlocked = unLockWork;
            if (unLockWork) {
                // 调用report接口
                CoursePresenter.getInstance().getCourseReportLockStatus(className, courseId);
            } else {
                playHandAnimation(0);
            }
        }
    }

    /**
     * An unlocked report gets no hand. Otherwise the hand goes to homework if it is unlocked, and
     * to the first entry if not; a failed response is handled like a locked report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCourseReportLockStatus(BooleanRespBean response) {
        if (checkResponse(response)) {
            boolean data = response.getData();
            lockedReportView.setVisibility(data ? View.GONE : View.VISIBLE);
            if (data) playHandAnimation(2);
            else {
                if (afterUnlocked) {
                    playHandAnimation(1);
                } else {
                    playHandAnimation(0);
                }

            }
        } else {
            if (afterUnlocked) {
                playHandAnimation(1);
            } else {
                playHandAnimation(0);
            }
        }
    }
}
