package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Bmob SDK 保存回调的替身（为本项目编写）
 */
public abstract class SaveListener<T> {

    public abstract void done(T t, BmobException e);
}
