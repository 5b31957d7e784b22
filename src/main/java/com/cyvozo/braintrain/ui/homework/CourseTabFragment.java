/*
 * Lists the modules of one course level in a RecyclerView with a footer. A tap on an unlocked
 * module opens CourseActivity when the user is logged in. The parent pushes modules through
 * setData, possibly before this fragment's view exists. In that case initViews hands the stored
 * list to the adapter, and later calls replace the adapter's data directly.
 */
package com.cyvozo.braintrain.ui.homework;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.adapter.CourseRecyclerAdapter;
import com.cyvozo.braintrain.api.model.RespBean.item.ModuleDTOListBean;
import com.cyvozo.braintrain.ui.activity.CourseActivity;
import com.cyvozo.braintrain.util2.AppUtil;
import com.cyvozo.braintrain.util2.NavigationUtil;

import java.util.ArrayList;

public class CourseTabFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener {
    private ArrayList<ModuleDTOListBean> modules;
    private CourseRecyclerAdapter adapter;

    @Override
    protected boolean usesEventBus() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_course_tab1;
    }

    @Override
    public void initViews(View v) {
        RecyclerView recyclerCourseTab = findView(v, R.id.recyler_course_tab);
        recyclerCourseTab.setLayoutManager(new LinearLayoutManager(activity));
        recyclerCourseTab.setHasFixedSize(true);
        // modules may already hold data here, because the parent calls setData right after
        // newInstance, before the view is created.
        adapter = new CourseRecyclerAdapter(modules);
        recyclerCourseTab.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        View footer= LayoutInflater.from(activity).inflate(R.layout.footer_tab, null);
        adapter.setFooterView(footer);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A logged-out user sees the login dialog and nothing else happens.
        if (redirectIfNotLogin())
            return;

        // A null or empty list falls to the else branch and shows the in-progress toast, just as a
        // locked module does.
        if (modules != null && modules.size() > 0 && !modules.get(position).isLock()) {
            Bundle bundle = new Bundle();
            bundle.putString("cId", modules.get(position).getCId());
            bundle.putString("muduleId", modules.get(position).getId());
            bundle.putString("sort", modules.get(position).getSort());
            bundle.putInt("position", position);
            bundle.putString("ageRange", modules.get(position).getAgeRange());
            // The whole module list travels along with the tapped position, so the element type
            // must be Parcelable for this call to compile.
            bundle.putParcelableArrayList("courseTitles", modules);
            NavigationUtil.startActivity(activity, CourseActivity.class, bundle, false);
        } else {
            AppUtil.showToast(R.string.course_isbuilding);
        }
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        immersionBar.setFitsSystemWindows(true).statusBarColor(R.color.white).init();
    }

    public static CourseTabFragment newInstance() {
        return new CourseTabFragment();
    }

    public CourseTabFragment setData(ArrayList<ModuleDTOListBean> data, int index /*Age类型*/) {
        this.modules=data;
        // Index 0 gives "details_one"; any other index, such as 2, gives "details_two".
        pageName = index == 0 ? "details_one" : "details_two";
        if (adapter != null)
            adapter.setNewData(data);
        return this;
    }
}
