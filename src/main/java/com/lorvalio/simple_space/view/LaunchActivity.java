/*
 * Shows a splash layout and, half a second later, decides where to go based on the Hawk flag
 * key_is_agree_pact. The delayed StartUpRunnable holds the activity weakly, and onDestroy removes
 * all pending callbacks from the handler. Without prior agreement, a non-cancelable dialog
 * explains the terms and offers two red clickable links that open WebViewActivity. Agreeing stores
 * the flag, runs SimpleSpaceApplication.init and opens MainActivity. Refusing finishes the
 * activity and kills the process. If the flag is already set, the same init and launch happen
 * without the dialog.
 */
package com.lorvalio.simple_space.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.SimpleSpaceApplication;
import com.lorvalio.simple_space.tool.NoDoubleClickTool;
import com.orhanobut.hawk.Hawk;

import java.lang.ref.WeakReference;

/**
 * 欢迎界面
 */

public class LaunchActivity extends Activity {

    /**
     * In the shown code this is used only to post the delayed start runnable. It is kept in a
     * field so onDestroy can clear it.
     */
    private StartUpHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        // Created on the main thread, so the posted runnable also runs there and may touch views.
        handler = new StartUpHandler(this);
        //跳转主界面
        handler.postDelayed(new StartUpRunnable(this), 500);
    }

    @Override
    protected void onDestroy() {
        if (handler != null){
            // Passing null removes every pending callback and message. A launch screen closed
            // within the 500 ms delay therefore never runs the start logic.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Declared static and holding a weak reference, so a queued message does not keep the activity
     * alive. handleMessage only logs the message code while the activity still exists.
     */
    private static class StartUpHandler extends Handler {
        private WeakReference<LaunchActivity> weakReference;

        public StartUpHandler(LaunchActivity launchActivity) {
            this.weakReference = new WeakReference<>(launchActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LaunchActivity launchActivity = weakReference.get();
            if (launchActivity != null) {
                Log.e("mmmmmmmm","handler "+msg.what);
            }
        }
    }

    /**
     * Static and weakly referencing the activity for the same reason as the handler. run does
     * nothing once the activity has been collected.
     */
    private static class StartUpRunnable implements Runnable {
        private WeakReference<LaunchActivity> weakReference;

        public StartUpRunnable(LaunchActivity launchActivity) {
            this.weakReference = new WeakReference<>(launchActivity);
        }

        @Override
        public void run() {
            if (weakReference != null) {
                LaunchActivity launchActivity = weakReference.get();
                if (launchActivity != null) {
                    //初始化
                    init(launchActivity);
                }
            }
        }

        /**
         * 初始化
         *
         * @param launchActivity LaunchActivity
         */
        private void init(LaunchActivity launchActivity) {
            // The flag defaults to false, so the dialog appears on first launch and again whenever
            // the stored flag is gone.
            boolean isAgree = Hawk.get("key_is_agree_pact", false);
            if (!isAgree) {
                View dialogView = LayoutInflater.from(launchActivity).inflate(R.layout.dialog_pact, null);
                TextView tvDescribe = dialogView.findViewById(R.id.tv_describe);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                String content = "我们将努力为你提供优秀的用户体验，在使用本应用的过程中，我们可能联网，并且申请部分权限。\n" +
                        "在使用前，请认真阅读并同意我们的<<用户协议>>和<<隐私政策>>，了解你的用户权益及相关使用数据的处理方法。";
                spannableStringBuilder.append(content);
                String userAgreementTitle = "<<用户协议>>";
                // Each span is placed by searching for its title inside content, so both texts
                // must stay in step. If the title is missing, indexOf gives -1 and setSpan fails
                // on the negative start. For example, "<<用户协议>>" is 8 characters, so endIndex is
                // startIndex + 8.
                int startIndex = content.indexOf(userAgreementTitle);
                int endIndex = startIndex+userAgreementTitle.length();
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (NoDoubleClickTool.isFastDoubleClick()){
                            return;
                        }
                        launchActivity.startActivity(new Intent(launchActivity, WebViewActivity.class).
                                putExtra("title", "用户协议").
                                putExtra("url", "https://docs.example/document/user-agreement"));
                    }
                },startIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Marks the same range red so each link stands out from the surrounding text.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),startIndex,
                        endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String privacyPolicyTitle = "<<隐私政策>>";
                // The two index variables are reused for the second title, so this search must
                // come after both spans of the first title are set.
                startIndex = content.indexOf(privacyPolicyTitle);
                endIndex = startIndex+privacyPolicyTitle.length();
                spannableStringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (NoDoubleClickTool.isFastDoubleClick()){
                            return;
                        }
                        launchActivity.startActivity(new Intent(launchActivity, WebViewActivity.class).
                                putExtra("title", "隐私政策").
                                putExtra("url", "https://docs.example/document/privacy-policy"));
                    }
                },startIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED),startIndex,
                        endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod, the TextView would not pass taps on to the
                // ClickableSpans.
                tvDescribe.setMovementMethod(LinkMovementMethod.getInstance());
                tvDescribe.setText(spannableStringBuilder);
                AlertDialog.Builder builder = new AlertDialog.Builder(launchActivity);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                // A transparent window background lets the inflated layout's own background show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Neither an outside tap nor the back key closes the dialog, so the user must
                // choose agree or refuse. The activity's own back key is also ignored by the empty
                // onBackPressed.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                dialogView.findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //同意
                        Hawk.put("key_is_agree_pact", true);
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        //加载应用
                        SimpleSpaceApplication.init(launchActivity);
                        // Application setup runs only after consent has been stored, and always
                        // before MainActivity starts.
                        launchActivity.startActivity(new Intent(launchActivity, MainActivity.class));
                        launchActivity.finish();
                    }
                });
                dialogView.findViewById(R.id.tv_refuse).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //拒绝
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        launchActivity.finish();
                        // After finishing the activity, the process is ended outright, so none of
                        // the app keeps running after a refusal.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            } else {
                // Consent was already given, so this follows the same path as the agree button
                // without showing the dialog.
                SimpleSpaceApplication.init(launchActivity);
                launchActivity.startActivity(new Intent(launchActivity, MainActivity.class));
                launchActivity.finish();
            }
        }
    }

    //屏蔽返回键
    @Override
    public void onBackPressed() {
    }
}
