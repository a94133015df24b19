/*
 * Tests for viewing, uploading and deleting pictures and for the gallery configure screen. The
 * static helpers are shared: configure puts a uid and token on the stored user, pick taps the last
 * cell of the file list and answers the picker with a content URI whose bytes are registered in
 * advance, pictureUrl taps a picture and reads its URL from the data extra of the started intent,
 * and read fetches those bytes over the network. Records with pictures come from
 * RecordTest.withRecords, so these tests rely on that class too.
 */
package com.lorvalio.simple_space;

import static com.lorvalio.simple_space.AppDriver.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalio.simple_space.bean.FileList;
import com.lorvalio.simple_space.bean.User;
import com.lorvalio.simple_space.view.GalleryConfigureActivity;
import com.lorvalio.simple_space.view.MainActivity;
import com.lorvalio.simple_space.view.PictureActivity;
import com.lorvalio.simple_space.view.SimpleSpaceActivity;
import com.lorvalio.simple_space.view.WebViewActivity;
import com.lorvalio.simple_space.widget.PhotoViewPager;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import webhost.LocalWebHost;

/**
 * J10 看图，J11 上传图片，J12 删除图片，J13 图库配置
 */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    /** 用户已配置 UID、Token */
    static void configure() {
        // Needs a logged-in user in Hawk; with none, user is null and setUid throws.
        User user = Hawk.get("user");
        user.setUid("uid");
        user.setToken("token");
        // put stores the updated user so later reads of "user" carry the uid and token.
        Hawk.put("user", user);
    }

    /** 点添加格，在相册里选中内容为 bytes 的图片 */
    static void pick(SimpleSpaceActivity activity, String name, byte[] bytes) {
        RecyclerView files = activity.findViewById(R.id.rv_add_file);
        // The add cell is the last item of the file list.
        click(AppDriver.row(files, files.getAdapter().getItemCount() - 1));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // The content resolver returns these bytes when uri is opened.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        // Answers the picker as if the user had chosen uri.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** 点第 position 张图片，从打开看图界面的数据中取它的地址 */
    static String pictureUrl(SimpleSpaceActivity activity, int position) {
        click(AppDriver.row(activity.findViewById(R.id.rv_add_file), position));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The data extra is a list of FileList; the cast is unchecked.
        return ((List<FileList>) intent.getSerializableExtra("data")).get(position).getPictureUrl();
    }

    static byte[] read(String url) throws IOException {
        // For an HTTP URL that answers 404, openStream throws FileNotFoundException, which the
        // delete test relies on.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void tappedPictureOpensThePagerAtItWithItsCounter() {
        MainActivity mainActivity = RecordTest.withRecords(3, "三张图");
        RecyclerView pictures = AppDriver.row(RecordTest.list(mainActivity), 0).findViewById(R.id.rv_picture);
        // The third picture, at index 2.
        click(pictures.findViewHolderForAdapterPosition(2).itemView);
        PictureActivity pictureActivity = AppDriver.next(mainActivity, PictureActivity.class);
        TextView index = pictureActivity.findViewById(R.id.tv_index);
        PhotoViewPager viewPager = pictureActivity.findViewById(R.id.vp);
        // The counter is position plus one over the count: index 2 of 3 shows 3/3.
        assertEquals("3/3", index.getText().toString());
        assertEquals(2, viewPager.getCurrentItem());
        viewPager.setCurrentItem(0);
        // Moving to page 0 updates it to 1/3.
        assertEquals("1/3", index.getText().toString());
    }

    @Test
    public void uploadChecksNetworkAndConfigureThenAddsThePictureOrShowsTheRefusal() throws IOException {
        MainActivity mainActivity = AppDriver.loggedIn(AppDriver.newPhone());
        click(mainActivity.findViewById(R.id.iv_add));
        SimpleSpaceActivity add = AppDriver.next(mainActivity, SimpleSpaceActivity.class);
        RecyclerView files = add.findViewById(R.id.rv_add_file);
        ConnectivityManager manager = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the original mobile info so it can be restored.
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Marks the mobile network disconnected, so tapping the add cell reports no connection.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        click(AppDriver.row(files, 0));
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With the network back but no uid or token, the add cell opens GalleryConfigureActivity.
        click(AppDriver.row(files, 0));
        assertEquals(GalleryConfigureActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        configure();
        // The bytes include CR LF and two dashes, so the round trip also shows they come back
        // unchanged.
        byte[] picture = {1, 2, 3, '\r', '\n', '-', '-', 4};
        pick(add, "1", picture);
        // Two items: the new picture plus the add cell.
        AppDriver.waitUntil(() -> files.getAdapter().getItemCount() == 2);
        //图床上保存的正是这张图片
        assertArrayEquals(picture, read(pictureUrl(add, 0)));

        // 5 MiB plus one byte, just over the limit.
        pick(add, "big", new byte[5 * 1024 * 1024 + 1]);
        AppDriver.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("单张图片限制大小为5M"));
        // The oversized picture is refused, so there are still two items.
        assertEquals(2, files.getAdapter().getItemCount());
    }

    @Test
    public void deletingAPictureRequestsItsDeleteUrlWhenItHasOne() throws IOException {
        MainActivity mainActivity = RecordTest.withRecords(2, "两张图");
        click(AppDriver.row(RecordTest.list(mainActivity), 0));
        SimpleSpaceActivity edit = AppDriver.next(mainActivity, SimpleSpaceActivity.class);
        RecyclerView files = edit.findViewById(R.id.rv_add_file);
        //没有删除地址的图片直接移除
        click(AppDriver.row(files, 1).findViewById(R.id.iv_delete));
        // Two left: the remaining picture and the add cell.
        assertEquals(2, files.getAdapter().getItemCount());

        configure();
        pick(edit, "2", new byte[]{7});
        // Three items: the old picture, the new upload and the add cell.
        AppDriver.waitUntil(() -> files.getAdapter().getItemCount() == 3);
        // The uploaded picture sits at index 1.
        String url = pictureUrl(edit, 1);
        click(AppDriver.row(files, 1).findViewById(R.id.iv_delete));
        // The item is removed once the delete request returns.
        AppDriver.waitUntil(() -> files.getAdapter().getItemCount() == 2);
        // The URL now answers not found.
        assertThrows(FileNotFoundException.class, () -> read(url));
    }

    @Test
    public void galleryConfigureLoadsTheDescriptionRetriesAndSavesUidAndToken() {
        MainActivity mainActivity = AppDriver.loggedIn(AppDriver.newPhone());
        // Saves the served configure, then serves plain text the app cannot use, so the screen
        // shows its retry text.
        String configure = LocalWebHost.configure;
        LocalWebHost.configure = "配置文件读取失败";
        click(mainActivity.findViewById(R.id.rl_configure));
        GalleryConfigureActivity gallery = AppDriver.next(mainActivity, GalleryConfigureActivity.class);
        AppDriver.waitUntil(() -> AppDriver.viewWithText(gallery, "暂无数据，点击重试") != null);
        // Restored before retrying, so the retry succeeds.
        LocalWebHost.configure = configure;
        click(AppDriver.viewWithText(gallery, "暂无数据，点击重试"));
        TextView url = gallery.findViewById(R.id.tv_url);
        // The url view shows only once the configure file loads.
        AppDriver.waitUntil(() -> url.isShown() && "https://imgurl.example/".contentEquals(url.getText()));
        assertTrue(((TextView) gallery.findViewById(R.id.tv_desc)).getText().toString().contains("UID"));
        click(url);
        Intent web = shadowOf(gallery).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://imgurl.example/", web.getStringExtra("url"));

        click(gallery.findViewById(R.id.tv_save));
        // Saving with empty fields is refused.
        assertEquals("UID或Token不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) gallery.findViewById(R.id.et_uid)).setText("my-uid");
        ((TextView) gallery.findViewById(R.id.et_token)).setText("my-token");
        click(gallery.findViewById(R.id.tv_save));
        // Saving finishes the activity once the backend answers.
        AppDriver.waitUntil(gallery::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        User local = Hawk.get("user");
        assertEquals("my-uid", local.getUid());
        User[] stored = new User[1];
        // Queries the backend directly to show the token was saved there, not only in Hawk.
        new BmobQuery<User>().getObject(local.getObjectId(), new QueryListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                stored[0] = user;
            }
        });
        // idle lets the posted callback run before stored is read.
        AppDriver.idle();
        assertEquals("my-token", stored[0].getToken());
    }
}
