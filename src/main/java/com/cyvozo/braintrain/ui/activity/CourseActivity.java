/*
 * Shows the lessons of one course module as a horizontally scrolling path. Two background strips
 * (trees and sky) scroll in parallax behind it, and a slide-in drawer lists the modules. The
 * module list, course id, module id, sort and age range come from the intent bundle; if no module
 * list is passed, it is requested by age and filled in by handleDrawerList. On resume, and
 * whenever an unlocked module is picked in the drawer, the module's lessons are requested and
 * arrive in handleCourseList, which counts the unlocked lessons and scrolls toward the last one.
 * The scroll listener then plays the SVGA highlight on that lesson once scrolling stops.
 */
package com.cyvozo.braintrain.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.opensource.svgaplayer.SVGAImageView;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.adapter.CourseBgAdapter;
import com.cyvozo.braintrain.adapter.CourseContentAdapter;
import com.cyvozo.braintrain.adapter.CourseDrawerAdapter;
import com.cyvozo.braintrain.api.model.RespBean.CourseLevelRespBean;
import com.cyvozo.braintrain.api.model.RespBean.CourseProductRespBean;
import com.cyvozo.braintrain.api.model.RespBean.item.ModuleDTOListBean;
import com.cyvozo.braintrain.api.presenter.CoursePresenter;
import com.cyvozo.braintrain.listener.RecyclerScrollListener;
import com.cyvozo.braintrain.util2.AnimationUtil;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.DensityUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;
import com.cyvozo.braintrain.util2.ResourceUtil;
import com.cyvozo.braintrain.dialog.CustomLayoutDialog;
import com.cyvozo.braintrain.ui.view.ScrollSpeedLinearLayoutManger;
import com.cyvozo.utillib.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private ImageView grassBg;
    private RecyclerView skyScroll, treeScroll, courseList, rightList;
    private CourseContentAdapter courseAdapter;
    private CourseDrawerAdapter moduleAdapter;
    // 渲染上课模块列表
    private ArrayList<ModuleDTOListBean> moduleList;
    // 课次
    private List<CourseProductRespBean.DataBean.CourseDTOSBean> courseList2 = new ArrayList<>();
    private ScrollSpeedLinearLayoutManger layoutManager;
    /**
     * Index into moduleList of the highlighted module, set from the intent's position extra or by
     * selectModuleById.
     */
    private int position;
    private LinearLayout drawerView;
    private ImageView arrowView;
    private TextView rightCourseName, courseNum;
    private View touchView;
    /**
     * Only toggleDrawer writes this; the title tap reads it to decide whether to open or close.
     */
    private boolean drawerOpen = false;
    /**
     * Kept so a second purchase prompt is not built while one is visible, and so
     * showComingSoonDialog can dismiss it.
     */
    private CustomLayoutDialog toBuyDialog;
    //前程传参
    private Bundle extraBundle;
    /**
     * These start empty and are overwritten by readIntentArgs with the bundle values, which may be
     * null. An ageRange of "2" picks the 3-6 artwork; any other value, null included, picks the
     * 6-9 artwork.
     */
    private String courseId = "", moduleId = "", sort = "", ageRange;
    private boolean isPad = false;


    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        // Must be known before initView, because setupLists chooses tablet or phone sky images
        // from it.
        isPad = AppUtil.isTablet(getApplicationContext());
        initView();
        initData();
        setStatusBarColor(R.color.transparent);
    }

    public void initView() {
        findClickableView(R.id.iv_close);
        grassBg = findView(R.id.iv_bg_grass);
        touchView = findClickableView(R.id.v_touch);
        rightCourseName = findClickableView(R.id.tv_right_courseName);
        courseList = findView(R.id.rcl_course);
        rightList = findView(R.id.rcl_right);
        courseNum = findView(R.id.tv_course_num);
        arrowView = findView(R.id.iv_arrow);
        treeScroll = findView(R.id.scrollImage);
        skyScroll = findView(R.id.scrollImageSky);
        drawerView = findView(R.id.drawerView);
        drawerView.setVisibility(View.VISIBLE);

        // setupLists reads the intent first, so ageRange is set before it is handed to
        // CourseContentAdapter below. It also installs the layout manager that the scroll listener
        // and scrollToItem read.
        setupLists();
        courseList.setHasFixedSize(true);
        courseList.addOnScrollListener(scrollListener);
        // The adapter starts on the empty courseList2 and only receives lessons later, through
        // setNewData in handleCourseList.
        courseList.setAdapter(courseAdapter = new CourseContentAdapter(courseList2, ageRange));
        courseAdapter.setOnItemClickListener(this);
        // 刚开始为隐藏状态
        toggleDrawer(false);

    }

    // 各层的滚动的列表数据加载
    private void setupLists() {
        // firstly  read intent data
        readIntentArgs();

        // Course Module  Section
        layoutManager = new ScrollSpeedLinearLayoutManger(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        courseList.setLayoutManager(layoutManager);
        rightList.setLayoutManager(new LinearLayoutManager(this));

        // Tree  Section
        treeScroll.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Tree images use the 3-6 array when ageRange is "2" and the 6-9 array otherwise; only the
        // sky layer has separate tablet arrays.
        treeScroll.setAdapter(new CourseBgAdapter(ResourceUtil.getResourceIds(this, "2".equals(ageRange) ? R.array.tree_bg_3_6 : R.array.tree_bg_6_9)));

        // Sky Section
        skyScroll.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int skyData;
        if (isPad) {
            skyData = "2".equals(ageRange) ? R.array.sky_bg_3_6_pad : R.array.sky_bg_6_9_pad;
        } else {
            skyData = "2".equals(ageRange) ? R.array.sky_bg_3_6 : R.array.sky_bg_6_9;
        }
        skyScroll.setAdapter(new CourseBgAdapter(ResourceUtil.getResourceIds(this, skyData)));

        //Grass Section
        grassBg.setBackgroundResource("2".equals(ageRange) ? R.drawable.img_grass : R.drawable.img_ground);

    }

    /**
     * Builds a 56dp centred grey title and installs it as the drawer list header. It is called
     * after each new CourseDrawerAdapter because the header is set on that adapter instance.
     */
    private void addTitleHeader() {
        TextView headView = new TextView(this);
        headView.setHeight(DensityUtil.dpToPx(56.0));
        headView.setText(getString(R.string.course_sys));
        headView.setTextSize(18);
        headView.setGravity(Gravity.CENTER);
        headView.setTextColor(getResources().getColor(R.color.gray_999));
        moduleAdapter.setHeaderView(headView);
    }

    /**
     * All page arguments come from the "data" bundle: the module list is under "courseTitles", and
     * the module id is under "muduleId", the same key onItemClick writes for
     * CourseContentActivity.
     */
    private void readIntentArgs() {
        extraBundle = getIntent().getBundleExtra("data");
        courseId = extraBundle.getString("cId");
        moduleId = extraBundle.getString("muduleId");
        sort = extraBundle.getString("sort");
        ageRange = extraBundle.getString("ageRange");
        moduleList = extraBundle.getParcelableArrayList("courseTitles");

    }

    /**
     * With a passed module list, the module at the intent's position is checked and shown as the
     * drawer title at once. Without one, the list is requested by age range and the drawer is
     * filled later in handleDrawerList. Bundle.getInt gives 0 when position is absent.
     */
    public void initData() {
        pageName = "module_lesson_id";
        if (moduleList != null && moduleList.size() > 0) {
            position = extraBundle.getInt("position");
            moduleList.get(position).setChecked(true);
            rightCourseName.setText(moduleList.get(position).getModuleName());
            rightList.setAdapter(moduleAdapter = new CourseDrawerAdapter(moduleList));
            // add header
            addTitleHeader();
            moduleAdapter.setOnItemClickListener(this);
        } else {
            CoursePresenter.getInstance().postCourseLevelListByAge(className, ageRange);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so lesson lock states are fetched again when the user comes back
        // from a lesson page. TextUtils.isEmpty also treats null bundle values as empty.
        if (!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(moduleId) && !TextUtils.isEmpty(sort)) {
            loadCourseDetails(courseId, moduleId, sort);
        }
    }

    /**
     * The ids are stored before the request so that later onResume calls reload the same module,
     * including one picked in the drawer.
     */
    private void loadCourseDetails(String courseId, String moduleId, String sort) {
        this.courseId = courseId;
        this.moduleId = moduleId;
        this.sort = sort;
        CoursePresenter.getInstance().postCourseDetails(className, courseId, moduleId, sort);

    }

    /**
     * Lesson-list clicks are told apart by adapter type; any other adapter reaching here is the
     * drawer.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter instanceof CourseContentAdapter) {
            if (null != courseList2 && courseList2.size() > 0) {
                // An unlocked lesson opens CourseContentActivity with the course and module ids
                // plus the lesson bean. It then scrolls so the item before the tapped one is in
                // view.
                if (!courseList2.get(position).isLock()) {
                    // 跳转课程   两个字段
                    Bundle args = new Bundle();
                    args.putString("cId", courseId);
                    args.putString("muduleId", moduleId);
                    NavigationUtil.startActivity(this, CourseContentActivity.class, args, courseList2.get(position), true);
                    scrollToItem(position);
                } else {
                    // State 3 shows the hint_unlock_pre message; any lock state other than 1, 2 or
                    // 3 does nothing.
                    int lockType = courseList2.get(position).getLockState();
                    if (lockType == 1) {
                    /*如果未解锁是1表示没解锁不能点
                     2:该lessson没到上线时间*/
                        AppUtil.showToast(getString(R.string.hint_tobuy));
                    } else if (lockType == 2) {
                        showComingSoonDialog(courseList2.get(position).getShelfTime());
                    } else if (lockType == 3) {
                        AppUtil.showToast(getString(R.string.hint_unlock_pre));
                    }
                }
            }
        } else {
            // 点击抽屉后，抽屉关闭
            toggleDrawer(false);
            // The drawer closes before the module is checked, so picking a locked module also
            // closes it and only shows a toast.
            ModuleDTOListBean listBean = moduleList.get(position);
            if (listBean != null) {
                if (!listBean.isLock()) {
                    rightCourseName.setText(listBean.getModuleName());
                    moduleAdapter.selectItem(position);
                    loadCourseDetails(listBean.getCId(), listBean.getId(), listBean.getSort());
                } else {
                    AppUtil.showToast(getString(R.string.course_isbuilding));
                }

            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // iv_close finishes the page, the title toggles the drawer, and the touch view shown
        // behind the open drawer closes it.
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_right_courseName:
                toggleDrawer(!drawerOpen);
                break;
            case R.id.v_touch:
                toggleDrawer(false);
                break;
        }

    }

    /**
     * When closed, the drawer is shifted right by dp_170 from its resting place. Opening slides it
     * back to 0, turns the arrow 180 degrees and shows the touch view that catches outside taps.
     */
    private void toggleDrawer(boolean open) {
        float translateLength = getResources().getDimension(R.dimen.dp_170);
        if (open) {
            AnimationUtil.animateTranslationX(drawerView, translateLength, 0);
            AnimationUtil.animateRotation(arrowView, 0, 180);
            touchView.setVisibility(View.VISIBLE);
        } else {
            AnimationUtil.animateTranslationX(drawerView, 0, translateLength);
            AnimationUtil.animateRotation(arrowView, 180, 0);
            touchView.setVisibility(View.GONE);
        }
        drawerOpen = open;

    }

    /**
     * Only the selected lesson animates. If it is inside the visible range, both SVGA layers start
     * unless they are already running; otherwise both stop. Nothing happens when no lesson is
     * selected (-1) or its views are not bound.
     */
    private void playSvgAnimations() {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        int selectedPosition = courseAdapter.getSelectedPosition();
        if (selectedPosition == -1) return;
        SVGAImageView bgView = (SVGAImageView) courseAdapter.getViewByPosition(courseList, selectedPosition, R.id.svga_item);
        SVGAImageView handView = (SVGAImageView) courseAdapter.getViewByPosition(courseList, selectedPosition, R.id.svga_item_hand);
        if (null == bgView || handView == null) return;
        if ((selectedPosition >= firstPosition && selectedPosition <= lastPosition)) {
            if (!bgView.isAnimating()) {
                loadSvgaAnimation(bgView, "course_bg.svga");
            }
            if (!handView.isAnimating()) {
                loadSvgaAnimation(handView, "hand.svga");
            }
        } else {
            bgView.stopAnimation();
            handView.stopAnimation();
        }

    }

    /**
     * Once scrolling settles, the selected lesson's animation is started or stopped. While
     * scrolling, the backgrounds follow at slower rates to give the parallax effect.
     */
    private RecyclerScrollListener scrollListener = new RecyclerScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                playSvgAnimations();
            }
        }

        @Override
        public void onScrolled(  @NonNull RecyclerView recyclerView, int dx, int dy) {
            // dx is scaled and truncated: a dx of 100 moves the trees 50 px and the sky 30 px,
            // while a dx of 3 moves the trees 1 px and the sky 0.
            treeScroll.scrollBy((int) (dx * 0.5), 0);
            skyScroll.scrollBy((int) (dx * 0.3), 0);
        }
    };

    /**
     * Targets the item before index: index 3 gives position 2, and index 0 or 1 gives 0. If the
     * target is already visible, the animation plays at once; otherwise a smooth scroll starts and
     * the listener plays the animation when the list goes idle. The 200 ms delay lets the list lay
     * out new data before visible positions are read.
     */
    private void scrollToItem(final int index) {
        if (layoutManager != null && courseList != null) {
            courseList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 当前最后可见item
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();
                    int target = 0;
                    if (index - 1 >= 0) target = index - 1;
                    if (target <= lastVisible && target >= firstVisible) {
                        playSvgAnimations();
                    } else {
                        courseList.smoothScrollToPosition(target);
                    }

                }
            }, 200);
        }

    }

    /**
     * Marks the module whose id equals moduleId. If none matches, position keeps its previous
     * value (0 unless set from the intent), and that module's name is shown. An empty list shows
     * no name.
     */
    private void selectModuleById() {
        if (moduleList != null && moduleList.size() > 0) {
            for (int i = 0; i < moduleList.size(); i++) {
                if (moduleId.equals(moduleList.get(i).getId())) {
                    moduleList.get(i).setChecked(true);
                    position = i;
                    break;
                }
            }
            rightCourseName.setText(moduleList.get(position).getModuleName());
        }
    }

    /**
     * Counts the lessons that are not locked. For example, 3 of 10 scrolls toward position 2,
     * selects 2 and shows "3/10课". With none unlocked, the selection becomes -1, so no animation
     * plays. An unbought first lesson triggers the purchase prompt, and an empty list hides the
     * counter.
     */
    private void updateCourseCount() {
        if (null != courseList2 && courseList2.size() > 0) {
            int lockCount = 0;
            if (!courseList2.get(0).isBuy()) showToBuyDialog();
            for (CourseProductRespBean.DataBean.CourseDTOSBean courseBean : courseList2) {
                if (!courseBean.isLock()) {
                    lockCount += 1;
                }
            }
            scrollToItem(lockCount);
            courseAdapter.setSelectedPosition(lockCount - 1);
            courseNum.setVisibility(View.VISIBLE);
            courseNum.setText(lockCount + "/" + courseList2.size() + "课");
        } else {
            courseNum.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns early while a prompt is showing. Otherwise it builds the dialog 300 ms later, unless
     * the activity is finishing by then; the dialog's confirm button only dismisses it.
     */
    public void showToBuyDialog() {
        if (toBuyDialog != null && toBuyDialog.isShowing()) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    toBuyDialog = new CustomLayoutDialog(CourseActivity.this, R.layout.dialog_tobuy);
                    toBuyDialog.show();
                    toBuyDialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toBuyDialog.dismiss();
                        }
                    });
                }
            }
        }, 300);

    }

    /**
     * Closes any purchase prompt first, then shows the shelf time, formatted by TimeUtils with the
     * pattern "M月d日", inside a fixed message. A new dialog is created on each call.
     */
    public void showComingSoonDialog(String shelfTime) {
        if (toBuyDialog != null) {
            toBuyDialog.dismiss();
        }

        final CustomLayoutDialog dialog = new CustomLayoutDialog(this, R.layout.dialog_noline);
        dialog.show();
        dialog.setMessage("本课程将会在" + TimeUtils.formatTimestamp(shelfTime, "M月d日") + "上线，\n敬请期待");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so that scroll callbacks stop reaching this activity's views.
        if (null != courseList) {
            courseList.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Takes the lessons of the first data entry; an empty or null data list keeps the previous
     * courseList2. The counter, scroll target and selection are updated before the adapter gets
     * the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCourseList(CourseProductRespBean response) {
        if (checkResponse(response)) {
            List<CourseProductRespBean.DataBean> data = (List<CourseProductRespBean.DataBean>) response.getData();
            if (data != null && data.size() > 0) {
                courseList2 = data.get(0).getCourseDTOS();
            }
            updateCourseCount();
            courseAdapter.setNewData(courseList2);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDrawerList(CourseLevelRespBean response) {
        // Only the first entry of the response is read; an empty list leaves the drawer as it is.
        // The drawer adapter and its header are rebuilt on each response, and then the module from
        // the intent is highlighted.
        if (checkResponse(response)) {
            List<CourseLevelRespBean.DataBean> data = (List<CourseLevelRespBean.DataBean>) response.getData();
            if (data.isEmpty()) return;
            moduleList = data.get(0).getModuleDTOList();
            rightList.setAdapter(moduleAdapter = new CourseDrawerAdapter(moduleList));
            //add header head
            addTitleHeader();
            moduleAdapter.setOnItemClickListener(this);
            selectModuleById();
        }

    }


}
