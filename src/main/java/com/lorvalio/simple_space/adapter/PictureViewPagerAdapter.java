/*
 * Feeds a ViewPager with one full-size, zoomable PhotoView per FileList, creating each page's view
 * when the pager asks for it and removing it when the pager drops it. The raw List must hold
 * FileList objects, since instantiateItem casts each element.
 */
package com.lorvalio.simple_space.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.lorvalio.simple_space.bean.FileList;
import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览适配器，每页一个可缩放的PhotoView
 */
public class PictureViewPagerAdapter extends PagerAdapter {

    private List fileBeans; //FileList集合
    private Context context;

    public PictureViewPagerAdapter(List fileBeans, Context context) {
        this.fileBeans = fileBeans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return fileBeans == null ? 0 : fileBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        String url = ((FileList) fileBeans.get(position)).getPictureUrl();
        // A null or empty URL leaves the page blank instead of starting a load.
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(photoView);
        }
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the PhotoView that instantiateItem returned for this page.
        container.removeView((View) object);
    }
}
