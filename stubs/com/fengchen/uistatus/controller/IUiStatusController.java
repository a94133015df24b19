package com.fengchen.uistatus.controller;

/**
 * UiStatus 库控制器接口的替身（为本项目编写）
 */
public interface IUiStatusController {

    void changeUiStatus(int uiStatus);
}
