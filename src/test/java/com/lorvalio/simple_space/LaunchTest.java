/*
 * Tests for first-launch consent and the signed-out main screen. The first test opens both links
 * in the consent text, agrees, checks the stored consent flag, then relaunches and expects no
 * second consent dialog. The second refuses and expects the app to finish and kill its process.
 * The third checks the single example record and that each entry point opens LoginActivity.
 */
package com.lorvalio.simple_space;

import static com.lorvalio.simple_space.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalio.simple_space.view.LaunchActivity;
import com.lorvalio.simple_space.view.LoginActivity;
import com.lorvalio.simple_space.view.MainActivity;
import com.lorvalio.simple_space.view.WebViewActivity;
import com.orhanobut.hawk.Hawk;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * J1 启动与同意协议，J2 未登录时的示例列表
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void agreeStoresConsentAndOpensMainThenLaterStartsGoStraightOn() {
        LaunchActivity launchActivity = AppDriver.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On a first launch the consent dialog is the latest alert dialog.
        assertTrue(dialog.isShowing());
        //两个链接打开各自的网页
        TextView describe = dialog.findViewById(R.id.tv_describe);
        // The links are ClickableSpans in the description text, in the same order as titles.
        ClickableSpan[] links = ((Spanned) describe.getText()).getSpans(0, describe.length(), ClickableSpan.class);
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            // A second of looper time before each link tap, as click does, so two quick taps
            // aren't taken as a repeat.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The span is invoked directly with its TextView.
            links[i].onClick(describe);
            Intent web = shadowOf(launchActivity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(titles[i], web.getStringExtra("title"));
            assertTrue(web.getStringExtra("url").startsWith("https://"));
        }

        click(dialog.findViewById(R.id.tv_agree));
        // Consent is stored in Hawk under key_is_agree_pact; false is the default when it is
        // absent.
        assertTrue(Hawk.get("key_is_agree_pact", false));
        AppDriver.next(launchActivity, MainActivity.class);
        assertTrue(launchActivity.isFinishing());

        // Same test, so Hawk still holds the consent given above.
        LaunchActivity secondStart = AppDriver.launch();
        //协议对话框只在首次启动时出现
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown.findViewById(R.id.tv_agree) != null).count());
        AppDriver.next(secondStart, MainActivity.class);
    }

    @Test
    public void refuseClosesTheApp() {
        LaunchActivity launchActivity = AppDriver.launch();
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_refuse));
        assertTrue(launchActivity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Null: no activity was started after refusing.
        assertNull(shadowOf(launchActivity).getNextStartedActivity());
    }

    @Test
    public void exampleEntryIsShownAndItsTapsLeadToLogin() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        RecyclerView recyclerView = mainActivity.findViewById(R.id.recyclerview);
        // Signed out, the list holds one example record with fixed texts and 9 pictures.
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        android.view.View row = AppDriver.row(recyclerView, 0);
        assertEquals("欢迎来到[简空间]", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2000.01.01", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        assertEquals("00:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(9, ((RecyclerView) row.findViewById(R.id.rv_picture)).getAdapter().getItemCount());

        int[] entries = {R.id.iv_add, R.id.rl_configure, R.id.rl_question_feedback};
        // getNextStartedActivity removes each intent, so every check sees the one its own click
        // started.
        for (int id : entries) {
            click(mainActivity.findViewById(id));
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
        }
        // Tapping the example record also leads to login.
        click(row);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
