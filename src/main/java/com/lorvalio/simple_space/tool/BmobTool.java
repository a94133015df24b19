/*
 * Wraps Bmob cloud calls on the DataList entries stored in a User record's "list" array: fetching,
 * appending, replacing one entry by index, and deleting one. Results arrive asynchronously through
 * small callback interfaces, and errors are passed to BmobExceptionTool. Fetched lists are
 * reversed so the newest entries come first. Deletion reverses back before uploading, so its pos
 * is an index into that reversed order. One shared instance is reached through getInstance.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.lorvalio.simple_space.bean.DataList;
import com.lorvalio.simple_space.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 工具类：Bmob 工具
 */
public class BmobTool {

    private BmobTool(){}

    /**
     * 获取实例
     */
    public static BmobTool getInstance(){
        return BmobToolInstance.instance;
    }

    /**
     * The nested holder class is initialized only on the first getInstance call, so the JVM's
     * class initialization creates the instance lazily and exactly once.
     */
    private static class BmobToolInstance{
        private static final BmobTool instance=new BmobTool();
    }

    /**
     * 获取DataList列表回调
     */
    public interface DataListCallBack{
        void returnDataList(List<DataList> dataLists);
    }

    /**
     * 获取DataList列表
     */
    public void getDataList(final Context context, String userObjectId,
                            final DataListCallBack dataListCallBack){
        BmobQuery<User> bmobQuery = new BmobQuery<User>();
        bmobQuery.getObject(userObjectId, new QueryListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                if (e==null){
                    if (user != null) {
                        List<DataList> dataLists = user.getList();
                        if (dataLists!=null){
                            //将顺序倒置，显示最新发表的
                            if (dataListCallBack !=null){
                                // The fetched list is reversed in place, and only when a callback
                                // exists. Because addDataList appends, the stored order is oldest
                                // first. For example, stored [A, B, C] is delivered as [C, B, A].
                                Collections.reverse(dataLists);
                                dataListCallBack.returnDataList(dataLists);
                            }
                        }
                        else {
                            if (dataListCallBack !=null){
                                // When the record has no list, the callback gets an empty list
                                // instead of null.
                                dataListCallBack.returnDataList(new ArrayList<DataList>());
                            }
                        }
                    }
                }else {
                    if (dataListCallBack !=null){
                        // On a query error, the callback receives an empty list before the error
                        // toast is shown.
                        dataListCallBack.returnDataList(new ArrayList<DataList>());
                    }
                    BmobExceptionTool.showMessage(context,e);
                }
            }
        });
    }


    public interface BmobAddCallBack{
        void addSuccess();
        void addFail();
    }
    /**
     * 添加新DataList
     */
    public void addDataList(final Context context, String userObjectId, DataList dataList,
                            final BmobAddCallBack bmobAddCallBack){
        //添加数据
        User user=new User();
        // Only the objectId and an add operation on "list" are set, so update() sends just the
        // append of dataList to that record instead of rewriting its other fields.
        user.setObjectId(userObjectId);
        user.add("list",dataList);
        //添加数据到云
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e==null){
                    //返回列表
                    if (bmobAddCallBack!=null){
                        bmobAddCallBack.addSuccess();
                    }
                }else {
                    BmobExceptionTool.showMessage(context,e);
                    if (bmobAddCallBack!=null){
                        bmobAddCallBack.addFail();
                    }
                }
            }
        });
    }

    public interface BmobUpdateCallBack{
        void updateSuccess();
        void updateFail();
    }
    /**
     * 修改一个DataList
     */
    public void updateDataList(final Context context, int pos, String userObjectId, DataList dataList,
                               final BmobUpdateCallBack bmobUpdateCallBack){
        User user=new User();
        // The key "list." + pos addresses one array element by index, so pos 2 gives "list.2".
        // Here pos is applied to the stored array directly, with none of the reversal that
        // deleteOneDataList performs.
        user.setValue("list."+pos,dataList);
        // This form of update names the target record by id, whereas addDataList sets the objectId
        // on the User before calling update.
        user.update(userObjectId, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e==null){
                    //返回列表
                    if (bmobUpdateCallBack!=null){
                        bmobUpdateCallBack.updateSuccess();
                    }
                }else {
                    BmobExceptionTool.showMessage(context,e);
                    if (bmobUpdateCallBack!=null){
                        bmobUpdateCallBack.updateFail();
                    }
                }
            }
        });
    }

    public interface BmobDeleteCallBack{
        void deleteSuccess();
    }
    /**
     * 删除一个DataList
     */
    public void deleteOneDataList(final Context context, int pos, String userObjectId, List<DataList> dataLists,
                                  final BmobDeleteCallBack bmobDeleteCallBack){
        Log.e("TAG","删除下标:"+pos+" 数据个数："+dataLists.size());

        User user=new User();
        List<DataList> dataListToUpload=new ArrayList<>();
        // The entries are copied first, so the remove and reverse below never change the caller's
        // list.
        dataListToUpload.addAll(dataLists);

        //判断pos是否有效
        if (dataLists.size() <= pos) {
            // A pos at or beyond the list size shows a toast and returns, and the callback is not
            // called.
            ToastTool.getInstance().show(context,"删除失败");
            return;
        }
        //删除数据
        dataListToUpload.remove(pos);
        //恢复为存储时的顺序
        Collections.reverse(dataListToUpload);
        // The whole remaining list is uploaded and replaces the stored array. For example,
        // displayed [C, B, A] with pos 1 removes B, leaving [C, A], which is reversed to [A, C]
        // before upload.
        user.setList(dataListToUpload);
        //更新数据
        user.update(userObjectId, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e==null){
                    //返回
                    if (bmobDeleteCallBack!=null){
                        bmobDeleteCallBack.deleteSuccess();
                    }
                }else {
                    // On failure only the toast appears, because BmobDeleteCallBack declares no
                    // failure method.
                    BmobExceptionTool.showMessage(context,e);
                }
            }
        });
    }
}
