package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Bmob SDK 中 BmobQuery 的替身（为本项目编写）：从进程内的表查询
 */
public class BmobQuery<T> {

    //addWhereEqualTo 的条件：字段名 -> 值
    private final JsonObject where = new JsonObject();

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.add(key, BmobStore.GSON.toJsonTree(value));
        return this;
    }

    public void getObject(final String objectId, final QueryListener<T> listener) {
        BmobException error = BmobStore.networkError();
        T result = null;
        if (error == null) {
            Class<T> cls = typeOf(listener);
            synchronized (BmobStore.class) {
                JsonObject row = BmobStore.table(cls.getSimpleName()).get(objectId);
                if (row == null) {
                    error = new BmobException(101, "object not found for " + objectId);
                } else {
                    result = BmobStore.GSON.fromJson(row, cls);
                }
            }
        }
        final T answer = result;
        final BmobException answerError = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(answer, answerError);
            }
        });
    }

    /**
     * Unlike the real SDK, which queries the Bmob cloud, this stub reads the in-process table and
     * keeps the rows whose fields equal each addWhereEqualTo value as JSON.
     */
    public void findObjects(final FindListener<T> listener) {
        final BmobException error = BmobStore.networkError();
        final List<T> result = error == null ? new ArrayList<T>() : null;
        if (error == null) {
            Class<T> cls = typeOf(listener);
            synchronized (BmobStore.class) {
                for (JsonObject row : BmobStore.table(cls.getSimpleName()).values()) {
                    if (matches(row)) {
                        result.add(BmobStore.GSON.fromJson(row, cls));
                    }
                }
            }
        }
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, error);
            }
        });
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            if (!condition.getValue().equals(row.get(condition.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 从匿名监听器的泛型参数取得要构建的类
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<T> typeOf(Object listener) {
        return (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
