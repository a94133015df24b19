/*
 * Shows the signed-in user's list of entries in a RecyclerView wrapped by a multi-state page
 * controller, or example entries when no user is stored, and hosts a side drawer of settings
 * actions. onCreate binds the controller and wires the views in initView. It then calls initData,
 * which fetches remote configuration and either loads example data or the backend list. Entry and
 * menu clicks open other activities with request codes 20 to 23. onActivityResult reloads the list
 * or patches one entry when result code 24 comes back. allDataList is the one list that the
 * adapter, the callbacks and the result handler all read and change.
 */
package com.lorvalio.simple_space.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fengchen.uistatus.UiStatusController;
import com.fengchen.uistatus.controller.IUiStatusController;
import com.fengchen.uistatus.listener.OnCompatRetryListener;
import com.google.gson.Gson;
import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.adapter.DataListRecyclerViewAdapter;
import com.lorvalio.simple_space.bean.DataList;
import com.lorvalio.simple_space.bean.ExampleData;
import com.lorvalio.simple_space.bean.GiteeConfigure;
import com.lorvalio.simple_space.bean.User;
import com.lorvalio.simple_space.tool.AppTool;
import com.lorvalio.simple_space.tool.BmobTool;
import com.lorvalio.simple_space.tool.BuglyUpdateTool;
import com.lorvalio.simple_space.tool.CacheTool;
import com.lorvalio.simple_space.tool.HawkTool;
import com.lorvalio.simple_space.tool.HttpTool;
import com.lorvalio.simple_space.tool.NoDoubleClickTool;
import com.lorvalio.simple_space.tool.ToastTool;
import com.lorvalio.simple_space.widget.AlertDiaLogTool;
import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every drawer and toolbar click in onClick; entry clicks go through the adapter listener
 * set in initView.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    private RecyclerView recyclerView;//数据展示RecyclerView
    private DataListRecyclerViewAdapter adapter;//数据展示RecyclerView适配器
    /**
     * Handed to the adapter at construction and refilled in place with clear and addAll, so the
     * field itself is never reassigned.
     */
    private List<DataList> allDataList = new ArrayList<>();//数据展示集合

    /**
     * Switched to status 1 while loading, and to 4 or 6 depending on whether the list ended up
     * empty.
     */
    private UiStatusController uiStatusController; //多状态页面控制器

    private DrawerLayout drawerLayout; //侧边栏布局
    private TextView tvVersitionState; //检查版本更新状态文本框（有新版本时展示“有新版本”）

    private TextView tvCaChe;//缓存展示文本框

    /**
     * Stays null until the remote configuration request succeeds and parses; the share and
     * check-update clicks do nothing while it is null.
     */
    private GiteeConfigure giteeConfigure; //存放Gitee配置文件的类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recyclerview);
        // The controller must be bound before initView and initData run, since initData changes
        // its status right away.
        uiStatusController = UiStatusController.get().bind(recyclerView);//绑定 RecyclerView 数据展示页面
        // A retry from the status page reruns the whole of initData, including the configuration
        // request and the update check.
        uiStatusController.setOnCompatRetryListener(new OnCompatRetryListener() {
            @Override
            public void onUiStatusRetry(int uiStatus, Object rawData, IUiStatusController controller, View retryView) {
                initData();
            }
        });
        // initView must come before initData because initData uses drawerLayout, the adapter and
        // tvVersitionState.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        drawerLayout = findViewById(R.id.drawer_layout);
        findViewById(R.id.iv_menu).setOnClickListener(this); //侧边栏弹出图标
        findViewById(R.id.iv_add).setOnClickListener(this); //添加记录
        //drawerLayout各个View
        drawerLayout.findViewById(R.id.rl_configure).setOnClickListener(this);//配置
        drawerLayout.findViewById(R.id.rl_donate_support).setOnClickListener(this); //打赏作者
        drawerLayout.findViewById(R.id.rl_check_update).setOnClickListener(this);  //检查更新
        tvVersitionState = drawerLayout.findViewById(R.id.tv_versition_state);
        // Shows the local version name until the remote configuration may replace it with the
        // new-version text.
        tvVersitionState.setText(AppTool.getVersionName(MainActivity.this));
        drawerLayout.findViewById(R.id.rl_share_app).setOnClickListener(this);  //分享App
        drawerLayout.findViewById(R.id.rl_clean_cache).setOnClickListener(this); //清除缓存
        tvCaChe = drawerLayout.findViewById(R.id.tv_cache);//缓存展示文本框
        // A failure to measure the cache is reported to the crash service and the text is left as
        // laid out.
        try {
            tvCaChe.setText(CacheTool.getTotalCacheSize(MainActivity.this));
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        drawerLayout.findViewById(R.id.rl_question_feedback).setOnClickListener(this); //问题反馈
        drawerLayout.findViewById(R.id.rl_yhxy).setOnClickListener(this); //用户协议
        drawerLayout.findViewById(R.id.rl_yszc).setOnClickListener(this); //隐私政策
        drawerLayout.findViewById(R.id.tv_exit_login).setOnClickListener(this); //退出登录

        // The adapter gets allDataList itself, so later notify calls show whatever has been put
        // into this list.
        adapter = new DataListRecyclerViewAdapter(MainActivity.this, allDataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DataListRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int type, int fatherItemPositon, int clickPhotoIndex) {
                if (HawkTool.getInstance().isLogin()) {
                    // "position" counts from the end of the list: with 5 entries and
                    // fatherItemPositon 1 it is 5 - 1 - 1 = 3. Request code 20 lets
                    // onActivityResult patch this entry in place.
                    if (1 == type) {
                        //点击Item的任意空白区域
                        startActivityForResult(new Intent(MainActivity.this, SimpleSpaceActivity.class)
                                .putExtra("is_add", false)
                                .putExtra("data", allDataList.get(fatherItemPositon))
                                .putExtra("index", fatherItemPositon)
                                .putExtra("position", allDataList.size() - 1 - fatherItemPositon), 20);
                    }
                    // Only the tapped entry's file list and the tapped photo's index are passed;
                    // PictureActivity opens at that index.
                    if (2 == type) {
                        //点击Item的图片区域
                        startActivity(new Intent(MainActivity.this, PictureActivity.class)
                                .putExtra("data", (Serializable) allDataList.get(fatherItemPositon).getFileList())
                                .putExtra("index", clickPhotoIndex));
                    }
                    if (3 == type) {
                        //点击Item右上角小图标
                        deleteOneItem(fatherItemPositon);
                    }
                } else {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 22);
                }
            }
        });
    }


    /**
     * 删除Bmob数据中指定位置的一条数据
     *
     * @param fatherItemPositon
     */
    private void deleteOneItem(int fatherItemPositon) {
        // Does nothing when no user is stored; otherwise the backend delete gets the position, the
        // user's id and the whole list, and the local row is removed only in the success callback.
        User user = Hawk.get("user", null);
        if (user != null) {
            BmobTool.getInstance().deleteOneDataList(MainActivity.this, fatherItemPositon, user.getObjectId(), allDataList, new BmobTool.BmobDeleteCallBack() {
                @Override
                public void deleteSuccess() {
                    adapter.deleteItem(fatherItemPositon);
                    // Once the last entry is gone the page switches to status 4.
                    if (allDataList.size() == 0) {
                        uiStatusController.changeUiStatus(4);
                    }
                }
            });
        }
    }


    /**
     * 从服务器加载配置文件，检查是否需要更新，并加载数据
     */
    private void initData() {
        // The configuration request runs asynchronously and does not hold up the list loading
        // below.
        getGiteeConfigure();

        User user = Hawk.get("user", null);
        // Without a stored user the logout entry is hidden, and the built-in example entries are
        // appended and shown with status 6; no backend call is made.
        if (user == null) {
            drawerLayout.findViewById(R.id.tv_exit_login).setVisibility(View.GONE);
            allDataList.addAll(ExampleData.returnExampleData()); //未登录，添加示例数据
            adapter.notifyDataSetChanged();
            uiStatusController.changeUiStatus(6);
        } else {
            drawerLayout.findViewById(R.id.tv_exit_login).setVisibility(View.VISIBLE);
            getBmobDatas();
        }
        // Runs on every call, so a retry also repeats the update check.
        BuglyUpdateTool.getUpdateInfor(MainActivity.this); //更新检查
    }

    /**
     * 从Bmob获取，所有的后端小空间数据列表
     */
    private void getBmobDatas() {
        // Status 1 is set even when no user is stored, in which case no request is made and the
        // status is left at loading.
        uiStatusController.changeUiStatus(1); //DataList展示页面处于加载中
        User user = Hawk.get("user", null);
        if (user != null) {
            BmobTool.getInstance().getDataList(this, user.getObjectId(), new BmobTool.DataListCallBack() {
                @Override
                public void returnDataList(List<DataList> dataListBeans) {
                    // The list is replaced rather than appended, so loads after login, add or
                    // retry start from the backend's list; scrolling resets the view to the first
                    // entry.
                    allDataList.clear();
                    allDataList.addAll(dataListBeans);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                    if (allDataList.size() == 0) {
                        uiStatusController.changeUiStatus(4);
                    } else {
                        uiStatusController.changeUiStatus(6);
                    }
                }
            });
        }
    }

    /**
     * 获取GiteeConfigure
     * 检查版本更新状态
     * 显示公告
     */
    private void getGiteeConfigure() {
        HttpTool.getInstance().get("https://repo.example/raw/master/app/src/main/res/simple_space/configure.json", new HttpTool.ResultCallBack() {
            @Override
            public void returnJsonObject(String result) {
                try {
                    // Parsing happens on the callback's thread; only the view and dialog work
                    // below is posted to the UI thread. Any exception from parsing or posting is
                    // swallowed, leaving giteeConfigure as it was.
                    giteeConfigure = new Gson().fromJson(result, GiteeConfigure.class);
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //检查版本更新
                            tvVersitionState.setText(giteeConfigure.getVersion_number() > AppTool.getVersionNumber(MainActivity.this) ? "有新版本" : AppTool.getVersionName(MainActivity.this));
                            // A remote number greater than the local one, e.g. 5 against 4, shows
                            // "有新版本" and the update dialog; an equal or lower number keeps the
                            // version name.
                            if (giteeConfigure.getVersion_number() > AppTool.getVersionNumber(MainActivity.this)) {
                                //有新版本
                                AlertDiaLogTool.getInstance().showAppUpdateDialog(MainActivity.this, giteeConfigure);
                            }
                            //显示公告
                            if (!TextUtils.isEmpty(giteeConfigure.getNotice())) {
                                AlertDiaLogTool.getInstance().showNoticeDialog(MainActivity.this, giteeConfigure.getNotice());
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }

            // Failed requests are ignored, so giteeConfigure keeps its earlier value, null on
            // first launch.
            @Override
            public void returnException(String exception) {
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Applies to every button handled here, so a fast second tap on any of them is dropped.
        if (NoDoubleClickTool.isFastDoubleClick()) { //防止重复点击
            return;
        }
        switch (view.getId()) {
            case R.id.iv_add: //添加记录
                if (HawkTool.getInstance().isLogin()) {
                    // Request code 21 marks an add, whose successful result reloads the whole
                    // list.
                    startActivityForResult(new Intent(MainActivity.this, SimpleSpaceActivity.class).putExtra("is_add", true), 21);//21：添加一条记录
                } else {
                    // Request code 23 makes onActivityResult go straight on to the add screen
                    // after a successful login.
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 23);
                }
                break;
            case R.id.iv_menu: //侧边栏弹出图标
                drawerLayout.openDrawer(Gravity.LEFT);
                break;

            case R.id.rl_configure: //配置
                // The configuration screen needs a stored user; otherwise login is opened with
                // code 22.
                User user = Hawk.get("user", null);
                if (user != null) {
                    startActivity(new Intent(MainActivity.this, GalleryConfigureActivity.class));
                } else {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 22);
                }
                break;

            case R.id.rl_share_app: //分享App
                // Sharing does nothing until the configuration has loaded with a non-empty share
                // text.
                if (giteeConfigure != null && !TextUtils.isEmpty(giteeConfigure.getShare_app())) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, giteeConfigure.getShare_app());
                        intent.setType("text/plain");
                        startActivity(Intent.createChooser(intent, "")); //弹出列表选择框
                    } catch (Exception e) {
                        CrashReport.postCatchedException(e);
                    }
                }
                break;
            case R.id.rl_donate_support: //打赏作者
                AlertDiaLogTool.getInstance().showDonateSupportDialog(MainActivity.this);
                break;
            case R.id.rl_clean_cache: //清除缓存
                try {
                    CacheTool.clearAllCache(MainActivity.this);
                    // The size is measured again after clearing, so the drawer shows what is left.
                    tvCaChe.setText(CacheTool.getTotalCacheSize(MainActivity.this));
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                    e.printStackTrace();
                }
                break;
            case R.id.rl_question_feedback: //问题反馈
                User feedbackUser = Hawk.get("user", null);
                if (feedbackUser != null) {
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class)
                            .putExtra("title", "问题反馈")
                            .putExtra("url", "https://support.qq.com/product/PRODUCT_ID?d-wx-push=1")
                            .putExtra("open_id", feedbackUser.getObjectId())
                            .putExtra("nickname", feedbackUser.getObjectId().length() > 8 ? feedbackUser.getObjectId().substring(0, 8) : feedbackUser.getObjectId())
                            .putExtra("headimgurl", "https://repo.example/raw/master/app/src/main/res/xx/tuxiaochao_user_avatar.png")
                    );
                } else {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 22);
                }
                break;
            case R.id.rl_yhxy: //用户协议
                startActivity(new Intent(MainActivity.this, WebViewActivity.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url", "https://docs.qq.com/document/USER_AGREEMENT_DOC_ID")
                );
                break;
            case R.id.rl_yszc: //隐私政策
                startActivity(new Intent(MainActivity.this, WebViewActivity.class)
                        .putExtra("title", "隐私政策")
                        .putExtra("url", "https://docs.qq.com/document/PRIVACY_POLICY_DOC_ID")
                );
                break;
            case R.id.rl_check_update: //检查更新
                // Before the configuration loads, this click does nothing, not even the toast.
                if (giteeConfigure != null) {
                    if (giteeConfigure.getVersion_number() > AppTool.getVersionNumber(MainActivity.this)) { //版本更新
                        AlertDiaLogTool.getInstance().showAppUpdateDialog(MainActivity.this, giteeConfigure);
                    } else {
                        ToastTool.getInstance().show(MainActivity.this, "已是最新版本");
                    }
                }
                break;
            case R.id.tv_exit_login: //退出登录
                AlertDiaLogTool.getInstance().showExitDialog(MainActivity.this);
                break;
        }
    }


    //回调处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 24 is the success code checked in every branch; any other result is ignored.
        if (23 == requestCode && 24 == resultCode) {
            //首页点击添加，跳转去登录页面登录成功，再跳转到SimpleSpaceActivity
            drawerLayout.findViewById(R.id.tv_exit_login).setVisibility(View.VISIBLE);
            // After a login started from the add button, the add screen opens at once and the list
            // is reloaded behind it.
            startActivityForResult(new Intent(MainActivity.this, SimpleSpaceActivity.class).putExtra("is_add", true), 21);
            getBmobDatas();//获取后端数据
        }

        // A login started from an entry, the configuration item or the feedback item only reloads
        // the list.
        if (22 == requestCode && 24 == resultCode) {
            //从侧边栏配置、问题反馈或列表项跳转去登录页面，登录成功
            drawerLayout.findViewById(R.id.tv_exit_login).setVisibility(View.VISIBLE);
            getBmobDatas();//获取后端数据
        }

        if (21 == requestCode && 24 == resultCode) {
            //添加返回，刷新数据
            getBmobDatas();//获取后端数据
        }

        if (20 == requestCode && 24 == resultCode) {
            //修改返回
            int index = data.getIntExtra("index", 0);
            DataList dataList = allDataList.get(index);
            DataList newDataList = (DataList) data.getSerializableExtra("data");
            dataList.setTitle(newDataList.getTitle());
            dataList.setDesc(newDataList.getDesc());
            dataList.setDate(newDataList.getDate());
            dataList.setTime(newDataList.getTime());
            dataList.setFileList(newDataList.getFileList());
            adapter.notifyItemChanged(index);
        }
    }

    //再按一次退出app
    private long mExitTime;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits, e.g. presses at 0 and 1500 ms; a press at 2500 ms
        // only re-arms. The analytics session is closed before finishing, then the process is
        // killed.
        if (System.currentTimeMillis() - mExitTime < 2000) {
            MobclickAgent.onKillProcess(getApplicationContext());
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // An open drawer is closed without arming exit, so quitting still needs two more
            // presses.
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) { //如果左侧边栏已经展开
                drawerLayout.closeDrawer(Gravity.LEFT); //直接关闭侧边栏
                return;
            }
            mExitTime = System.currentTimeMillis();
            ToastTool.getInstance().show(MainActivity.this, "再按一次退出App");
        }
    }
}
