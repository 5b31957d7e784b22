/*
 * Shows one multiple-choice homework question and reacts to the pupil's pick. onCreateView
 * inflates the layout, initViews binds the views and groups them into four parallel arrays indexed
 * 0–3 for options A–D, and lazyLoad fills in the question text, an optional image and the four
 * options as text or images. Option clicks go through onClick to selectOption, which compares the
 * picked index with answerIndex, marks the right and wrong options and starts one of two timers.
 * When a timer ends it asks the ScrollCallback to move on and then drops the callback, and
 * onDestroy cancels both timers.
 */
package com.cyvozo.braintrain.ui.homework;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.animation.SwingAnimation;
import com.cyvozo.braintrain.api.model.RespBean.item.HomeworkItem;
import com.cyvozo.braintrain.glide.GlideUtils;
import com.cyvozo.braintrain.listener.ScrollCallback;

public class HomeworkQuestionFragment extends BaseFragment {

    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when lazyLoad hands it to
     * Glide.
     */
    private Context context;

    @Override
    protected boolean usesEventBus() {
        return false;
    }

    /**
     * The three values go straight into fields rather than into arguments, so they exist only on
     * this instance; a fragment made through the no-argument constructor keeps an empty
     * HomeworkItem, a null callback and a null animation.
     */
    public static HomeworkQuestionFragment newInstance(ScrollCallback callback, HomeworkItem homework, SwingAnimation swingAnimation){
        HomeworkQuestionFragment fragment = new HomeworkQuestionFragment();
        fragment.callback = callback;
        fragment.homework = homework;
        fragment.answerAnimation = swingAnimation;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework, container, false);
        // initViews must run before lazyLoad, which writes into the views it finds; both run on
        // every view creation, so the question is redrawn from homework each time.
        initViews(view);
        lazyLoad();
        return view;
    }

    @Override
    public void initViews(View view) {
        questionText = findView(view, R.id.tv_question);
        questionImage = findView(view, R.id.iv_question);
        questionImageLayout = findView(view, R.id.layout_question_img);
        tvOptionA = findView(view, R.id.tv_option_a);
        tvOptionAContent = findView(view, R.id.tv_option_a_content);
        ivOptionAContent = findView(view, R.id.iv_option_a_content);
        // The four whole-option layouts, whose ids onClick switches on, are looked up with
        // findClickableView rather than findView.
        layoutOptionA = findClickableView(view, R.id.layout_option_a);
        layoutOptionAImg = findView(view, R.id.layout_option_a_img);
        tvOptionB = findView(view, R.id.tv_option_b);
        tvOptionBContent = findView(view, R.id.tv_option_b_content);
        ivOptionBContent = findView(view, R.id.iv_option_b_content);
        layoutOptionB = findClickableView(view, R.id.layout_option_b);
        layoutOptionBImg = findView(view, R.id.layout_option_b_img);
        tvOptionC = findView(view, R.id.tv_option_c);
        tvOptionCContent = findView(view, R.id.tv_option_c_content);
        ivOptionCContent = findView(view, R.id.iv_option_c_content);
        layoutOptionC = findClickableView(view, R.id.layout_option_c);
        layoutOptionCImg = findView(view, R.id.layout_option_c_img);
        tvOptionD = findView(view, R.id.tv_option_d);
        tvOptionDContent = findView(view, R.id.tv_option_d_content);
        ivOptionDContent = findView(view, R.id.iv_option_d_content);
        layoutOptionD = findClickableView(view, R.id.layout_option_d);
        layoutOptionDImg = findView(view, R.id.layout_option_d_img);

        // Each array holds the A, B, C and D view of one kind at index 0, 1, 2 and 3, matching
        // optionLabels and answerIndex, so selectOption can reach any option by its index.
        optionTextViews = new TextView[]{tvOptionA, tvOptionB, tvOptionC, tvOptionD};
        optionContentViews = new TextView[]{tvOptionAContent, tvOptionBContent, tvOptionCContent, tvOptionDContent};
        optionImageLayouts = new LinearLayout[]{layoutOptionAImg, layoutOptionBImg, layoutOptionCImg, layoutOptionDImg};
        optionLayouts = new LinearLayout[]{layoutOptionA, layoutOptionB, layoutOptionC, layoutOptionD};

    }


    @Override
    protected int layoutId() {
        return R.layout.fragment_homework;
    }

    @Override
    public void lazyLoad() {
        // The answer letter becomes an index into the option arrays: answer "C" gives 2, so a
        // click on option C, which calls selectOption(2), counts as right.
        answerIndex = "ABCD".indexOf(homework.getAnswer());
        questionText.setText(homework.getTitle());
        // A picFlag of 0 hides the image area; any other value shows it and loads picUrl.
        if (homework.getPicFlag() == 0) {
            questionImageLayout.setVisibility(View.GONE);
        } else {
            questionImageLayout.setVisibility(View.VISIBLE);
            questionImageLayout.setBackgroundResource(R.color.white);
            final String url = homework.getPicUrl();
            // Any URL with ".gif" anywhere in it goes through Glide directly, so the animation can
            // get a loop count; the second argument of GlideDrawableImageViewTarget is the maximum
            // loop count, so the GIF plays once. All other URLs use GlideUtils.
            if (url.contains(".gif")){
                // Both listener methods return false, so Glide goes on with its normal handling
                // and puts the loaded image or the error into the target itself.
                Glide.with(context).load(url).listener(new RequestListener() {

                    @Override
                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                        return handleException(e, (String)model, target, isFirstResource);
                    }

                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return handleResourceReady((GlideDrawable)resource, (String)model, target, isFromMemoryCache, isFirstResource);
                    }

                    public boolean handleException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    public boolean handleResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                }).into(new GlideDrawableImageViewTarget(questionImage,1));
            } else {
                GlideUtils.loadImgFromUrl(context, url, questionImage);
            }

        }
        // answer type 2: options are images
        if (homework.getAnswerType() == 2) {
            // In image mode each option gets a white background, its text view is hidden and its
            // image view is shown and loaded from the option value, which is used as an image URL.
            layoutOptionA.setBackgroundResource(R.color.white);
            tvOptionAContent.setVisibility(View.GONE);
            ivOptionAContent.setVisibility(View.VISIBLE);
            GlideUtils.loadImgFromUrl(context, homework.getOptionA(), ivOptionAContent);
            layoutOptionB.setBackgroundResource(R.color.white);
            tvOptionBContent.setVisibility(View.GONE);
            ivOptionBContent.setVisibility(View.VISIBLE);
            GlideUtils.loadImgFromUrl(context, homework.getOptionB(), ivOptionBContent);
            layoutOptionC.setBackgroundResource(R.color.white);
            tvOptionCContent.setVisibility(View.GONE);
            ivOptionCContent.setVisibility(View.VISIBLE);
            GlideUtils.loadImgFromUrl(context, homework.getOptionC(), ivOptionCContent);
            layoutOptionD.setBackgroundResource(R.color.white);
            tvOptionDContent.setVisibility(View.GONE);
            ivOptionDContent.setVisibility(View.VISIBLE);
            GlideUtils.loadImgFromUrl(context, homework.getOptionD(), ivOptionDContent);
        } else {
            // Any answer type other than 2 shows the option values as text and hides the image
            // blocks.
            tvOptionAContent.setText(homework.getOptionA());
            tvOptionAContent.setVisibility(View.VISIBLE);
            layoutOptionAImg.setVisibility(View.GONE);

            tvOptionBContent.setText(homework.getOptionB());
            tvOptionBContent.setVisibility(View.VISIBLE);
            layoutOptionBImg.setVisibility(View.GONE);

            tvOptionCContent.setText(homework.getOptionC());
            tvOptionCContent.setVisibility(View.VISIBLE);
            layoutOptionCImg.setVisibility(View.GONE);

            tvOptionDContent.setText(homework.getOptionD());
            tvOptionDContent.setVisibility(View.VISIBLE);
            layoutOptionDImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Once the right option is picked, answered stays true, so later clicks do nothing; a
        // wrong pick leaves it false, so the pupil can try again.
        if (!answered) {
            switch (v.getId()) {
                case R.id.layout_option_a:
                    selectOption(0);
                    break;
                case R.id.layout_option_b:
                    selectOption(1);
                    break;
                case R.id.layout_option_c:
                    selectOption(2);
                    break;
                case R.id.layout_option_d:
                    selectOption(3);
                    break;
            }
        }
    }

    /**
     * Every branch first resets all four options (letter label back, neutral background), so that
     * marks from an earlier wrong pick are cleared. It then paints the new state: image options
     * mark their image block, and text options mark their whole row.
     */
    private void selectOption(int index) {
        if (index == answerIndex) {
            if (homework.getAnswerType() == 2) {
                for (int i = 0; i < optionTextViews.length; i++) {
                    optionTextViews[i].setText(optionLabels[i]);
                    optionTextViews[i].setBackgroundResource(R.color.white);
                    optionImageLayouts[i].setBackgroundResource(R.color.white);
                }
                // The right option's label loses its letter and shows a tick image in its place.
                optionTextViews[answerIndex].setText("");
                optionTextViews[answerIndex].setBackgroundResource(R.drawable.icon_right_green);
                optionImageLayouts[answerIndex].setBackgroundResource(R.drawable.layout_homework_right_img_bg);
            } else {
                for (int i = 0; i < optionTextViews.length; i++) {
                    optionTextViews[i].setText(optionLabels[i]);
                    optionTextViews[i].setBackground(null);
                    optionLayouts[i].setBackgroundResource(R.drawable.layout_homework_text_bg);
                }
                optionTextViews[answerIndex].setText("");
                optionTextViews[answerIndex].setBackgroundResource(R.drawable.icon_right_white);
                // The text colour is not set back anywhere, which holds because after a right pick
                // no further selection runs.
                optionContentViews[answerIndex].setTextColor(getResources().getColor(R.color.white));
                optionLayouts[answerIndex].setBackgroundResource(R.drawable.layout_homework_right_bg);
            }

            // Setting answered and cancelling a running wrong-answer timer leaves the one-second
            // timer alone to report, even right after a wrong pick.
            answered = true;
            wrongAnswerTimer.cancel();
            correctAnswerTimer.start();
            // onSettled is called only for a right pick; a wrong pick reports nothing until its
            // timer ends.
            if (callback != null) {
                callback.onSettled();
            }
        } else {
            if (homework.getAnswerType() == 2) {
                for (int i = 0; i < optionTextViews.length; i++) {
                    optionTextViews[i].setText(optionLabels[i]);
                    optionTextViews[i].setBackgroundResource(R.color.white);
                    optionImageLayouts[i].setBackgroundResource(R.color.white);
                }
                optionImageLayouts[index].setBackgroundResource(R.drawable.layout_homework_err_img_bg);
                // Kept so onDestroy can stop its swing animation.
                wrongOptionLayout = optionImageLayouts[index];
                wrongOptionLayout.startAnimation(answerAnimation);
                // The right option is marked too after a wrong pick, so both marks are visible at
                // once.
                optionImageLayouts[answerIndex].setBackgroundResource(R.drawable.layout_homework_right_img_bg);
            } else {
                for (int i = 0; i < optionTextViews.length; i++) {
                    optionTextViews[i].setText(optionLabels[i]);
                    optionTextViews[i].setBackground(null);
                    optionLayouts[i].setBackgroundResource(R.drawable.layout_homework_text_bg);
                }
                optionLayouts[index].setBackgroundResource(R.drawable.layout_homework_err_bg);
                wrongOptionLayout = optionLayouts[index];
                wrongOptionLayout.startAnimation(answerAnimation);
                // Text mode marks the right row with a different background from the one used when
                // that row itself is picked.
                optionLayouts[answerIndex].setBackgroundResource(R.drawable.layout_homework_right_bg_sub);
            }
            // The wrong mark goes on after the reset above, which would clear it.
            optionTextViews[index].setText("");
            optionTextViews[index].setBackgroundResource(R.drawable.icon_wrong);
            correctAnswerTimer.cancel();
            // Example: a wrong pick starts the three-second timer; a right pick within that time
            // cancels it, and position 1 is reported after one second instead of position 0.
            wrongAnswerTimer.start();
        }
    }


    private ScrollCallback callback;

    private HomeworkItem homework = new HomeworkItem();
    /**
     * Restored on every reset in selectOption, in the same A–D order as the view arrays.
     */
    String[] optionLabels = new String[]{"A", "B", "C", "D"};
    private boolean answered = false;
    private int answerIndex;

    private TextView questionText;
    private ImageView questionImage;
    private LinearLayout questionImageLayout;

    private TextView tvOptionA;
    private TextView tvOptionAContent;
    private ImageView ivOptionAContent;
    private LinearLayout layoutOptionA;
    private LinearLayout layoutOptionAImg;

    private TextView tvOptionB;
    private TextView tvOptionBContent;
    private ImageView ivOptionBContent;
    private LinearLayout layoutOptionB;
    private LinearLayout layoutOptionBImg;

    private TextView tvOptionC;
    private TextView tvOptionCContent;
    private ImageView ivOptionCContent;
    private LinearLayout layoutOptionC;
    private LinearLayout layoutOptionCImg;

    private TextView tvOptionD;
    private TextView tvOptionDContent;
    private ImageView ivOptionDContent;
    private LinearLayout layoutOptionD;
    private LinearLayout layoutOptionDImg;

    TextView[] optionTextViews;
    TextView[] optionContentViews;
    LinearLayout[] optionImageLayouts;
    LinearLayout[] optionLayouts;

    private SwingAnimation answerAnimation;
    private LinearLayout wrongOptionLayout;
    /**
     * Three-second timer started by a wrong pick. It does nothing per tick; on finish it reports
     * position 0 and then clears callback, so once either timer has reported, neither can report
     * again.
     */
    private CountDownTimer wrongAnswerTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (callback != null) {
                callback.onPositionChanged(0);
                callback = null;
            }
        }
    };
    /**
     * One-second timer started by a right pick; it reports position 1 in the same way.
     */
    private CountDownTimer correctAnswerTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (callback != null) {
                callback.onPositionChanged(1);
                callback = null;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three steps run only while getActivity() is not null. Cancelling the timers keeps
        // their onFinish from calling the callback after the fragment is gone, and the swing
        // animation on the last wrong option is stopped.
        if (getActivity() != null) {
            if (null != correctAnswerTimer) {
                correctAnswerTimer.cancel();
            }

            if (null != wrongAnswerTimer) {
                wrongAnswerTimer.cancel();
            }

            if (null != wrongOptionLayout) {
                wrongOptionLayout.clearAnimation();
            }
        }

    }
}
