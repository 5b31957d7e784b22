/*
 * Shows course levels as swipeable tabs, with one CourseTabFragment per level titled by that
 * level's age-range name. Each resume while the hint is visible requests the level list with this
 * fragment's tag. The EventBus handler filters the reply through checkResponse, refreshes the
 * titles, builds or updates the tab pages, and switches the state layout to empty or success. A
 * retry shows the loading state and requests again.
 */
package com.cyvozo.braintrain.ui.homework;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.adapter.FragmentTabAdapter;
import com.cyvozo.braintrain.api.model.RespBean.CourseLevelRespBean;
import com.cyvozo.braintrain.api.presenter.CoursePresenter;
import com.cyvozo.braintrain.listener.PageChangeListener;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.netlib.utils.HttpUtil;
import com.cyvozo.uikit.loadstate.callback.EmptyStateCallback;
import com.cyvozo.uikit.loadstate.callback.LoadingStateCallback;
import com.cyvozo.uikit.tab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseFragment extends BaseFragment {
    private List<CourseLevelRespBean.DataBean> levelList;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<CourseTabFragment> tabFragments;
    /**
     * This list is shared with FragmentTabAdapter and refilled in place by updateTabTitles, so the
     * adapter reads the current titles without being rebuilt.
     */
    private List<String> tabTitles = new ArrayList<>();
    protected ImageView fabButton;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected boolean useStateLayout() {
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_course;
    }

    @Override
    public void initViews(View v) {
        fabButton = findClickableView(v, R.id.fab);
        tabLayout = findView(v, R.id.course_tab);
        viewPager = findView(v, R.id.course_vp);
    }

    @Override
    public void lazyLoad() {
        // lazyLoad fetches nothing; requests go out from onResume and onRetry.
        pageName = "module";
        viewPager.addOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // immersionBar is already set by the time a page is selected, because tryLoad
                // calls initImmersionBar right after lazyLoad while the page is visible.
                immersionBar.statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f).init();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This fires on every resume while the hint is visible, so returning to this page reloads
        // the levels.
        if(getUserVisibleHint())
            CoursePresenter.getInstance().postCourseLevelListByAge(tag, null);
    }

    private void setupPages(int size) {
        // The tab set is built on the first call with levels, and again, keeping the tabs it has,
        // when a call has more levels. Other calls only push new module lists into the existing
        // tabs by index.
        if(tabFragments ==null || tabFragments.size() < size){
            // Example: tabs exist for 3 levels and 4 arrive. The first 3 fragments are reused, one
            // new one is created, and a new adapter replaces the old. If 2 arrive instead, the
            // else branch updates tabs 0 and 1, and tab 2 keeps its old modules.
            ArrayList<CourseTabFragment> built = tabFragments;
            tabFragments=new ArrayList<>();
            for(int i=0;i<size;i++){
                CourseTabFragment f = built != null && i < built.size() ? built.get(i) : CourseTabFragment.newInstance();
                f.setData(levelList.get(i).getModuleDTOList(), i);
                tabFragments.add(f);
            }

            if(tabFragments.size()>0){
                // A limit equal to the tab count makes the ViewPager retain every tab instead of
                // destroying far ones while the user swipes.
                viewPager.setOffscreenPageLimit(tabFragments.size());

                viewPager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(),
                        tabFragments, tabTitles));
                tabLayout.setViewPager(viewPager);
            }
        }else{
            for(int i=0;i<size;i++){
                tabFragments.get(i).setData(levelList.get(i).getModuleDTOList(), i);
            }
        }
    }

    private void updateTabTitles() {
        // With an empty list the old titles are left in place; only the tab strip is hidden.
        if (levelList==null || levelList.size() == 0) {
            tabLayout.setVisibility(View.GONE);
        }

        else {
            tabLayout.setVisibility(View.VISIBLE);
            tabTitles.clear();
            for (CourseLevelRespBean.DataBean dataBean : levelList)
                tabTitles.add(dataBean.getAgeRangeName());
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.setFitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.fab:
                // The current tab index becomes the query value; for example, the second tab gives
                // "introduction?type=1" after the H5 host.
                String url = HttpUtil.getH5Host() + "introduction?type=" + tabLayout.getCurrentTab();
                NavigationUtil.startWebViewActivity(activity, url);
                break;

            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCourseList(CourseLevelRespBean resp) {
        if (checkResponse(resp)) {
            levelList = resp.getData();
            // A null data list counts as zero levels, which leads to the empty state below.
            int size = levelList == null ? 0 : levelList.size();

            // Titles are refreshed before setupPages so that a newly built adapter receives this
            // response's titles.
            updateTabTitles();
            setupPages(size);

            if (stateLayout != null) {
                if (size == 0)
                    stateLayout.showState(EmptyStateCallback.class);
                else
                    stateLayout.showSuccess();
            }
        }
    }

    @Override
    protected void onRetry(View v) {
        super.onRetry(v);
        if(stateLayout != null)
            stateLayout.showState(LoadingStateCallback.class);
        // The same tag is sent so the reply passes checkResponse's tag match.
        CoursePresenter.getInstance().postCourseLevelListByAge(tag, null);
    }
}
