/*
 * Tests for drawer entries and startup dialogs: update and notice, share, donate, cache cleaning,
 * feedback, agreement pages, back-button exit and upgrade logging. The configure JSON that
 * LocalWebHost serves is saved before each test and restored after, because tests rewrite it with
 * string replacement to switch the version or force-update values. giteeConfigure parses the saved
 * copy with Gson, so expected texts follow the served file instead of being hard-coded.
 */
package com.lorvalio.simple_space;

import static com.lorvalio.simple_space.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.lorvalio.simple_space.bean.GiteeConfigure;
import com.lorvalio.simple_space.view.MainActivity;
import com.lorvalio.simple_space.view.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import webhost.LocalWebHost;

/**
 * J14 更新与公告，J15 分享，J16 打赏，J17 缓存，J18 问题反馈，J19 协议页面，J21 返回退出，J22 升级信息
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Copy of the served configure JSON, taken before each test.
     */
    private String configure;

    @Before
    public void keepConfigure() {
        LocalWebHost.start();
        configure = LocalWebHost.configure;
    }

    @After
    public void restoreConfigure() {
        // LocalWebHost.configure is static, so a rewritten value would otherwise carry into the
        // next test.
        LocalWebHost.configure = configure;
    }

    private GiteeConfigure giteeConfigure() {
        return new Gson().fromJson(configure, GiteeConfigure.class);
    }

    private String text(MainActivity mainActivity, int id) {
        return ((TextView) mainActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionShowsUpdateAndNoticeDialogs() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        // With version_number 2 served, the drawer says 有新版本 and both the 公告 and update dialogs
        // appear.
        assertEquals("有新版本", text(mainActivity, R.id.tv_versition_state));
        assertEquals(giteeConfigure().getNotice(), shadowOf(AppDriver.dialog("公告")).getMessage().toString());
        AlertDialog update = AppDriver.dialog("有新版本");
        assertEquals(giteeConfigure().getUpdate_content(), shadowOf(update).getMessage().toString());
        // A normal update can be dismissed, so its negative button shows.
        assertEquals(View.VISIBLE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(update.getButton(AlertDialog.BUTTON_POSITIVE));
        // The update button opens the download URL with ACTION_VIEW.
        Intent download = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(giteeConfigure().getApp_download_url(), download.getDataString());

        //强制更新：无法关闭
        LocalWebHost.configure = configure.replace("\"force_update\": false", "\"force_update\": true");
        // A second start in the same test; dialog then returns the newest 有新版本 dialog.
        AppDriver.agreeAndStart();
        AlertDialog force = AppDriver.dialog("有新版本");
        assertFalse(shadowOf(force).isCancelable());
        assertEquals(View.GONE, force.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(force.getButton(AlertDialog.BUTTON_POSITIVE));
        // A forced update keeps the dialog open after its button.
        assertTrue(force.isShowing());
    }

    @Test
    public void sameVersionIsTheLatest() {
        // Served version 1 makes the state show the version name 1.0 instead of 有新版本.
        LocalWebHost.configure = configure.replace("\"version_number\": 2", "\"version_number\": 1");
        MainActivity mainActivity = AppDriver.agreeAndStart();
        assertEquals("1.0", text(mainActivity, R.id.tv_versition_state));
        click(mainActivity.findViewById(R.id.rl_check_update));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheConfiguredText() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        click(mainActivity.findViewById(R.id.rl_share_app));
        // Sharing goes through a chooser; the real send intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(giteeConfigure().getShare_app(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void donateWithoutAlipaySaysSo() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        click(mainActivity.findViewById(R.id.rl_donate_support));
        click(AppDriver.dialog("打赏作者").getButton(AlertDialog.BUTTON_POSITIVE));
        // The test environment has no payment app installed, so the positive button ends in this
        // toast, trailing spaces included.
        assertEquals("您未安装支付宝  (>ω･* )ﾉ  ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanCacheEmptiesItAndShowsTheNewSize() throws IOException {
        // A 3072-byte file in the app cache dir gives a nonzero cache size at start.
        File cached = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "cached");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3072]);
        }
        MainActivity mainActivity = AppDriver.agreeAndStart();
        assertFalse("0B".equals(text(mainActivity, R.id.tv_cache)));
        click(mainActivity.findViewById(R.id.rl_clean_cache));
        // Cleaning deletes the file itself, not only the size label.
        assertFalse(cached.exists());
        assertEquals("0B", text(mainActivity, R.id.tv_cache));
    }

    @Test
    public void feedbackPostsTheUserToTheFeedbackPage() {
        // Feedback needs a logged-in user; signed out, the same row opens LoginActivity.
        MainActivity mainActivity = AppDriver.loggedIn(AppDriver.newPhone());
        click(mainActivity.findViewById(R.id.rl_question_feedback));
        Intent intent = shadowOf(mainActivity).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("问题反馈", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        String objectId = intent.getStringExtra("open_id");
        // nickname is the first 8 characters of the objectId passed as open_id.
        assertEquals(objectId.substring(0, 8), intent.getStringExtra("nickname"));
        assertTrue(intent.getStringExtra("headimgurl").startsWith("https://"));
        //反馈页面以 POST 提交，不是普通加载
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(null, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void agreementAndPrivacyPagesOpen() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        // Rows and titles are paired by index.
        int[] rows = {R.id.rl_yhxy, R.id.rl_yszc};
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            click(mainActivity.findViewById(rows[i]));
            Intent intent = shadowOf(mainActivity).getNextStartedActivity();
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
            WebView webView = web.findViewById(R.id.web_view);
            // These pages load by URL, unlike the feedback page.
            assertEquals(intent.getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPress() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        DrawerLayout drawer = mainActivity.findViewById(R.id.drawer_layout);
        // false opens without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.LEFT, false);
        mainActivity.onBackPressed();
        //关闭动画在绘制时推进
        for (int i = 0; i < 100 && drawer.isDrawerOpen(Gravity.LEFT); i++) {
            // Up to 100 steps of 20 ms, 2 s of looper time; computeScroll advances the drawer's
            // closing scroll as drawing would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // The first back only closes the drawer.
        assertFalse(mainActivity.isFinishing());
        mainActivity.onBackPressed();
        // The second back only warns; a third right after finishes the activity.
        assertEquals("再按一次退出App", ShadowToast.getTextOfLatestToast());
        assertFalse(mainActivity.isFinishing());
        mainActivity.onBackPressed();
        assertTrue(mainActivity.isFinishing());
        // ShadowProcess records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void upgradeInfoIsLoggedAsMissingWithoutAnUpgradeServer() {
        AppDriver.agreeAndStart();
        // With no upgrade server the app logs 无升级信息 under tag TAG.
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> "无升级信息".equals(log.msg)));
    }
}
