/*
 * Runs a homework session one question at a time. It reads the homework id and course fields from
 * the launching intent and asks HomeworkPresenter for the question list, which returns on the main
 * thread through the event bus in handleHomework. Each question is shown in a
 * HomeworkQuestionFragment that reports back through answerCallback. The callback submits the
 * result, advances currentIndex, and swaps in the next fragment and its audio on a freshly built
 * MediaPlayer. After the last answer it asks the presenter to send a work message and shows
 * HomeworkShareFragment. The held last result is submitted only when SendMsgEvent arrives.
 */
package com.cyvozo.braintrain.ui.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.animation.SwingAnimation;
import com.cyvozo.braintrain.api.event.SendMsgEvent;
import com.cyvozo.braintrain.api.model.RespBean.HomeworkRespBean;
import com.cyvozo.braintrain.api.model.RespBean.item.HomeworkItem;
import com.cyvozo.braintrain.api.presenter.HomeworkPresenter;
import com.cyvozo.braintrain.bean.HomeworkStateItem;
import com.cyvozo.braintrain.listener.ScrollCallback;
import com.cyvozo.braintrain.ui.homework.HomeworkQuestionFragment;
import com.cyvozo.braintrain.ui.homework.HomeworkShareFragment;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.ReportUrlBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 答题页面
 */
public class HomeworkActivity extends BaseActivity {

    private SVGAImageView rightSvga;  // 正确或错误svga
    private SVGAImageView audioSvga;  // 音频播放svga
    private TextView progressText;
    private ImageView audioIcon;   // 音频图标
    private FrameLayout audioLayout;   // 音频背景
    private RelativeLayout guideLayout;  // 音频提示

    private MediaPlayer player;
    private String homeworkId;    // 练习id，用于获取练习题目
    // 用于分享页面
    private String courseName;
    private String courseTag;

    /**
     * Replaced as a whole in handleHomework. answerCallback compares currentIndex with its size to
     * tell whether the answered question was the last one.
     */
    private List<HomeworkItem> questions = new ArrayList<>();
    /**
     * Starts as an empty item rather than null, so the click handlers can read it before
     * handleHomework has run.
     */
    private HomeworkItem currentItem = new HomeworkItem();  // 当前的题目
    private HomeworkStateItem stateItem = new HomeworkStateItem();  // 提交的对象
    /**
     * One-based. It is 1 for the first question and equals questions.size() while the last
     * question is shown.
     */
    private int currentIndex; // 答题的题号
    /**
     * Built once in initAnimation and handed to every HomeworkQuestionFragment. It is cancelled
     * and dropped in onDestroy.
     */
    private SwingAnimation swingAnimation;

    /**
     * Result of the last question. answerCallback holds it here, and handleSendMsg submits it once
     * SendMsgEvent arrives.
     */
    private int pendingResult;
    /**
     * Set only when onPause stopped audio that was playing. This way onResume restarts what the
     * lifecycle paused, but not audio the user paused with a tap.
     */
    private boolean pausedInBackground;  // onPause 时暂停了音频

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        // Without extras, no layout is set and nothing is loaded.
        if (readArguments()) {
            pageName = "module_lesson_details_task_id";
            setContentView(R.layout.activity_homework);
            setStatusBarColor(R.color.transparent);
            bindViews();
            loadHomework();
        }
    }

    /**
     * 读取参数
     */
    private boolean readArguments() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getBundleExtra("data");
            homeworkId = bundle.getString("id");
            courseName = bundle.getString("courseName");
            courseTag = bundle.getString("courseTag");
            return true;
        }
        return false;
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        findClickableView(R.id.iv_back);
        rightSvga = findView(R.id.svga_right);
        audioSvga = findView(R.id.svga_audio);
        progressText = findView(R.id.tv_tip);
        audioIcon = findView(R.id.iv_audio);
        audioLayout = findClickableView(R.id.layout_audio);
        guideLayout = findClickableView(R.id.layout_guide);
    }

    /**
     * 加载试题
     */
    private void loadHomework() {
        // Paired with hideLoading at the top of handleHomework, which runs whether the response is
        // accepted or not.
        showLoading();
        // The questions arrive later through handleHomework, which needs both the player and
        // swingAnimation set up below.
        HomeworkPresenter.getInstance().getWorkList("HomeworkActivity", homeworkId);
        // 准备播放器
        preparePlayer();
        // 加载动画
        initAnimation();
    }

    /**
     * 动画
     */
    private void initAnimation() {
        swingAnimation = new SwingAnimation();
        swingAnimation.setDuration(100);
        swingAnimation.setRepeatCount(1);
        swingAnimation.setInterpolator(new LinearInterpolator());
    }

    /**
     * 准备音频播放器
     */
    private void preparePlayer() {
        // Dropping any previous player first gives each call a new player in the idle state.
        // setDataSource is only allowed in that state, which is why every question calls this
        // before playAudio.
        releasePlayer();
        player = new MediaPlayer();
        // 准备资源完成监听
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback and the voice animation begin only once asynchronous preparation has
                // finished.
                loadSvgaAnimation(audioSvga, "voice.svga");
                player.start();
            }
        });
        // 播放完成监听
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After completion the icon comes back. A later tap on layout_audio calls start()
                // on the completed player, which plays the track again from the beginning.
                audioSvga.stopAnimation();
                audioIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 播放音频
     */
    public void playAudio(String url) {
        try {
            // A null or empty URL leaves the player idle. Any exception from loading the source is
            // only logged, and the player is left as it is.
            if (!TextUtils.isEmpty(url)) {
                player.setDataSource(url);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepareAsync方法使用，缓冲完成后,会通过OnPreparedListener通知
                player.prepareAsync();
            }
        } catch (IOException | IllegalStateException | SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_audio:
                // A live player is toggled between pause and resume. A null player means it was
                // released, so a new one is built and the current item's audio is loaded.
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pause();
                        audioSvga.stopAnimation();
                        audioIcon.setVisibility(View.VISIBLE);
                    } else {
                        player.start();
                        loadSvgaAnimation(audioSvga, "voice.svga");
                        audioIcon.setVisibility(View.GONE);
                    }
                } else {
                    preparePlayer();
                    playAudio(currentItem.getAudioUrl());
                }
                break;
            case R.id.layout_guide:
                // 关闭引导界面，播放当前问题的语音
                guideLayout.setVisibility(View.GONE);
                playAudio(currentItem.getAudioUrl());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause, resuming audio that was paused there. A player with nothing loaded
        // yet must not be started: start() in the idle state puts it in the error state.
        if (player != null && pausedInBackground && !player.isPlaying()) {
            pausedInBackground = false;
            player.start();
            if (audioSvga != null && !audioSvga.isAnimating()) {
                audioSvga.startAnimation();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only audio that is actually playing is paused here, and the flag records that for
        // onResume.
        if (player != null && player.isPlaying()) {
            player.pause();
            pausedInBackground = true;
            if (audioSvga != null) {
                audioSvga.stopAnimation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        AppUtil.fixInputMethodLeak(this);
        // The player and the animations are stopped before super.onDestroy runs.
        releasePlayer();
        if (audioSvga != null) {
            audioSvga.stopAnimation();
        }
        if (swingAnimation != null) {
            swingAnimation.cancel();
            swingAnimation = null;
        }
        super.onDestroy();
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        // player is set to null in finally, even if release() throws. Other code treats player ==
        // null as "no player", so this must always happen.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                player = null;
            }
        }
    }

    /**
     * 监听题目刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHomework(HomeworkRespBean respBean) {
        hideLoading();
        // When checkResponse rejects the response, only the audio icon is hidden. No fragment is
        // added and the progress text stays unset.
        if (checkResponse(respBean)) {
            // With the audio guide on, the overlay is shown and the first question's audio waits
            // for the tap on layout_guide.
            boolean hasGuide = respBean.getData().isAudioGuide();
            // 是否显示引导页
            guideLayout.setVisibility(hasGuide ? View.VISIBLE : View.GONE);
            questions = respBean.getData().getQuestions();
            // A null or empty list leaves the screen without a question fragment.
            if (questions != null && questions.size() > 0) {
                currentItem = questions.get(0);
                // 是否显示音频图标
                audioIcon.setVisibility(!TextUtils.isEmpty(currentItem.getAudioUrl()) ? View.VISIBLE : View.GONE);
                // 播放当前声音
                if (!hasGuide) {
                    playAudio(currentItem.getAudioUrl());
                }
                // The first question is added with no animation. Later ones use replace with slide
                // animations in answerCallback.
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frame_container, HomeworkQuestionFragment.newInstance(answerCallback, currentItem, swingAnimation))
                        .commit();
                // With five questions, the text reads "1/5".
                currentIndex = 1;
                progressText.setText(String.format("%d/%d", currentIndex, questions.size()));
            }
        } else {
            audioIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 提交答案
     */
    private void submitAnswer(int result) {
        // One stateItem is reused, and every field is overwritten on each submission. The course
        // id sent is the homework id.
        stateItem.setCourseId(homeworkId);
        stateItem.setQuestionId(currentItem.getId());
        stateItem.setAnswerType(currentItem.getAnswerType());
        stateItem.setAnswer(currentItem.getAnswer());
        stateItem.setResult(result);
        HomeworkPresenter.getInstance().saveWorkResult(stateItem);
    }

    /**
     * 答案回调
     */
    private ScrollCallback answerCallback = new ScrollCallback() {
        // Called by the question fragment with the answer result. For every question except the
        // last, the result is submitted at once and the next question is loaded. Trace with three
        // questions: answering question 1 sees currentIndex 1 < 3, submits, sets currentIndex to 2
        // and loads questions.get(1). Answering question 3 sees 3 < 3 false, so the result goes to
        // pendingResult and the share screen opens.
        @Override
        public void onPositionChanged(int result) {
            // 提交答案，最后一题的结果留到发送消息后提交
            if (currentIndex < questions.size()) {
                submitAnswer(result);
            } else {
                pendingResult = result;
            }
            if (currentIndex < questions.size()) {
                currentIndex = currentIndex + 1;
                // currentIndex - 1 turns the one-based number into a list index.
                currentItem = questions.get(currentIndex - 1);
                // 是否显示音频icon
                audioIcon.setVisibility(TextUtils.isEmpty(currentItem.getAudioUrl()) ? View.GONE : View.VISIBLE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                HomeworkQuestionFragment fragment = HomeworkQuestionFragment.newInstance(answerCallback, currentItem, swingAnimation);
                //开启一个事务，并获取FragmentTransaction的实例对象
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                //向容器内添加或替换fragment
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.commit();
                // 播放声音：新题目的音频替换上一题的，无论上一题是否已播完
                if (player != null) {
                    // A fresh player is built so the new question's audio replaces the old one.
                    // When the player has already been released, no audio is started.
                    preparePlayer();
                    playAudio(currentItem.getAudioUrl());
                }
                progressText.setText(String.format("%d/%d", currentIndex, questions.size()));
            } else {
                // 发送消息
                HomeworkPresenter.getInstance().onSendWorkMessage(homeworkId);
                // 已经完成
                progressText.setVisibility(View.GONE);
                // 音频和背景都隐藏
                audioLayout.setVisibility(View.GONE);
                // 释放播放器
                releasePlayer();
                // 跳转到分享页面
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Built with the same arguments and report URL as in HomeworkFinishedActivity.
                HomeworkShareFragment fragment = HomeworkShareFragment.newInstance(
                        ReportUrlBuilder.buildReportUrl(homeworkId, courseName, courseTag),
                        homeworkId, courseName);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
                fragmentTransaction.replace(R.id.frame_container, fragment);
                fragmentTransaction.commit();
            }
            // Runs on both branches and stops the result animation that onSettled started.
            rightSvga.stopAnimation();
        }

        @Override
        public void onSettled() {
            rightSvga.startAnimation();
        }
    };

    /**
     * 监听答案提交
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSendMsg(SendMsgEvent event) {
        // currentItem still points at the last question here, because the last answer does not
        // advance it. If no last answer was recorded, pendingResult is still 0.
        submitAnswer(pendingResult);
    }

}
