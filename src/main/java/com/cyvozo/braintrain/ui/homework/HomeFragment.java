/*
 * Builds the home page: a banner carousel, an intro video card, the user's name and avatar, and a
 * current-course card. lazyLoad and pull-to-refresh request the home data. Each resume refreshes
 * the user info, restarts the carousel and, when the user is logged in and the page is visible,
 * requests the current course. Replies arrive as EventBus events on the main thread, pass
 * checkResponse's tag filter and then fill the views. The course reply also fills the args bundle
 * used when the user taps the course card.
 */
package com.cyvozo.braintrain.ui.homework;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.event.UserInfoEvent;
import com.cyvozo.braintrain.api.model.RespBean.CurCourseInfoRespBean;
import com.cyvozo.braintrain.api.model.RespBean.HomePageRespBean;
import com.cyvozo.braintrain.api.presenter.CoursePresenter;
import com.cyvozo.braintrain.api.presenter.HomePagePresenter;
import com.cyvozo.braintrain.glide.GlideUtils;
import com.cyvozo.braintrain.ui.activity.CourseActivity;
import com.cyvozo.braintrain.ui.activity.VideoActivity;
import com.cyvozo.braintrain.ui.view.flashview.BannerModel;
import com.cyvozo.braintrain.ui.view.flashview.FlashView;
import com.cyvozo.braintrain.util.UserSession;
import com.cyvozo.braintrain.util2.AnalyticsUtil;
import com.cyvozo.braintrain.util2.DensityUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.uikit.CircleImageView;
import com.cyvozo.uikit.shadow.ShadowHelper;
import com.cyvozo.uikit.shadow.config.ShadowConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    private FlashView flashView;
    private TextView videoTitleText, nameText, courseNameText;
    private ImageView videoImage;
    private CircleImageView avatarImage, courseTabImage;
    private RelativeLayout courseTitleLayout;
    private SmartRefreshLayout refreshLayout;

    private List<BannerModel> banners;
    private String videoUrl;
    /**
     * One bundle serves both launches: course keys set by setCurrentCourse and video keys added on
     * a video tap stay in it, so once both have been filled each activity receives both sets.
     */
    private Bundle args = new Bundle();

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews(View v) {
        flashView = findView(v, R.id.flashView);
        videoTitleText = findView(v, R.id.tv_home_video_title);
        nameText = findView(v, R.id.tv_name);
        videoImage = findView(v, R.id.iv_home_video);
        avatarImage = findView(v, R.id.iv_avatar);

        courseTitleLayout = findClickableView(v, R.id.course_title);
        courseTabImage = findView(v, R.id.civ_course_tab);
        courseNameText = findView(v, R.id.tv_course_name);

        findClickableView(v, R.id.rl_title);
        findClickableView(v, R.id.fl_video);

        refreshLayout = findView(v, R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh reuses lazyLoad to request the home data again; handleData ends the
                // refresh spinner.
                lazyLoad();
            }
        });
    }

    @Override
    public void lazyLoad() {
        pageName = "home";
        HomePagePresenter.getInstance().getHomePageData(tag);
        // The banner list is replaced with a new empty one, and setBanners refills it when the
        // reply arrives.
        banners=new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // User info is redrawn on every resume, so changes made on other screens appear when the
        // user returns.
        updateUserInfo();
        flashView.startAutoPlay();
        // The course card is requested only for a logged-out-free, visible page; for logged-out
        // users updateUserInfo hides it instead.
        if(UserSession.getInstance().isLoggedIn() && getUserVisibleHint())
            CoursePresenter.getInstance().getCurCourseInfo(tag);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hide/show transaction does not trigger onResume, so user info is redrawn here as well
        // when the page is shown again.
        if (!hidden) {
            updateUserInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        flashView.stopAutoPlay();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.course_title:
                AnalyticsUtil.trackEvent(activity, "home_class_progress_click");
                NavigationUtil.startActivity(activity, CourseActivity.class, args, false);
                break;
            case R.id.fl_video:
                // Until a video URL has arrived, the tap does nothing, not even the analytics
                // event.
                if (!TextUtils.isEmpty(videoUrl)) {
                    AnalyticsUtil.trackEvent(activity, "home_video_click");
                    args.putString("videoUrl", videoUrl);
                    args.putString("jumpFromTag", "HomeFragment");
                    NavigationUtil.startActivity(activity, VideoActivity.class, args, false);
                }
                break;
            case R.id.rl_title:
                // This only prompts for login; a tap from a logged-in user has no effect.
                redirectIfNotLogin();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.setFitsSystemWindows(true).statusBarColor(R.color.white).init();
    }

    private void updateUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            String name = UserSession.getInstance().getUserInfo().getName();
            // An empty name falls back to a fixed placeholder text.
            nameText.setText(TextUtils.isEmpty(name) ? "宝宝昵称" : name);
            String headImg = UserSession.getInstance().getUserInfo().getAvatar();
            if(TextUtils.isEmpty(headImg))
                avatarImage.setImageResource(R.drawable.home_img_zxm);
            else
                GlideUtils.loadImgByTargetFromUrl(activity, headImg, avatarImage, R.drawable.home_img_zxm);
        } else {
            nameText.setText(getString(R.string.unlogin));
            avatarImage.setImageResource(R.drawable.home_img_unlogin);
            // A new, unfilled response goes through setCurrentCourse so that the course card is
            // hidden when its data is null or empty.
            setCurrentCourse(new CurCourseInfoRespBean());
        }
    }

    private void setBanners(HomePageRespBean resp) {
        List<HomePageRespBean.DataBean.BannerConfigBean> configBeans = resp.getData().getBannerConfig();
        if(banners == null)
            banners = new ArrayList<>();
        banners.clear();
        // getBannerConfig must not return null, or this loop throws. The list was cleared first so
        // that old banners don't remain.
        for (HomePageRespBean.DataBean.BannerConfigBean configBean : configBeans) {
            banners.add(new BannerModel(configBean.getFileUrl(), configBean.getJumpUrl()));
        }
        flashView.setPages(banners);
        flashView.startAutoPlay();
    }

    private void setCurrentCourse(CurCourseInfoRespBean resp) {
        List<CurCourseInfoRespBean.DataBean> data = resp.getData();
        // Only the first entry is shown. Its ids are stored under the same keys CourseTabFragment
        // passes to CourseActivity.
        if (data != null && data.size() > 0) {
            courseTitleLayout.setVisibility(View.VISIBLE);

            ShadowConfig shadowConfig= new ShadowConfig()
                    .setBackgroundColor(getResources().getColor(R.color.white))
                    .setShadowColor(getResources().getColor(R.color.white_f1f1f6))
                    .setCornerRadius((int)getResources().getDimension(R.dimen.dp_34))
                    .setShadowRadius(DensityUtil.dpToPx(2.0));
            ShadowHelper.apply(courseTitleLayout, shadowConfig);

            CurCourseInfoRespBean.DataBean bean = data.get(0);
            GlideUtils.loadImgFromUrl(activity, bean.getIcon(), courseTabImage);
            courseNameText.setText(bean.getName());

            args.putString("cId", bean.getOutlineId());
            args.putString("muduleId", bean.getModuleId());
            args.putString("sort", bean.getLvl());
            args.putString("ageRange", bean.getAgeRange());
        } else
            courseTitleLayout.setVisibility(View.GONE);
    }

    private void setVideo(HomePageRespBean resp) {
        List<HomePageRespBean.DataBean.VideoconfigBean> videoconfigBeans = resp.getData().getVideoconfig();
        // With no video entries, the previous videoUrl, image and title stay as they were.
        if (videoconfigBeans != null && videoconfigBeans.size() > 0) {
            videoUrl = videoconfigBeans.get(0).getJumpUrl();
            GlideUtils.loadImgFromUrlNoCrop(activity, videoconfigBeans.get(0).getFileUrl(),
                    R.drawable.icon_placeholder, videoImage);
            String desc = videoconfigBeans.get(0).getDescription();
            videoTitleText.setText(TextUtils.isEmpty(desc) ? "" : desc);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshUserInfo(UserInfoEvent event) {
        if (event.isRefreshUserInfo()) {
            updateUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleData(HomePageRespBean resp) {
        if (checkResponse(resp)) {
            setBanners(resp);
            setVideo(resp);
        }
        // This runs whatever checkResponse returns, so the spinner also stops on errors and on
        // replies tagged for other pages.
        refreshLayout.finishRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCurCourseInfo(CurCourseInfoRespBean resp) {
        // A reply that fails checkResponse leaves the current course card unchanged.
        if (checkResponse(resp))
            setCurrentCourse(resp);
    }
}
