/*
 * Renders course entries as a linked chain of rows, each with an icon, a lock badge, a name, and
 * left and right dot connectors. Progress comes from selectedPosition, which callers set through
 * setSelectedPosition. Rows up to and including it get white dots, and later rows get coloured
 * ones. The type string, compared with "2", picks green dots and green text, and any other value
 * picks blue.
 */
package com.cyvozo.braintrain.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.api.model.RespBean.CourseProductRespBean;
import com.cyvozo.braintrain.glide.GlideUtils;

import java.util.List;

public class CourseContentAdapter extends BaseQuickAdapter<CourseProductRespBean.DataBean.CourseDTOSBean, BaseViewHolder> {
    /**
     * -1 means no selection, so every row takes the "after selection" branch and shows coloured
     * dots on both sides.
     */
    private int selectedPosition = -1;
    private int previousPosition = -1;
    private String type;
    public CourseContentAdapter(List<CourseProductRespBean.DataBean.CourseDTOSBean> data, String type) {
        super(R.layout.item_course_content, data);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseProductRespBean.DataBean.CourseDTOSBean item) {
        // pos is compared with selectedPosition to pick dot colours, while layout positions below
        // decide which connectors are visible.
        int pos = helper.getAdapterPosition();
        // The first row hides its left connector and the last row hides its right one, so the
        // chain has no loose ends; a single row hides both.
        helper.setVisible(R.id.iv_dot_left,helper.getLayoutPosition() != 0);
        helper.setVisible(R.id.iv_dot_right,helper.getLayoutPosition() != getItemCount() - 1);
        // 当前位置不超过选中位置时，左侧dot为白色
        if (pos <= selectedPosition) {
            helper.setImageResource(R.id.iv_dot_left,R.drawable.img_whitedot_left);
            // Example with selectedPosition 2: rows 0 and 1 are white on both sides, row 2 is
            // white left and coloured right, and rows 3 onward are coloured on both sides.
            if(pos==selectedPosition) {
                helper.setImageResource(R.id.iv_dot_right,"2".equals(type) ? R.drawable.img_dot_right : R.drawable.img_bluedot_right);
            }else {
                helper.setImageResource(R.id.iv_dot_right,R.drawable.img_whitedot_right);
            }
        }
        // 当前位置在选中位置之后时，使用彩色dot
        else {
            helper.setImageResource(R.id.iv_dot_left,"2".equals(type) ? R.drawable.img_dot_left : R.drawable.img_bluedot_left);
            helper.setImageResource(R.id.iv_dot_right,"2".equals(type) ? R.drawable.img_dot_right : R.drawable.img_bluedot_right);
        }


        // A null or empty icon skips the image loader and shows img_fail straight away; the same
        // drawable is also handed to the loader.
        if (!TextUtils.isEmpty(item.getIcon())) {
            GlideUtils.loadImgFromUrl(mContext, item.getIcon(),
                    (ImageView) helper.getView(R.id.iv_course_content_item),R.drawable.img_fail);
        } else {
            helper.setImageResource(R.id.iv_course_content_item,  R.drawable.img_fail);
        }

        helper.setVisible(R.id.iv_course_content_item_lock,item.isLock());

        helper.setText(R.id.tv_course_content_item, item.getName());
        // Text colour follows the same "2" check as the dots, so the name and connectors of a row
        // always share one colour family.
        helper.setTextColor(R.id.tv_course_content_item, "2".equals(type) ? mContext.getResources().getColor(R.color.green_3a8c36) :
                mContext.getResources().getColor(R.color.blue_2C69CF));
    }

    /**
     * Only stores the index; rows show the new state after the caller notifies the adapter of a
     * data change.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
