/*
 * Full-screen player for a single video. The URL and course metadata come in the "data" bundle
 * extra. onCreate sets class-level player options, prepares a non-looping source and starts
 * playback by clicking the start button; onResume, onPause and onDestroy resume, pause and release
 * the shared player. Through VideoEventListener callbacks, progress drives course unlocking and
 * the move to homework, unless the video was opened from HomeFragment.
 */
package com.cyvozo.braintrain.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.presenter.CoursePresenter;
import com.cyvozo.braintrain.ui.view.CustomToast;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.braintrain.dialog.CustomLayoutDialog;
import com.cyvozo.medialib.JzvdStd;
import com.cyvozo.medialib.VideoDataSource;
import com.cyvozo.medialib.VideoEventListener;
import com.cyvozo.medialib.VideoPlayer;
import com.cyvozo.medialib.media.SystemMediaInterface;
import com.cyvozo.utillib.TimeUtils;

public class VideoActivity extends BaseActivity implements VideoEventListener {

    /**
     * Kept for the whole activity because the progress and completion handlers read course fields
     * from it later.
     */
    private Bundle playbackData;
    private String videoUrl;
    private String fromTag;
    /**
     * Makes sure the unlock request is sent at most once per activity instance.
     */
    private boolean firstProgressReport = true;

    @Override
    protected boolean usesEventBus() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);

        // Overwrites the page name inherited from BaseActivity for this screen.
        pageName = "module_lesson_details_video_id";

        setContentView(R.layout.activity_video);
        setStatusBarColor(R.color.transparent);
        final JzvdStd videoPlayer = findViewById(R.id.jz_video);
        // 读取页面跳转参数
        playbackData = getIntent().getBundleExtra("data");
        videoUrl = playbackData.getString("videoUrl");

        fromTag = playbackData.getString("jumpFromTag");

        VideoDataSource dataSource =
                new VideoDataSource(videoUrl);
        // Not looping, so playback can reach 100 percent, which is where onProgressChanged
        // finishes the activity.
        dataSource.looping = false;
        // 配置视频播放器参数
        JzvdStd.showActionBar = false;
        JzvdStd.showToolBar = false;
        VideoPlayer.wifiTipEnabled = true;
        VideoPlayer.setMediaInterface(new SystemMediaInterface());
        // 准备视频数据
        videoPlayer.setUp(dataSource, 2);
        // 设置视频事件监听
        videoPlayer.setEventListener(this);
        // 配置预加载图片样式
        VideoPlayer.setVideoImageDisplayType(1);
        VideoPlayer.seekBarVisibility = View.VISIBLE;
        // 触发播放
        videoPlayer.startButton.performClick();

    }

    @Override
    protected void onResume() {
        super.onResume();
        VideoPlayer.resumePlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VideoPlayer.pausePlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoPlayer.releaseAll();
    }

    /**
     * Pauses first so the video does not keep playing behind the dialog. Confirm closes the
     * screen; cancel dismisses the dialog and resumes playback.
     */
    @Override
    public void showBackDialog() {
        VideoPlayer.pausePlayback(); // pause player
        final CustomLayoutDialog dialog = new CustomLayoutDialog(this, R.layout.dialog_back_video);
        dialog.show();
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                VideoPlayer.resumePlayback();
            }
        });
    }

    /**
     * Back never closes the screen directly; it always goes through the confirm dialog.
     */
    @Override
    public void onBackPressed() {
        // show dialog
        showBackDialog();
    }

    @Override
    public void showLastPosition(long position) {
        CustomToast.show(getApplicationContext(), "上次学习到" + TimeUtils.formatDuration(position)
                + "\n为您继续播放", Toast.LENGTH_SHORT);
    }

    @Override
    public void showNotWifiTip() {
        CustomToast.show(getApplicationContext(), getString(R.string.tips_not_wifi), Toast.LENGTH_SHORT);
    }

    /**
     * Outside HomeFragment, the first report above 67 sends the unlock update: 68 triggers it, 67
     * does not. An exact 100 then shows the completion hint, opens HomeworkActivity and finishes.
     * From HomeFragment, only the 100 case applies, and it just finishes.
     */
    @Override
    public void onProgressChanged(int percent) {
        if (!"HomeFragment".equals(fromTag)) {
            if (percent > 67 && firstProgressReport) {
                firstProgressReport = false;
                CoursePresenter.getInstance().updateCourseLockStatus(
                        playbackData.getString("category"),
                        playbackData.getString("id"),
                        playbackData.getString("muduleId"),
                        playbackData.getString("cId"));
            }
            if (percent == 100) {
                onStudyComplete();
                finish();
            }
        } else {
            if (percent == 100) {
                finish();
            }
        }
    }

    @Override
    public void reportVideoUnable() {
        // The report includes the URL and device info.
        String msg = "视频播放失败：" + videoUrl + " 设备信息：" +
                AppUtil.getDeviceInfo();
        CoursePresenter.getInstance().notifyVideoUnable(msg);
    }

    /**
     * Forwards id, courseName and courseTag from the incoming bundle to HomeworkActivity.
     */
    private void onStudyComplete() {
        AppUtil.showToast(getString(R.string.hint_study_complete));

        Bundle data = new Bundle();
        data.putString("id", playbackData.getString("id"));
        data.putString("courseName", playbackData.getString("courseName"));
        data.putString("courseTag", playbackData.getString("courseTag"));
        NavigationUtil.startActivity(this, HomeworkActivity.class, data, false);
    }

}
