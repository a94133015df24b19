/*
 * Test helper that drives the app the way a launcher and a user would, advancing Robolectric's
 * main looper by hand. launch starts LocalWebHost, resets static state and opens LaunchActivity;
 * agreeAndStart and loggedIn build on it to reach a MainActivity ready for checks. Started
 * activities are followed with next, which builds them from the recorded intent, and results go
 * back with returnResult. click advances a simulated second first so clicks are not taken as
 * repeats, and waitUntil polls while background work posts back to the main thread. The phones
 * counter is static and shared by every test in one JVM.
 */
package com.lorvalio.simple_space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalio.simple_space.tool.NoDoubleClickTool;
import com.lorvalio.simple_space.view.LaunchActivity;
import com.lorvalio.simple_space.view.LoginActivity;
import com.lorvalio.simple_space.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import webhost.LocalWebHost;

/**
 * 启动类和测试共用：像启动器和用户一样驱动应用
 */
public class AppDriver {

    /** 像启动器一样打开欢迎界面，并等过 500ms */
    public static LaunchActivity launch() {
        LocalWebHost.start();
        // Resets static state so each launch behaves like a cold start.
        newProcess();
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LaunchActivity launchActivity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // Advances the looper clock by 500 ms so delayed work posted in that window runs before
        // returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return launchActivity;
    }

    /** 新进程里应用的静态状态从零开始（这里只有防重复点击的时间） */
    private static void newProcess() {
        try {
            // A static field, so the receiver passed to setLong is null.
            java.lang.reflect.Field lastClickTime = NoDoubleClickTool.class.getDeclaredField("lastClickTime");
            lastClickTime.setAccessible(true);
            lastClickTime.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test at once instead of leaving an old click
            // time behind.
            throw new IllegalStateException(e);
        }
    }

    /** 启动应用：首次启动时在协议对话框中点“同意”；进入主界面并等配置文件读完（显示公告） */
    public static MainActivity agreeAndStart() {
        // Counted before launching, because ShadowDialog keeps dialogs from earlier launches in
        // the same test.
        int notices = dialogs("公告");
        LaunchActivity launchActivity = launch();
        AlertDialog pact = ShadowAlertDialog.getLatestAlertDialog();
        // The consent dialog shows only on first start, so a later dialog without tv_agree is left
        // alone.
        if (pact != null && pact.isShowing() && pact.findViewById(R.id.tv_agree) != null) {
            click(pact.findViewById(R.id.tv_agree));
        }
        MainActivity mainActivity = next(launchActivity, MainActivity.class);
        // Returns once one more 公告 dialog has shown, which marks the configure file as read.
        waitUntil(() -> dialogs("公告") > notices);
        return mainActivity;
    }

    /** 从侧边栏“图库配置”登录（未注册的手机号会先注册），登录后主界面加载该用户的记录 */
    public static MainActivity loggedIn(String phoneNumber) {
        MainActivity mainActivity = agreeAndStart();
        click(mainActivity.findViewById(R.id.rl_configure));
        LoginActivity loginActivity = next(mainActivity, LoginActivity.class);
        login(loginActivity, phoneNumber, "123456");
        // Fails early unless login ended with result 24.
        assertEquals(24, shadowOf(loginActivity).getResultCode());
        // Without this step MainActivity never sees the login result.
        returnResult(mainActivity, loginActivity);
        return mainActivity;
    }

    /** 还没注册过的手机号 */
    public static String newPhone() {
        // The first call gives 13900000001: 139 plus the counter zero-padded to eight digits,
        // eleven digits in all; the counter only grows, so numbers don't repeat within a JVM.
        return String.format("139%08d", ++phones);
    }

    private static int phones;

    /** 在登录界面输入手机号和密码并点击登录 */
    public static void login(LoginActivity loginActivity, String phoneNumber, String password) {
        TextView phone = loginActivity.findViewById(R.id.et_phone_number);
        // Gives the activity a current focus, as typing into the field would.
        shadowOf(loginActivity).setCurrentFocus(phone);
        phone.setText(phoneNumber);
        ((TextView) loginActivity.findViewById(R.id.et_password)).setText(password);
        // Counting toasts rather than reading text lets the wait notice a new toast even if it
        // repeats the last one.
        int toasts = ShadowToast.shownToastCount();
        click(loginActivity.findViewById(R.id.tv_login_register));
        // A finished activity or any new toast ends the wait; neither within about 10 s fails the
        // test.
        waitUntil(() -> loginActivity.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    /** 打开 from 最近启动的界面 */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed once; with none started, getComponent throws on null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** 把 child 的结果交回 parent（按 child 的请求码） */
    public static void returnResult(Activity parent, Activity child) {
        // The child's own starting intent is passed so the result matches the request the parent
        // made.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Runs the work that receiving the result posted.
        idle();
    }

    /** 像用户一样点击（两次点击之间隔开 1s，不算重复点击） */
    public static void click(View view) {
        // One simulated second between clicks, so consecutive helper clicks are never treated as
        // double clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /** 显示过的标题为 title 的对话框个数 */
    public static int dialogs(String title) {
        int count = 0;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) shown).getTitle())) {
                count++;
            }
        }
        return count;
    }

    /** 最近显示的标题为 title 的对话框 */
    public static AlertDialog dialog(String title) {
        AlertDialog found = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && title.contentEquals(shadowOf((AlertDialog) shown).getTitle())) {
                // Later matches overwrite earlier ones, so the last shown wins; null when none
                // match.
                found = (AlertDialog) shown;
            }
        }
        return found;
    }

    /** 界面中显示 text 的控件 */
    public static View viewWithText(Activity activity, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // First match only; null when no view shows the text.
        return views.isEmpty() ? null : views.get(0);
    }

    /** 列表第 position 行 */
    public static View row(RecyclerView recyclerView, int position) {
        // A fixed 1080 by 10000 layout makes the RecyclerView bind rows, since it has no real
        // screen size in the test; rows beyond that height get no holder.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 10000);
        // Throws if position is not bound, because the holder is then null.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void idle() {
        // Runs every main-looper task due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等待后台线程的结果回到主线程（最多 10s） */
    public static void waitUntil(BooleanSupplier condition) {
        // 1000 rounds with a 10 ms sleep give about 10 s of real time, since background threads
        // run on the real clock, not the looper's.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // On interrupt, stop waiting and fail.
                break;
            }
        }
        fail("等待超时");
    }
}
