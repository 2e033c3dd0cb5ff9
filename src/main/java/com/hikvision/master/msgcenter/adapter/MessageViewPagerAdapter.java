/*
 * Serves a fixed list of prebuilt pages to a ViewPager. instantiateItem attaches the view at a
 * position and returns the view itself as its key, destroyItem detaches it, and isViewFromObject
 * matches them by identity. The same view objects are re-added each time, never recreated.
 */
package com.hikvision.master.msgcenter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 消息中心的页面适配器：页面是固定的一组 View，位置即页码
 */
public class MessageViewPagerAdapter extends PagerAdapter {
    private final List<View> mViewList;

    public MessageViewPagerAdapter(List<View> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        // The page count follows the list size, so the list must not be null.
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        // Only one container may hold a view at a time, so each page must have been removed by
        // destroyItem before it is added again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
