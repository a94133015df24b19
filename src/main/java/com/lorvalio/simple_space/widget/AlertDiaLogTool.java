/*
 * Holder-class singleton that builds the app's dialogs: an update prompt from a GiteeConfigure, a
 * notice, a donation prompt, a logout confirmation, a save-or-discard prompt and an upload notice.
 * Each method shows its dialog at once, so callers must pass a context that can host a window,
 * normally a running Activity. The logout and discard choices finish the passed Activity, and
 * logout starts MainActivity first.
 */
package com.lorvalio.simple_space.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.lorvalio.simple_space.bean.GiteeConfigure;
import com.lorvalio.simple_space.tool.AliPayTool;
import com.lorvalio.simple_space.tool.ToastTool;
import com.lorvalio.simple_space.view.MainActivity;
import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 * 工具类：各种对话框
 */
public class AlertDiaLogTool {

    private AlertDiaLogTool(){}

    /**
     * 获取实例
     */
    public static AlertDiaLogTool getInstance(){
        return AlertDiaLogToolInstance.instance;
    }

    private static class AlertDiaLogToolInstance{
        private static final AlertDiaLogTool instance=new AlertDiaLogTool();
    }

    /**
     * 保存数据回调
     */
    public interface SaveDataListener{
        /**
         * Called when the user picks save in showSaveSpaceDialog; the dialog does not finish the
         * Activity in that case, so the listener decides whether to close it.
         */
        void saveData();
    }

    /**
     * 版本更新对话框（强制更新时无法关闭）
     */
    public void showAppUpdateDialog(final Activity activity, final GiteeConfigure giteeConfigure){
        // When forced, the dialog has no negative button and ignores back presses and outside
        // taps, so the update button is the only way on.
        boolean forceUpdate = giteeConfigure.isForce_update();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("有新版本")
                .setMessage(giteeConfigure.getUpdate_content())
                .setPositiveButton("立即更新", null)
                .setCancelable(!forceUpdate);
        if (!forceUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!forceUpdate);
        // getButton only returns the button after show has created the dialog's views, so the
        // override below must follow this call.
        dialog.show();
        //点击“立即更新”不关闭对话框，打开下载地址
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can open the address, or parsing it fails, the exception is caught
                    // and an error Toast is shown while the dialog stays up.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(giteeConfigure.getApp_download_url())));
                } catch (Exception e) {
                    ToastTool.getInstance().show(activity, "出错了");
                }
            }
        });
    }

    /**
     * 公告对话框
     */
    public void showNoticeDialog(Context context, String notice){
        new AlertDialog.Builder(context)
                .setTitle("公告")
                .setMessage(notice)
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * 打赏作者对话框
     */
    public void showDonateSupportDialog(final Context context){
        new AlertDialog.Builder(context)
                .setTitle("打赏作者")
                .setMessage("简空间免费、无广告，如果您喜欢，可以通过支付宝打赏作者")
                .setPositiveButton("支付宝打赏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the context on to AliPayTool.donate; the dialog closes itself
                        // after the click.
                        AliPayTool.donate(context);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 退出登录对话框：确定后清除本地用户，重新显示未登录的主界面
     */
    public void showExitDialog(final Activity activity){
        new AlertDialog.Builder(activity)
                .setTitle("退出登录")
                .setMessage("确定退出登录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting the stored user makes HawkTool.isLogin return false, so the
                        // MainActivity started next sees the logged-out state.
                        Hawk.delete("user");
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        // Finishing here keeps this screen out of the back stack behind the new
                        // MainActivity.
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 内容有修改时，询问是否保存：保存调用 saveData，不保存直接关闭界面
     */
    public void showSaveSpaceDialog(final Activity activity, final SaveDataListener saveDataListener){
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("内容已修改，是否保存？")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDataListener.saveData();
                    }
                })
                .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the screen without calling saveData leaves the edits unsaved.
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * 上传须知对话框
     */
    public void showSpaceNoticeDialog(Context context, List<String> notice){
        new AlertDialog.Builder(context)
                .setTitle("上传须知")
                .setMessage(TextUtils.join("\n", notice))
                .setPositiveButton("知道了", null)
                .show();
    }
}
