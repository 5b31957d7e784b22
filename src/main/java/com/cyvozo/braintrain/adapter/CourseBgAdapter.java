/*
 * Fills each list row with one drawable, given by resource id, as the row's image background.
 */
package com.cyvozo.braintrain.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvozo.braintrain.R;

import java.util.List;

public class CourseBgAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public CourseBgAdapter(List<Integer> data) {
        super(R.layout.item_course_bg, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        // The Integer item is used directly as a resource id, so each list entry must be a valid
        // drawable id.
        helper.setBackgroundRes(R.id.item_iv_bg, item);
    }
}
