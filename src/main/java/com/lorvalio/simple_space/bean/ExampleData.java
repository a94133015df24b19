/*
 * Builds fixed sample content for display. One method returns a single DataList entry with a
 * welcome title, a three-line description, a placeholder date and time, and nine picture entries.
 * The other returns the upload rules as plain strings. Each call builds new lists, so callers can
 * change the result freely.
 */
package com.lorvalio.simple_space.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例数据
 */
public class ExampleData {
    public static ArrayList<DataList> returnExampleData(){
        //示例说明内容
        String desc=
                "1: 这里是树洞、网盘、备忘录、日记本...\n" +
                "2: 无广告、无推送、内存小的简约App\n" +
                "3: 免费、无限存储空间、上传下载不限速";

        DataList dataList=new DataList();
        dataList.setTitle("欢迎来到[简空间]");
        dataList.setDesc(desc);
        dataList.setDate("2000.01.01");
        dataList.setTime("00:00");

        List<FileList> fileLists=new ArrayList<>();

        int i;
        // The loop runs i = 1 through 9, giving nine FileList entries whose picture addresses end
        // in 1.jpg through 9.jpg, each with file type 1.
        for (i = 1; i < 10; i++) {
            FileList fileList=new FileList();
            fileList.setFileType(1);
            fileList.setPictureUrl("https://gitee.com/example-user/XX/raw/master/app/src/main/res/simple_space/"+i+".jpg");
            fileLists.add(fileList);
        }

        dataList.setFileList(fileLists);

        ArrayList<DataList> dataLists=new ArrayList<>();
        // The single entry is wrapped in a one-element list, the same shape that
        // BmobTool.getDataList hands to its callback.
        dataLists.add(dataList);

        return dataLists;
    }

    public static ArrayList<String> returnSpaceNotice(){
        ArrayList<String> notice=new ArrayList<>();
        notice.add("1. 不得上传色情、暴力、政治等图片");
        notice.add("2. 不得上传侵犯版权、个人隐私权等图片");
        notice.add("3. 不得上传成人用品等图片");
        notice.add("4. 不得上传带有二维码的图片");
        notice.add("5. 图片不得用于博彩、棋牌、网赚等网站");
        notice.add("6. 违反以上规定的图片直接删除不另行通知，如果被警告3次以上直接封号处理");
        // This separator splits the content rules (1–6) from the size and count limits (7–8).
        notice.add("--------");
        notice.add("7. 单张图片限制大小为5M");
        notice.add("8. 每天最多上传15张图片，每月最多上传400张图片");
        return notice;
    }
}
