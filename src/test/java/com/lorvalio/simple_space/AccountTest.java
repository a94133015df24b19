/*
 * Robolectric tests for login and registration, logging out and backend error messages, each
 * driving the app through AppDriver and checking toasts, the user stored in Hawk under "user" and
 * the activities started. Login is checked with bad input first, then with a fresh phone that
 * registers and logs in, then with a wrong and a right password on a second LoginActivity. Logout
 * is followed into the restarted MainActivity, and the error test turns the network off before
 * logging in.
 */
package com.lorvalio.simple_space;

import static com.lorvalio.simple_space.AppDriver.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvalio.simple_space.bean.User;
import com.lorvalio.simple_space.tool.BmobExceptionTool;
import com.lorvalio.simple_space.view.LoginActivity;
import com.lorvalio.simple_space.view.MainActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.exception.BmobException;

/**
 * J3 登录 / 注册，J20 退出登录，J23 后端错误提示
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void loginChecksInputRegistersNewPhoneAndRejectsWrongPassword() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        click(mainActivity.findViewById(R.id.rl_configure));
        LoginActivity loginActivity = AppDriver.next(mainActivity, LoginActivity.class);
        String phone = AppDriver.newPhone();
        // Each row is phone, password and the expected toast: an empty phone, a seven-digit phone,
        // then an empty password.
        String[][] wrongInputs = {{"", "123456", "输入手机号码"}, {"1390000", "123456", "手机号码位数不正确"},
                {phone, "", "输入密码"}};
        for (String[] input : wrongInputs) {
            AppDriver.login(loginActivity, input[0], input[1]);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
        }
        // Hawk.get with a null default returns null when no user was saved, so none of the bad
        // inputs logged in.
        assertNull(Hawk.get("user", null));

        //新手机号：先注册再登录
        AppDriver.login(loginActivity, phone, "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // 24 is the result code a successful login leaves; AppDriver.loggedIn checks the same
        // value.
        assertEquals(24, shadowOf(loginActivity).getResultCode());
        User user = Hawk.get("user");
        assertEquals(phone, user.getPhone_number());
        assertNotNull(user.getObjectId());

        // A second LoginActivity built directly, so the already registered phone is tried against
        // the stored password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.login(again, phone, "654321");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the screen open for another try.
        assertFalse(again.isFinishing());
        AppDriver.login(again, phone, "123456");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Same objectId as after registration, so this login reused the account rather than
        // creating another.
        assertEquals(user.getObjectId(), Hawk.<User>get("user").getObjectId());
    }

    @Test
    public void logOutForgetsTheUserAndShowsTheExampleAgain() {
        MainActivity mainActivity = AppDriver.loggedIn(AppDriver.newPhone());
        View exit = mainActivity.findViewById(R.id.tv_exit_login);
        assertEquals(View.VISIBLE, exit.getVisibility());
        click(exit);
        // Confirms through the positive button of the dialog titled 退出登录.
        click(AppDriver.dialog("退出登录").getButton(AlertDialog.BUTTON_POSITIVE));
        assertNull(Hawk.get("user", null));
        assertTrue(mainActivity.isFinishing());
        MainActivity loggedOut = AppDriver.next(mainActivity, MainActivity.class);
        assertEquals(View.GONE, loggedOut.findViewById(R.id.tv_exit_login).getVisibility());
        // With no user, the list falls back to the single example entry that LaunchTest checks.
        assertEquals(1, ((RecyclerView) loggedOut.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void backendErrorsShowNoNetworkOrTheErrorText() {
        MainActivity mainActivity = AppDriver.agreeAndStart();
        click(mainActivity.findViewById(R.id.rl_configure));
        LoginActivity loginActivity = AppDriver.next(mainActivity, LoginActivity.class);
        ConnectivityManager manager = (ConnectivityManager) loginActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login must stop at the 网络未连接 toast and store no user.
        shadowOf(manager).setActiveNetworkInfo(null);
        AppDriver.login(loginActivity, AppDriver.newPhone(), "123456");
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertNull(Hawk.get("user", null));

        // showMessage is called directly: for code 101 the toast is the exception's toString.
        BmobException notFound = new BmobException(101, "object not found");
        BmobExceptionTool.showMessage(loginActivity, notFound);
        assertEquals(notFound.toString(), ShadowToast.getTextOfLatestToast());
    }
}
