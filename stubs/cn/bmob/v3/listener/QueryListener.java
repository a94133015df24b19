package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

/**
 * Bmob SDK 查询回调的替身（为本项目编写）
 */
public abstract class QueryListener<T> {

    public abstract void done(T t, BmobException e);
}
