package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

import java.util.List;

/**
 * Bmob SDK 批量查询回调的替身（为本项目编写）
 */
public abstract class FindListener<T> {

    public abstract void done(List<T> list, BmobException e);
}
