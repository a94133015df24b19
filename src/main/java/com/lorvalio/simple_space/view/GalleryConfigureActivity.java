/*
 * Lets the signed-in user view and edit the UID and Token on their user record. On creation it
 * fills both fields from the user cached in Hawk under "user". It then fetches a remote JSON
 * configuration whose description and link text fill two text views, and switches the
 * UiStatusController to its success or error state. A retry from that controller repeats only the
 * fetch. Saving trims both fields and refuses empties. It then updates the server record named by
 * the cached user's objectId, and on success writes the same values into the cached copy before
 * closing.
 */
package com.lorvalio.simple_space.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.fengchen.uistatus.UiStatusController;
import com.fengchen.uistatus.controller.IUiStatusController;
import com.fengchen.uistatus.listener.OnCompatRetryListener;
import com.google.gson.Gson;
import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.bean.GiteeConfigure;
import com.lorvalio.simple_space.bean.User;
import com.lorvalio.simple_space.tool.BmobExceptionTool;
import com.lorvalio.simple_space.tool.HttpTool;
import com.lorvalio.simple_space.tool.NoDoubleClickTool;
import com.lorvalio.simple_space.tool.ToastTool;
import com.orhanobut.hawk.Hawk;

/**
 * 图库配置（UID、Token）
 */
public class GalleryConfigureActivity extends Activity implements View.OnClickListener {

    private EditText etUid,etToken;
    private TextView tvDesc,tvUrl,tvSave;

    /**
     * Bound to this activity in onCreate. It switches the screen between status layouts and
     * reports retries back to initData.
     */
    private UiStatusController uiStatusController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_configure);
        // Must be bound before initData runs, because both callbacks of the fetch call
        // changeUiStatus on it.
        uiStatusController = UiStatusController.get().bind(this);
        uiStatusController.setOnCompatRetryListener(new OnCompatRetryListener() {
            @Override
            public void onUiStatusRetry(int nextStatus,
                                        Object nextData, IUiStatusController controller, View view) {
                // A retry repeats only the remote fetch. The UID and Token fields keep whatever
                // the user has typed.
                initData();
            }
        });

        initView();
        initData();
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvDesc = findViewById(R.id.tv_desc);
        tvUrl = findViewById(R.id.tv_url);
        tvUrl.setOnClickListener(this);
        tvSave = findViewById(R.id.tv_save);
        tvSave.setOnClickListener(this);
        etUid = findViewById(R.id.et_uid);
        etToken = findViewById(R.id.et_token);
        //填充用户信息
        User user = Hawk.get("user", null);
        // With no cached user, both fields stay empty. Each value is copied only when non-empty,
        // so a null or blank uid or token leaves that field as the layout defines it.
        if (user != null) {
            String uid = user.getUid();
            String token = user.getToken();
            if (!TextUtils.isEmpty(uid)) {
                etUid.setText(uid);
            }
            if (!TextUtils.isEmpty(token)) {
                etToken.setText(token);
            }
        }
    }

    private void initData(){
        getGiteeConfigure();
    }

    /**
     * 获取仓库配置信息
     */
    private void getGiteeConfigure() {
        // Both callbacks post their work with runOnUiThread before touching views or the status
        // controller.
        HttpTool.getInstance().get("https://config.example/simple_space/configure.json", new HttpTool.ResultCallBack() {
            @Override
            public void returnJsonObject(String jsonObject) {
                GalleryConfigureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A parse failure lands in the catch and shows the error state instead
                            // of crashing. So does a null result from Gson, which makes the
                            // following getter call throw.
                            GiteeConfigure giteeConfigure = new Gson().fromJson(jsonObject, GiteeConfigure.class);
                            String gallery_configure_desc = giteeConfigure.getGallery_configure_desc();
                            // Blank values keep the text the layout already shows.
                            if (!TextUtils.isEmpty(gallery_configure_desc)) {
                                tvDesc.setText(gallery_configure_desc);
                            }
                            String imgurl_url = giteeConfigure.getImgurl_url();
                            // The text set here is later opened as the URL when tv_url is tapped,
                            // so an unfilled value sends the layout's default text instead.
                            if (!TextUtils.isEmpty(imgurl_url)) {
                                tvUrl.setText(imgurl_url);
                            }
                            //成功状态
                            uiStatusController.changeUiStatus(6);
                        } catch (Exception e) {
                            //错误状态
                            uiStatusController.changeUiStatus(4);
                        }
                    }
                });
            }

            @Override
            public void returnException(String exceptionMsg) {
                GalleryConfigureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //错误状态
                        uiStatusController.changeUiStatus(4);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click goes through the debounce first, so a repeat tap inside NoDoubleClickTool's
        // window is dropped before any branch runs.
        if (NoDoubleClickTool.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_url:
                // Opens whatever tvUrl holds at tap time, which is the layout default until the
                // fetch has filled it.
                startActivity(new Intent(GalleryConfigureActivity.this, WebViewActivity.class).
                        putExtra("title", "图库配置").
                        putExtra("url", tvUrl.getText().toString()));
                break;
            case R.id.tv_save:
                String uid = etUid.getText().toString().trim();
                String token = etToken.getText().toString().trim();
                // Trimming happens first, so input of only spaces counts as empty and no request
                // is sent.
                if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    ToastTool.getInstance().show(this, "UID或Token不能为空");
                } else {
                    // The dialog is local and cancelable by the back key, so the user can dismiss
                    // it while the update is still running. That is why the callback checks
                    // isShowing before cancelling.
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("保存中...");
                    progressDialog.show();
                    User userLocal = Hawk.get("user", null);
                    if (userLocal != null) {
                        // The cached user only supplies the objectId of the record to update. The
                        // new values travel on this fresh object.
                        User user = new User();
                        user.setUid(uid);
                        user.setToken(token);
                        user.update(userLocal.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    // The cached copy is changed only after the server reports no
                                    // error, so a failed update leaves the cached user as it was.
                                    userLocal.setUid(uid);
                                    userLocal.setToken(token);
                                    Hawk.put("user", userLocal);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    ToastTool.getInstance().show(GalleryConfigureActivity.this, "保存成功");
                                    finish();
                                } else {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.cancel();
                                    }
                                    // On failure the screen stays open with the typed values, so
                                    // the user can retry the save.
                                    BmobExceptionTool.showMessage(GalleryConfigureActivity.this, e);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

}
