/*
 * Runs a three-page image guide in a ViewPager, with a row of page dots and a colour-animated
 * background bound to the same pager. The page change listener keeps currentPage, which drives the
 * dots, shows the start button only on the last page (index 2) and gates the fling exit. Tapping
 * the start button, or flinging left on the last page, opens MainActivity and finishes this
 * screen.
 */
package com.cyvozo.braintrain.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.adapter.ViewPagerAdapter;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.uikit.ColorAnimationView;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageView[] dotViews;
    private TextView startButton;
    private int currentPage;
    private GestureDetector gestureDetector;

    @Override
    protected boolean usesEventBus() {
        return false;
    }

    @Override
    protected boolean isImmersionEnabled() {
        return false;
    }

    /**
     * From API 21 on, clears the translucent bar flags, lays content out behind the status and
     * navigation bars and paints both bars transparent. Older devices keep their defaults.
     */
    private void setStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestFeature has to run before any content is set, so it comes ahead of super.onCreate
        // and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.activity_guide);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Only the third page shows the start button; this listener is the only writer of
                // currentPage.
                startButton.setVisibility(currentPage == 2 ? View.VISIBLE : View.GONE);
                updateDots();
            }
        });
        gestureDetector = new GestureDetector(this, new FlingListener());
        // Touches go to the gesture detector so that a fling on the last page can leave the guide.
        viewPager.setOnTouchListener(this);
        ArrayList<View> pages = new ArrayList<>();
        ImageView firstPage = this.createGuideImage(R.drawable.guide_1);
        ImageView secondPage = this.createGuideImage(R.drawable.guide_2);
        ImageView thirdPage = this.createGuideImage(R.drawable.guide_3);
        // On pre-Honeycomb devices, each page gets a solid background using the same three values
        // passed to colorAnimationView below.
        if (!AppUtil.isHoneycombOrLater()) {
            firstPage.setBackgroundColor(-43175);
            secondPage.setBackgroundColor(-6990857);
            thirdPage.setBackgroundColor(-29681);
        }

        pages.add(firstPage);
        pages.add(secondPage);
        pages.add(thirdPage);
        PagerAdapter pagerAdapter = new ViewPagerAdapter<>(pages);
        viewPager.setAdapter(pagerAdapter);
        startButton = findClickableView(R.id.tv_go);
        LinearLayout dotsLayout = findViewById(R.id.tips);
        // One dot per page. The same LayoutParams object, with 7 px margins on each side, is
        // passed to every addView.
        dotViews = new ImageView[pages.size()];

        LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < dotViews.length; ++i) {
            ImageView imageView = new ImageView(this);
            dotViews[i] = imageView;
            dotParams.leftMargin = 7;
            dotParams.rightMargin = 7;
            dotsLayout.addView(imageView, dotParams);
        }

        // Marks the first dot before any page change, since currentPage starts at 0.
        this.updateDots();
        ColorAnimationView colorAnimationView = findViewById(R.id.colorAnimationView);
        // 3 is the page count, followed by one colour value per page.
        colorAnimationView.bindViewPager(viewPager, 3, -43175, -6990857, -29681);
    }

    @NonNull
    private ImageView createGuideImage(int drawableId) {
        ImageView page = new ImageView(this);
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        page.setImageResource(drawableId);
        // 全屏
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    private void updateDots() {
        for (int i = 0; i < dotViews.length; ++i) {
            if (i == currentPage) {
                dotViews[i].setBackgroundResource(R.drawable.guide_img_selected_dot);
            } else {
                dotViews[i].setBackgroundResource(R.drawable.guide_img_dot);
            }
        }

    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Any click routed here leaves the guide; the start button is the only view obtained through
     * findClickableView in this class.
     */
    @Override
    public void onClick(View v) {
        goToMain();
    }

    @Override
    protected void onDestroy() {
        AppUtil.fixInputMethodLeak(this);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * A fling counts only on the last page, when the finger ends more than 20 px left of where it
     * started (300 to 250 gives 50) at a horizontal speed above 10 px/s. Returning false reports
     * the fling as not consumed.
     */
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > 20.0F && Math.abs(velocityX) > 10.0F && currentPage == 2) {
                goToMain();
            }

            return false;
        }
    }
}
