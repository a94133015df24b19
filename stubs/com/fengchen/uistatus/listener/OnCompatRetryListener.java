package com.fengchen.uistatus.listener;

import android.view.View;

import com.fengchen.uistatus.controller.IUiStatusController;

/**
 * UiStatus 库重试监听的替身（为本项目编写）
 */
public interface OnCompatRetryListener {

    void onUiStatusRetry(int uiStatus, Object rawData, IUiStatusController controller, View retryView);
}
