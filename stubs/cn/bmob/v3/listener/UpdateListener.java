package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Bmob SDK 更新回调的替身（为本项目编写）
 */
public abstract class UpdateListener {

    public abstract void done(BmobException e);
}
