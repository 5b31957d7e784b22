/*
 * A pager adapter for banner images. When the list has more than one banner it reports
 * Integer.MAX_VALUE items and maps each pager position to a banner with a modulo, so paging seems
 * endless. Each page is an ImageView with side padding, and its rounded image is loaded by URL
 * through GlideUtils. In loop mode, finishUpdate moves the pager back into the working range when
 * it reaches position 0 or the last position. The package-visible clickListener is picked up by
 * LoopViewPager, which reports a real banner index to it, and it opens that banner's link in a web
 * view activity.
 */
package com.cyvozo.braintrain.ui.view.flashview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvozo.braintrain.BTApplication;
import com.cyvozo.braintrain.R;
import com.cyvozo.braintrain.glide.GlideUtils;
import com.cyvozo.braintrain.util2.NavigationUtil;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {


    private Context context;
    private List<BannerModel> pages;

    /**
     * Must be set through setViewPager before finishUpdate runs in loop mode.
     * LoopViewPager.setLoopAdapter sets it before attaching the adapter.
     */
    private LoopViewPager viewPager;

    private boolean looping = true;

    OnItemClickListener clickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int index) {
            if(pages == null || pages.isEmpty()) {
                return;
            }
            // index is a real position from 0 to size - 1, as LoopViewPager passes getRealItem().
            BannerModel model = pages.get(index);
            NavigationUtil.startWebViewActivity(context, model.getLinkUrl());
        }
    };

    public ImagePagerAdapter(Context context, List<BannerModel> pages) {
        this.context = context;
        this.pages = pages;
        // Fixed at construction, so later changes to the list size do not turn looping on or off.
        this.looping = pages.size() > 1;
    }

    public int getRealPosition(int currentItem) {
        int realCount = getRealCount();
        // Returning 0 for an empty list avoids a modulo by zero.
        if (realCount == 0) {
            return 0;
        }
        // With 3 banners, pager item 10 maps to banner 10 % 3 = 1.
        return currentItem % realCount;
    }

    @Override
    public int getCount() {
        // 如果轮播，则返回最大；否则是真实页数（0或1）
        return looping ? Integer.MAX_VALUE : getRealCount();
    }

    public int getRealCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        final int realPosition = getRealPosition(position);
        // A fresh view is built for every page, since no recycled view is passed in.
        View itemView = createItemView(realPosition, null, parent);
        parent.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // 只有当viewPager maxcount > 1是才需要进行位置校准
        if (looping) {
            // 获取当前位置
            int position = viewPager.getCurrentItem();
            // With 3 banners, item 0 jumps to item 3, which shows the same banner because 3 % 3 =
            // 0.
            if (position == 0) {
                //如果是开头item 则跳转到开始的索引
                position = viewPager.getFirstItem();
            } else if (position == getCount() - 1) {
                //如果是末尾item 则跳转到结束页的索引
                position = viewPager.getLastItem();
            }
            try {
                // 拦截重置位置时可能出现的异常
                viewPager.setCurrentItem(position, false);
            } catch (IllegalStateException e) {
                // The exception is only printed, and the pager keeps its current position.
                e.printStackTrace();
            }
        }

    }


    /**
     * 将LoopViewPager传入 以方便进行位置的重置
     */
    public void setViewPager(LoopViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public View createItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.imageView = new ImageView(parent.getContext());
            //slideMargin=15dp * 2 = 30dp
            int slideMargin = (int)context.getResources().getDimension(R.dimen.dp_15);
            // Padding the image itself, not a parent, leaves a visible gap on each side of the
            // banner.
            viewHolder.imageView.setPadding(slideMargin,0, slideMargin, 0);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // An empty list never gets here during paging, because getCount is then 0 and no item is
        // instantiated.
        if(pages == null || pages.isEmpty()) {
            return null;
        }
        BannerModel model = pages.get(position);

        int radius = 12;

        GlideUtils.loadImgFromUrlToRound(BTApplication.getContext(), model.getImageUrl(), R.drawable.icon_placeholder, viewHolder.imageView, radius);

        return viewHolder.imageView;
    }


    class ViewHolder {
        ImageView imageView;
    }

}
