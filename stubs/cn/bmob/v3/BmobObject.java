package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Bmob SDK 中 BmobObject 的替身（为本项目编写）：数据存进进程内的表
 */
public class BmobObject implements Serializable {

    private String objectId;

    //待更新的 add / setValue 操作，transient 不进入 Gson 和序列化
    private transient List<Object[]> pending;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void add(String key, Object value) {
        pending().add(new Object[]{true, key, value});
    }

    public void setValue(String key, Object value) {
        pending().add(new Object[]{false, key, value});
    }

    private List<Object[]> pending() {
        if (pending == null) {
            pending = new ArrayList<>();
        }
        return pending;
    }

    /**
     * Unlike the real SDK, which saves the object to the Bmob cloud over the network, this stub
     * stores a Gson copy in an in-process table under a random 10-character id.
     */
    public void save(final SaveListener<String> listener) {
        final BmobException error = BmobStore.networkError();
        String id = null;
        if (error == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            objectId = id;
            synchronized (BmobStore.class) {
                BmobStore.table(getClass().getSimpleName()).put(id, BmobStore.GSON.toJsonTree(this).getAsJsonObject());
            }
        }
        final String newId = id;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(newId, error);
            }
        });
    }

    public void update(UpdateListener listener) {
        update(getObjectId(), listener);
    }

    /**
     * Here the update only changes the in-process row; unlike the real SDK, no request is sent.
     */
    public void update(final String objectId, final UpdateListener listener) {
        BmobException error = BmobStore.networkError();
        if (error == null) {
            Map<String, JsonObject> table = BmobStore.table(getClass().getSimpleName());
            synchronized (BmobStore.class) {
                JsonObject row = table.get(objectId);
                if (row == null) {
                    error = new BmobException(101, "object not found for " + objectId);
                } else {
                    //写入非空字段
                    JsonObject fields = BmobStore.GSON.toJsonTree(this).getAsJsonObject();
                    fields.remove("objectId");
                    for (Map.Entry<String, JsonElement> entry : fields.entrySet()) {
                        row.add(entry.getKey(), entry.getValue());
                    }
                    //按顺序执行 add / setValue
                    if (pending != null) {
                        for (Object[] op : pending) {
                            apply(row, (Boolean) op[0], (String) op[1], op[2]);
                        }
                    }
                }
            }
        }
        pending = null;
        final BmobException answer = error;
        BmobStore.post(new Runnable() {
            @Override
            public void run() {
                listener.done(answer);
            }
        });
    }

    private static void apply(JsonObject row, boolean isAdd, String key, Object value) {
        JsonElement element = BmobStore.GSON.toJsonTree(value);
        if (isAdd) {
            JsonElement array = row.get(key);
            if (array == null || !array.isJsonArray()) {
                array = new JsonArray();
                row.add(key, array);
            }
            array.getAsJsonArray().add(element);
            return;
        }
        //"list.N" 替换数组 list 的第 N 个元素
        int dot = key.lastIndexOf('.');
        if (dot > 0 && key.substring(dot + 1).matches("\\d+")) {
            JsonElement array = row.get(key.substring(0, dot));
            int index = Integer.parseInt(key.substring(dot + 1));
            array.getAsJsonArray().set(index, element);
            return;
        }
        row.add(key, element);
    }
}
