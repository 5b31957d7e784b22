/*
 * Renders modules as cards showing an image, a lock mask over locked modules, a "Unit" title built
 * from sort and name, and the introduction text.
 */
package com.cyvozo.braintrain.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.model.RespBean.item.ModuleDTOListBean;
import com.cyvozo.braintrain.glide.GlideUtils;

import java.util.List;

public class CourseRecyclerAdapter extends BaseQuickAdapter<ModuleDTOListBean, BaseViewHolder> {

    public CourseRecyclerAdapter(List<ModuleDTOListBean> data) {
        super(R.layout.item_course_recyler, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ModuleDTOListBean item) {
        // A null or empty image URL skips loading and shows the placeholder, so rows never keep a
        // stale image.
        if (!TextUtils.isEmpty(item.getModuleImg())) {
            GlideUtils.loadImgFromUrlNoCrop(mContext, item.getModuleImg(),
                    (ImageView) helper.getView(R.id.iv_course_item));
        } else {
            helper.setImageResource(R.id.iv_course_item,  R.drawable.icon_placeholder);
        }

        helper.setVisible(R.id.rl_lock_mask,item.isLock());

        // Example: sort 3 and name "Shapes" give "Unit3.Shapes", with no spaces; a null name
        // prints as "null".
        helper.setText(R.id.tv_level_item, "Unit" + item.getSort() + "." + item.getModuleName());
        helper.setText(R.id.tv_descb_item, item.getIntroduction());
    }
}
