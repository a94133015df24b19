package com.fengchen.uistatus;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fengchen.uistatus.controller.IUiStatusController;
import com.fengchen.uistatus.listener.OnCompatRetryListener;

/**
 * UiStatus 库多状态页面控制器的替身（为本项目编写）
 * 6 内容，1 加载中，4 空数据（点击重试）
 */
public class UiStatusController implements IUiStatusController {

    private View content;
    private TextView statusView;
    private OnCompatRetryListener retryListener;
    private int uiStatus = 6;

    public static UiStatusController get() {
        return new UiStatusController();
    }

    /**
     * 用 FrameLayout 包住 view，并放入状态文本
     */
    public UiStatusController bind(View view) {
        content = view;
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeViewAt(index);

        FrameLayout frame = new FrameLayout(view.getContext());
        frame.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        statusView = new TextView(view.getContext());
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextSize(16);
        statusView.setTextColor(Color.parseColor("#333333"));
        statusView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        statusView.setVisibility(View.GONE);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uiStatus == 4 && retryListener != null) {
                    retryListener.onUiStatusRetry(4, null, UiStatusController.this, statusView);
                }
            }
        });
        frame.addView(statusView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        parent.addView(frame, index, params);
        return this;
    }

    /**
     * 包住 Activity 的内容布局
     */
    public UiStatusController bind(Activity activity) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        return bind(root.getChildAt(0));
    }

    public void setOnCompatRetryListener(OnCompatRetryListener listener) {
        retryListener = listener;
    }

    @Override
    public void changeUiStatus(int uiStatus) {
        this.uiStatus = uiStatus;
        if (uiStatus == 6) {
            content.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
        } else if (uiStatus == 1) {
            content.setVisibility(View.GONE);
            statusView.setText("加载中...");
            statusView.setVisibility(View.VISIBLE);
        } else if (uiStatus == 4) {
            content.setVisibility(View.GONE);
            statusView.setText("暂无数据，点击重试");
            statusView.setVisibility(View.VISIBLE);
        }
    }
}
