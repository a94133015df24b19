/*
 * Logs the upgrade information held by the Bugly Beta SDK. If Beta.getUpgradeInfo() returns an
 * object, its fields are labelled and joined into one multi-line string. Otherwise a single "no
 * upgrade info" line is logged. The context parameter is unused, and nothing is returned or shown
 * to the user.
 */
package com.lorvalio.simple_space.tool;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

/*
 * Bugly版本更新工具
 */
public class BuglyUpdateTool {

    //获取升级信息
    public static void getUpdateInfor(Context context){
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        if (upgradeInfo!=null){
            // String concatenation turns each field into text, so any null field appears as "null"
            // in the message.
            String message=
                    "id: "+upgradeInfo.id+"\n"+
                    "标题: "+upgradeInfo.title+"\n"+
                    "升级说明: "+upgradeInfo.newFeature+"\n"+
                    "versionCode: "+upgradeInfo.versionCode+"\n"+
                    "versionName: "+upgradeInfo.versionName+"\n"+
                    "发布时间: "+upgradeInfo.publishTime+"\n"+
                    "安装包Md5: "+upgradeInfo.apkMd5+"\n"+
                    "安装包下载地址: "+upgradeInfo.apkUrl+"\n"+
                    "安装包大小: "+upgradeInfo.fileSize+"\n"+
                    "弹窗间隔（ms）: "+upgradeInfo.popInterval+"\n"+
                    "弹窗次数: "+upgradeInfo.popTimes+"\n"+
                    "发布类型（0:测试 1:正式）: "+upgradeInfo.publishType+"\n"+
                    "弹窗类型（1:建议 2:强制 3:手工）: "+upgradeInfo.upgradeType+"\n"+
                    "图片地址："+upgradeInfo.imageUrl;
            // Both branches use Log.e under the tag "TAG", so the output appears at error level in
            // logcat.
            Log.e("TAG",message);
        }
        else {
            Log.e("TAG","无升级信息");
        }

    }
}
