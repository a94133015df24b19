/*
 * Signs a user in by phone number and password, and registers them on the spot when no record with
 * that number exists. login validates the input, hides the keyboard and shows the shared progress
 * dialog. It then queries for users whose phone_number equals the input. A match with an equal
 * password caches that User in Hawk under "user", reports the sign-in to MobclickAgent, returns
 * result code 24 and finishes; a match with another password shows an error. With no match, a new
 * User is saved and login runs again, so the second pass finds the new record.
 */
package com.lorvalio.simple_space.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.bean.User;
import com.lorvalio.simple_space.tool.AppTool;
import com.lorvalio.simple_space.tool.BmobExceptionTool;
import com.lorvalio.simple_space.tool.NoDoubleClickTool;
import com.lorvalio.simple_space.tool.ToastTool;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 登录 / 注册
 */
public class LoginActivity extends Activity {

    /**
     * Created once in onCreate and reused by every attempt, including the repeat call after
     * registration. Each path that ends an attempt cancels it.
     */
    private ProgressDialog progressDialog;
    private EditText et_phone_number,et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在登录...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        initView();
    }

    private void initView() {
        et_phone_number = findViewById(R.id.et_phone_number);
        et_password = findViewById(R.id.et_password);

        findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickTool.isFastDoubleClick()) {
                    return;
                }
                finish();
            }
        });

        findViewById(R.id.tv_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickTool.isFastDoubleClick()) {
                    return;
                }
                login();
            }
        });
    }

    private void login() {
        String phoneNumber = et_phone_number.getText().toString().trim();
        String passWord = et_password.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            ToastTool.getInstance().show(this, "输入手机号码");
            return;
        }

        // This is only a lower bound: 11 or more characters pass, so a 12-digit entry still
        // reaches the query.
        if (phoneNumber.length() < 11) {
            ToastTool.getInstance().show(this, "手机号码位数不正确");
            return;
        }

        if (TextUtils.isEmpty(passWord)) {
            ToastTool.getInstance().show(this, "输入密码");
            return;
        }

        //收起键盘
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The isShowing check matters for the repeat call after registration, which arrives while
        // the dialog is still up.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        BmobQuery<User> bmobQuery = new BmobQuery<>();
        //只查询该手机号的用户，不取回其他用户的数据
        bmobQuery.addWhereEqualTo("phone_number", phoneNumber);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                if (e == null){
                    User user = null;
                    // The loop checks the number again even though the query already filters on
                    // it, and stops at the first match. If one number has several records, the
                    // first one in the list is used.
                    for (int i = 0;i<list.size();i++){
                        if (phoneNumber.equals(list.get(i).getPhone_number())){
                            //已注册
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                            // Set before the password check, so a wrong password still counts as a
                            // found user and skips the registration branch below.
                            user = list.get(i);
                            //校验密码
                            if (passWord.equals(list.get(i).getPassword())){
                                //登录成功
                                MobclickAgent.onProfileSignIn(list.get(i).getObjectId());
                                Hawk.put("user", list.get(i));
                                ToastTool.getInstance().show(LoginActivity.this, "登录成功");
                                // Result code 24 tells the calling screen that a login happened.
                                // Leaving through tv_exit keeps the default cancelled result.
                                setResult(24);
                                finish();
                            }else {
                                ToastTool.getInstance().show(LoginActivity.this, "密码错误");
                            }
                            break;
                        }
                    }
                    // Still null only when no listed record has this number, which includes an
                    // empty result list.
                    if (user == null){
                        //注册
                        User newUser = new User();
                        newUser.setPhone_number(phoneNumber);
                        newUser.setPassword(passWord);
                        // Stores the current app version number, converted to text, on the new
                        // record.
                        newUser.setVersion_number(AppTool.getVersionNumber(LoginActivity.this) + "");
                        newUser.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                // On success the whole flow repeats through login(), which rereads
                                // both fields. The dialog stays up, so the next pass reuses it and
                                // cancels it when it finishes.
                                if (e == null) {
                                    //登录
                                    login();
                                } else {
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.cancel();
                                        }
                                    }
                                    BmobExceptionTool.showMessage(LoginActivity.this, e);
                                }
                            }
                        });
                    }
                }else {
                    //云端出现错误
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    }
                    BmobExceptionTool.showMessage(LoginActivity.this, e);
                }
            }
        });

    }

}
