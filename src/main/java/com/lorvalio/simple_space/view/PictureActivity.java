/*
 * Shows a swipeable pager of one entry's pictures, opened at the tapped picture, with a
 * "current/total" counter. The file list and start index come from the intent extras "data" and
 * "index", and the counter follows each page change.
 */
package com.lorvalio.simple_space.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.adapter.PictureViewPagerAdapter;
import com.lorvalio.simple_space.tool.NoDoubleClickTool;
import com.lorvalio.simple_space.widget.PhotoViewPager;

import java.util.List;

public class PictureActivity extends Activity {

    private PhotoViewPager viewPager;

    private PictureViewPagerAdapter adapter;

    private TextView tv_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        initView();
    }

    private void initView() {
        //退出界面
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NoDoubleClickTool.isFastDoubleClick()) { //防止重复点击
                    return;
                }
                PictureActivity.this.finish();
            }
        });
        viewPager = findViewById(R.id.vp);
        // The list must be present in the intent; its size feeds both counter updates.
        List fileBeans = (List) getIntent().getSerializableExtra("data");
        adapter = new PictureViewPagerAdapter(fileBeans, PictureActivity.this);
        viewPager.setAdapter(adapter);
        int index = getIntent().getIntExtra("index", 0);
        // Passing false jumps to the start page without a scroll animation.
        viewPager.setCurrentItem(index, false);
        tv_index = findViewById(R.id.tv_index);
        // The counter is 1-based: index 0 of 3 files shows "1/3".
        tv_index.setText(index + 1 + "/" + fileBeans.size());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                tv_index.setText(position + 1 + "/" + fileBeans.size());
            }
        });
    }
}
