/*
 * Drives the record screens end to end under Robolectric, against the in-process Bmob tables.
 * Helpers seed records for a fresh logged-in user through BmobTool and press the empty view's
 * retry to load them. Tests then read rows from the main RecyclerView, or read stored titles back
 * from the backend. The stub store posts its callbacks to the main looper, so a backend result can
 * only be read after AppDriver.idle or waitUntil has let the looper run.
 */
package com.lorvalio.simple_space;

import static com.lorvalio.simple_space.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalio.simple_space.bean.DataList;
import com.lorvalio.simple_space.bean.FileList;
import com.lorvalio.simple_space.bean.User;
import com.lorvalio.simple_space.tool.BmobTool;
import com.lorvalio.simple_space.view.LoginActivity;
import com.lorvalio.simple_space.view.MainActivity;
import com.lorvalio.simple_space.view.SimpleSpaceActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * J4 我的记录，J5 添加，J6 修改，J7 删除，J8 未保存的修改，J9 上传须知
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    static MainActivity withRecords(String... titles) {
        return withRecords(0, titles);
    }

    /** 登录后后端已有这些记录（按添加顺序，每条 pictures 张图片），点“重试”加载 */
    static MainActivity withRecords(int pictures, String... titles) {
        // Asserting the empty view first checks that the fresh user starts with no records. Each
        // add is idled so its callback finishes before the next add and before the retry click
        // reloads the list.
        MainActivity mainActivity = AppDriver.loggedIn(AppDriver.newPhone());
        View empty = AppDriver.viewWithText(mainActivity, "暂无数据，点击重试");
        assertTrue(empty.isShown());
        User user = Hawk.get("user");
        for (String title : titles) {
            DataList dataList = new DataList();
            dataList.setTitle(title);
            dataList.setDesc(title + "的描述");
            List<FileList> fileLists = new ArrayList<>();
            // With pictures 2 and title A, the record gets the picture URLs ending in A0.jpg and
            // A1.jpg.
            for (int i = 0; i < pictures; i++) {
                FileList fileList = new FileList();
                fileList.setPictureUrl("https://imgurl.example/pictures/" + title + i + ".jpg");
                fileLists.add(fileList);
            }
            dataList.setFileList(fileLists);
            BmobTool.getInstance().addDataList(mainActivity, user.getObjectId(), dataList, null);
            AppDriver.idle();
        }
        click(empty);
        // Waiting on the item count, rather than idling once, covers a load that needs several
        // looper turns; with titles A, B, C it returns once the adapter holds three items.
        AppDriver.waitUntil(() -> list(mainActivity).getAdapter().getItemCount() == titles.length);
        return mainActivity;
    }

    static RecyclerView list(MainActivity mainActivity) {
        return mainActivity.findViewById(R.id.recyclerview);
    }

    static String title(MainActivity mainActivity, int position) {
        return ((TextView) AppDriver.row(list(mainActivity), position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** 后端存储的记录标题（存储顺序） */
    static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        // The stub store posts this callback to the main looper, so the idle call below must run
        // before titles is returned, or the list would come back empty. Reversing the callback's
        // list gives the order the javadoc calls storage order: [B, A] from the callback becomes
        // [A, B].
        BmobTool.getInstance().getDataList(org.robolectric.RuntimeEnvironment.getApplication(),
                Hawk.<User>get("user").getObjectId(), dataLists -> {
                    for (int i = dataLists.size() - 1; i >= 0; i--) {
                        titles.add(dataLists.get(i).getTitle());
                    }
                });
        AppDriver.idle();
        return titles;
    }

    static void type(SimpleSpaceActivity activity, String title, String desc) {
        ((TextView) activity.findViewById(R.id.et_title)).setText(title);
        ((TextView) activity.findViewById(R.id.et_desc)).setText(desc);
    }

    @Test
    public void myRecordsLoadNewestFirstAfterRetry() {
        // 第一条 is added before 第二条, so newest-first order puts 第二条 at position 0. A null lookup
        // shows the empty view is gone after the load.
        MainActivity mainActivity = withRecords("第一条", "第二条");
        assertEquals("第二条", title(mainActivity, 0));
        assertEquals("第一条", title(mainActivity, 1));
        assertNull(AppDriver.viewWithText(mainActivity, "暂无数据，点击重试"));
    }

    @Test
    public void addAfterLoginSavesPlaceholdersDateAndTimeAndReloads() {
        // Starting logged out, the add button first opens LoginActivity. Returning its result must
        // lead MainActivity on to the editor, which AppDriver.next then picks up.
        MainActivity mainActivity = AppDriver.agreeAndStart();
        click(mainActivity.findViewById(R.id.iv_add));
        LoginActivity loginActivity = AppDriver.next(mainActivity, LoginActivity.class);
        AppDriver.login(loginActivity, AppDriver.newPhone(), "123456");
        AppDriver.returnResult(mainActivity, loginActivity);
        SimpleSpaceActivity add = AppDriver.next(mainActivity, SimpleSpaceActivity.class);
        // A blank title and description are saved as the placeholders checked below.
        type(add, "", "");
        click(add.findViewById(R.id.tv_save));
        AppDriver.waitUntil(add::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        AppDriver.returnResult(mainActivity, add);
        AppDriver.waitUntil(() -> list(mainActivity).getAdapter().getItemCount() == 1);

        View row = AppDriver.row(list(mainActivity), 0);
        assertEquals("无标题", title(mainActivity, 0));
        assertEquals("无描述", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        // The expected date uses GMT+08 so the assertion does not depend on the JVM's default
        // zone. The time is only checked as two-digit hours and minutes, since the minute can
        // change during the test.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        assertEquals(format.format(new Date()), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void editReplacesTheStoredRecordAndTheRowInPlace() {
        MainActivity mainActivity = withRecords("第一条", "第二条", "第三条");
        // Position 2 is the oldest record, 第一条, because the list is newest first.
        click(AppDriver.row(list(mainActivity), 2));
        SimpleSpaceActivity edit = AppDriver.next(mainActivity, SimpleSpaceActivity.class);
        assertEquals("第一条", ((TextView) edit.findViewById(R.id.et_title)).getText().toString());
        type(edit, "改过的第一条", "新的描述");
        click(edit.findViewById(R.id.tv_save));
        AppDriver.waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        AppDriver.returnResult(mainActivity, edit);

        // The edited record keeps position 2 and the stored order is unchanged, so saving an edit
        // updates the existing record rather than adding a new one at the top.
        assertEquals("改过的第一条", title(mainActivity, 2));
        assertEquals("第二条", title(mainActivity, 1));
        assertEquals(List.of("改过的第一条", "第二条", "第三条"), storedTitles());
    }

    @Test
    public void deleteRemovesFromBackendAndListUntilEmpty() {
        MainActivity mainActivity = withRecords("第一条", "第二条");
        // Row 0 is the newest record, 第二条, so 第一条 is what remains.
        click(AppDriver.row(list(mainActivity), 0).findViewById(R.id.iv_delete));
        AppDriver.waitUntil(() -> list(mainActivity).getAdapter().getItemCount() == 1);
        assertEquals("第一条", title(mainActivity, 0));
        assertEquals(List.of("第一条"), storedTitles());

        click(AppDriver.row(list(mainActivity), 0).findViewById(R.id.iv_delete));
        // Deleting the last record brings the retry empty view back.
        AppDriver.waitUntil(() -> list(mainActivity).getAdapter().getItemCount() == 0);
        assertEquals(List.of(), storedTitles());
        assertTrue(AppDriver.viewWithText(mainActivity, "暂无数据，点击重试").isShown());
    }

    @Test
    public void unsavedChangesAskToSaveOrDiscard() {
        MainActivity mainActivity = withRecords("无标题");
        //存的是占位标题：打开后标题为空，未修改直接关闭
        click(AppDriver.row(list(mainActivity), 0));
        SimpleSpaceActivity edit = AppDriver.next(mainActivity, SimpleSpaceActivity.class);
        assertEquals("", ((TextView) edit.findViewById(R.id.et_title)).getText().toString());
        edit.onBackPressed();
        // Finishing at once with no 提示 dialog shows that an unchanged record closes without
        // asking.
        assertTrue(edit.isFinishing());
        assertNull(AppDriver.dialog("提示"));

        click(mainActivity.findViewById(R.id.iv_add));
        SimpleSpaceActivity discard = AppDriver.next(mainActivity, SimpleSpaceActivity.class);
        type(discard, "不要了", "");
        discard.onBackPressed();
        // The negative button discards the edit: 不要了 never reaches the backend, as the final
        // stored list shows.
        click(AppDriver.dialog("提示").getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(discard.isFinishing());

        click(mainActivity.findViewById(R.id.iv_add));
        SimpleSpaceActivity save = AppDriver.next(mainActivity, SimpleSpaceActivity.class);
        type(save, "要保存", "");
        // The back arrow goes through the same prompt as the system back key; its positive button
        // saves before finishing.
        click(save.findViewById(R.id.iv_back));
        click(AppDriver.dialog("提示").getButton(AlertDialog.BUTTON_POSITIVE));
        AppDriver.waitUntil(save::isFinishing);
        // MainActivity gets result code 24 from a save made through the prompt.
        assertEquals(24, shadowOf(save).getResultCode());
        assertEquals(List.of("无标题", "要保存"), storedTitles());
    }

    @Test
    public void uploadRulesAreShownInADialog() {
        MainActivity mainActivity = AppDriver.loggedIn(AppDriver.newPhone());
        click(mainActivity.findViewById(R.id.iv_add));
        SimpleSpaceActivity add = AppDriver.next(mainActivity, SimpleSpaceActivity.class);
        click(add.findViewById(R.id.iv_notice));
        // Only the first and the last of the numbered rules are checked, by their exact text.
        String message = shadowOf(AppDriver.dialog("上传须知")).getMessage().toString();
        assertTrue(message.startsWith("1. 不得上传色情、暴力、政治等图片\n"));
        assertTrue(message.endsWith("8. 每天最多上传15张图片，每月最多上传400张图片"));
    }
}
