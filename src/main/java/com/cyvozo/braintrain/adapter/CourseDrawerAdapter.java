/*
 * Lists modules as pill-shaped entries with a lock icon for locked ones. The checked module is
 * drawn with a filled background and white text. selectItem clears the checked flag on every
 * module, sets it on one, and redraws all rows. The flag lives on the module objects themselves,
 * which convert reads back.
 */
package com.cyvozo.braintrain.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.model.RespBean.item.ModuleDTOListBean;

import java.util.List;

public class CourseDrawerAdapter extends BaseQuickAdapter<ModuleDTOListBean, BaseViewHolder> {
    /**
     * The same list handed to the base adapter, so flags changed through it are exactly what
     * convert sees.
     */
    private List<ModuleDTOListBean> modules;

    public CourseDrawerAdapter(List<ModuleDTOListBean> data) {
        super(R.layout.item_course_drawer, data);
        this.modules = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, ModuleDTOListBean item) {
        helper.setText(R.id.tv_item_drawer, item.getModuleName());
        helper.setVisible(R.id.iv_lock_item,item.isLock());

        if (item.isChecked()) {
            helper.getView(R.id.tv_item_drawer).setBackgroundResource(R.drawable.btn_ellipse_selected);
            helper.setTextColor(R.id.tv_item_drawer, mContext.getResources().getColor(R.color.white));
        } else {
            helper.getView(R.id.tv_item_drawer).setBackgroundResource(R.drawable.btn_ellipse);
            helper.setTextColor(R.id.tv_item_drawer, mContext.getResources().getColor(R.color.gray_777));
        }
    }

    public void selectItem(int position) {
        for (ModuleDTOListBean bean : modules) {
            bean.setChecked(false);
        }
        // position must lie inside the list; an out-of-range value throws
        // IndexOutOfBoundsException after all flags have already been cleared.
        modules.get(position).setChecked(true);
        notifyDataSetChanged();
    }
}
