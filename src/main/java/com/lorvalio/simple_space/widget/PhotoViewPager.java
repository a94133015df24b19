/*
 * ViewPager whose touch interception swallows IllegalArgumentException and reports no interception
 * instead, leaving the gesture with the child view.
 */
package com.lorvalio.simple_space.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 图片浏览ViewPager：屏蔽PhotoView缩放时ViewPager抛出的IllegalArgumentException
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Only IllegalArgumentException is caught; any other exception still propagates.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            //多点触控缩放时可能出现 pointerIndex out of range
            return false;
        }
    }
}
