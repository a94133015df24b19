/*
 * Screen for creating or editing one entry with a title, a description and a grid of uploaded
 * pictures, stored through BmobTool. An optional DataList in the intent prefills the editors and
 * picture list, and IS_ADD chooses between adding a new record and updating an existing one.
 * Picking an image uploads it with PictureTool and adds the returned URLs to allFileList, which
 * the grid adapter shares directly. Saving stamps the current date and time, and leaving with
 * unsaved changes asks through a dialog whether to save first.
 */
package com.lorvalio.simple_space.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvalio.simple_space.R;
import com.lorvalio.simple_space.adapter.AddFileRecyclerViewAdapter;
import com.lorvalio.simple_space.bean.DataList;
import com.lorvalio.simple_space.bean.ExampleData;
import com.lorvalio.simple_space.bean.FileList;
import com.lorvalio.simple_space.bean.ImgUrlBean;
import com.lorvalio.simple_space.bean.User;
import com.lorvalio.simple_space.tool.BmobTool;
import com.lorvalio.simple_space.tool.HttpTool;
import com.lorvalio.simple_space.tool.NetWorkTool;
import com.lorvalio.simple_space.tool.NoDoubleClickTool;
import com.lorvalio.simple_space.tool.PictureTool;
import com.lorvalio.simple_space.tool.ToastTool;
import com.lorvalio.simple_space.widget.AlertDiaLogTool;
import com.lorvalio.simple_space.widget.CustomEditText;
import com.lorvalio.simple_space.widget.GridSpaceItemDecoration;
import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SimpleSpaceActivity extends Activity implements View.OnClickListener {
	/**
	 * DATA carries the Serializable DataList being edited; IS_ADD is read in initData and defaults
	 * to true, so an intent without it opens in add mode.
	 */
	public static final String DATA = "data";
	public static final String IS_ADD = "is_add";
	// 缓存的标题信息
	private String oldTitle = "";
	// 缓存的描述内容
	private String oldDesc = "";
	// 缓存的图片url
	private List<FileList> oldFileList = new ArrayList<>();
	// 编辑的标题
	private CustomEditText etTitle;
	// 编辑的描述内容
	private CustomEditText etDesc;
	// 是否是添加标识符
	private boolean isAdd;
	// 用户id
	private String userId;
	// 进度等待框
	private ProgressDialog progressDialog;
	private RecyclerView rv_add_file;
	// 接口返回的图片url数据
	private List<FileList> allFileList = new ArrayList<>();
	// 适配器
	private AddFileRecyclerViewAdapter adapter;
	/**
	 * Kept only so an update can reuse the record's original date and time.
	 */
	private DataList oldDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_space);
		// initView fills the editors and grid from the intent; initData then sets isAdd and
		// userId, which are used only later by the save path.
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_notice).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		etTitle = findViewById(R.id.et_title);
		etDesc = findViewById(R.id.et_desc);
		Intent intent = getIntent();
		// Without DATA the cached oldTitle and oldDesc stay empty, so an empty new entry counts as
		// unchanged.
		if (intent != null && intent.hasExtra(DATA)) {
			DataList dataList = (DataList) intent.getSerializableExtra(DATA);
			oldDataList = dataList;
			List<FileList> fileList = dataList.getFileList();
			if (fileList != null) {
				// oldFileList keeps the intent's list while allFileList receives a copy of its
				// elements, so later adds and removes change only allFileList and the sizes can
				// differ.
				oldFileList = fileList;
				allFileList.addAll(fileList);
			}
			String title = dataList.getTitle();
			// The placeholder title written on save is not shown as text; oldTitle then stays
			// empty, so an untouched entry still compares equal.
			if (!TextUtils.isEmpty(title) && !"无标题".equals(title)) {
				oldTitle = title;
				etTitle.setText(title);
			}
			String desc = dataList.getDesc();
			if (!TextUtils.isEmpty(desc) && !"无描述".equals(desc)) {
				oldDesc = desc;
				etDesc.setText(desc);
			}

		}
		rv_add_file = findViewById(R.id.rv_add_file);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
		rv_add_file.setLayoutManager(layoutManager);
		rv_add_file.setHasFixedSize(true);
		// The adapter is handed the same allFileList instance, so each change to the list followed
		// by a notify call redraws the grid.
		adapter = new AddFileRecyclerViewAdapter(this, allFileList, 9);
		rv_add_file.setAdapter(adapter);
		rv_add_file.addItemDecoration(new GridSpaceItemDecoration());
		adapter.setOnItemClickListener(new AddFileRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int type, View v, int position) {
				// Type 2 deletes a picture. Otherwise position equal to the list size is the cell
				// after the last picture: with two pictures, positions 0 and 1 open the viewer and
				// position 2 starts picking.
				if (2 == type) {
					deleteImgUrlPicture(position);
				} else {
					if (allFileList.size() == position) {
						// Picking needs at least one of the two network checks to pass and a
						// stored user.
						if (!NetWorkTool.isWifiConnect(SimpleSpaceActivity.this) && !NetWorkTool.isShuJuConnect(SimpleSpaceActivity.this)) {
							ToastTool.getInstance().show(SimpleSpaceActivity.this, "网络未连接");
							return;
						}
						User user = Hawk.get("user", null);
						if (user == null) {
							ToastTool.getInstance().show(SimpleSpaceActivity.this, "请先登录");
							return;
						}
						String uid = user.getUid();
						String token = user.getToken();
						//判断是否配置过了
						if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
							startActivity(new Intent(SimpleSpaceActivity.this, GalleryConfigureActivity.class));
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							// Request code 1000 is the one onActivityResult checks.
							startActivityForResult(intent, 1000);
						}

					} else {
						// The viewer receives the whole list and the tapped index.
						startActivity(new Intent(SimpleSpaceActivity.this, PictureActivity.class).putExtra("data", (Serializable) allFileList).putExtra("index", position));
					}
				}
			}
		});
		progressDialog = new ProgressDialog(this);
		// The back key closes the dialog, but touches outside it do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void deleteImgUrlPicture(final int position) {
		// Entries with no delete URL are removed locally without a request.
		String pictureUrl = allFileList.get(position).getDeletePictureUrl();
		if (TextUtils.isEmpty(pictureUrl)) {
			allFileList.remove(position);
			adapter.notifyItemRemoved(position);
			return;
		}
		if (progressDialog != null) {
			progressDialog.setMessage("删除中...");
			progressDialog.show();
		}
		HttpTool.getInstance().get(pictureUrl, new HttpTool.ResultCallBack() {
			@Override
			public void returnJsonObject(final String jsonObject) {
				// Results are posted with runOnUiThread before the dialog and adapter are touched.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e("TAG", jsonObject);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						allFileList.remove(position);
						adapter.notifyItemRemoved(position);
					}
				});
			}

			@Override
			public void returnException(String exceptionMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						// The entry is removed on failure too, so it leaves the list whether or
						// not the remote delete worked.
						allFileList.remove(position);
						adapter.notifyItemRemoved(position);
					}
				});
			}
		});

	}

	private void initData() {
		isAdd = getIntent().getBooleanExtra(IS_ADD, true);
		User user = Hawk.get("user", null);
		if (user != null) {
			// userId stays null when no user is stored.
			userId = user.getObjectId();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick uploads nothing.
		if (1000 == requestCode && RESULT_OK == resultCode) {
			if (data != null) {
				if (progressDialog != null) {
					progressDialog.setMessage("上传中...");
					progressDialog.show();
				}
				// Uploads the chosen image; the JSON reply is parsed on the UI thread below.
				PictureTool.getInstance().uploadPicture(this, data, new PictureTool.ResultCallBack() {
					@Override
					public void returnJsonObject(final String jsonObject) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.cancel();
								}
								try {
									JsonObject object = new Gson().fromJson(jsonObject, JsonObject.class);
									// A usable reply has code 200 and a data object read as
									// ImgUrlBean; its delete URL is stored so deleteImgUrlPicture
									// can call it later.
									if (object.has("code")) {
										int code = object.get("code").getAsInt();
										if (200 == code) {

											String jsonStringData = object.get("data").getAsJsonObject().toString();
											ImgUrlBean imgUrlBean = new Gson().fromJson(jsonStringData, ImgUrlBean.class);
											FileList fileList = new FileList();
											fileList.setFileType(1);
											fileList.setPictureUrl(imgUrlBean.getUrl());
											fileList.setDeletePictureUrl(imgUrlBean.getDelete());
											allFileList.add(fileList);
											// A full redraw also moves the trailing add cell one
											// place on.
											adapter.notifyDataSetChanged();
										} else {
											ToastTool.getInstance().show(SimpleSpaceActivity.this, object.has("msg") ? "提示:" + object.get("msg").toString() : "没有返回msg");
										}
									} else {
										ToastTool.getInstance().show(SimpleSpaceActivity.this, object.has("msg") ? "提示:" + object.get("msg").toString() : "没有返回状态码");
									}
								} catch (Exception e) {
									ToastTool.getInstance().show(SimpleSpaceActivity.this, e.getMessage());
									CrashReport.postCatchedException(e);
								}
							}
						});
					}

					@Override
					public void returnException(String exceptionMessage) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.cancel();
								}
								ToastTool.getInstance().show(SimpleSpaceActivity.this, exceptionMessage);
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored for every button.
		if (NoDoubleClickTool.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.iv_back:
				// Unchanged content closes at once; otherwise the dialog's save callback runs the
				// same path as the save button.
				if (isCanBackToMainActivity()) {
					finish();
				} else {
					AlertDiaLogTool.getInstance().showSaveSpaceDialog(this, new AlertDiaLogTool.SaveDataListener() {
						@Override
						public void saveData() {
							getTime();
						}
					});
				}
				break;
			case R.id.iv_notice:
				AlertDiaLogTool.getInstance().showSpaceNoticeDialog(this, ExampleData.returnSpaceNotice());
				break;
			case R.id.tv_save:
				getTime();
				break;
		}
	}

	/**
	 * 获取年月日 和 时间戳
	 */
	private void getTime() {
		// The dialog opened here is closed only by the Bmob callbacks in saveSpaceToBmob.
		if (progressDialog != null) {
			progressDialog.setMessage("保存中...");
			progressDialog.show();
		}
		Date date = new Date();
		//时间
		SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		// A fixed GMT+08 offset is used whatever the device zone is, so the date and time text
		// match that offset; the millisecond value does not depend on the zone.
		recordDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String formatTime = recordDateFormat.format(date);
		// timeList ends up as [yyyy.MM.dd, HH:mm, epoch millis]. saveSpaceToBmob reads only index
		// 0 as the date and index 1 as the time.
		String[] dateAndTime = formatTime.split(" ");
		List<String> timeList = new ArrayList<>();
		timeList.addAll(Arrays.asList(dateAndTime));
		long time = date.getTime();
		timeList.add(time + "");
		saveSpaceToBmob(timeList);
	}

	private void saveSpaceToBmob(List<String> timeList) {
		if (timeList == null) return;
		String title = etTitle.getText().toString().trim();
		String desc = etDesc.getText().toString().trim();
		// Empty fields are stored as placeholders, which initView later refuses to show as text.
		if (TextUtils.isEmpty(title)) {
			title = "无标题";
		}
		if (TextUtils.isEmpty(desc)) {
			desc = "无描述";
		}
		// Add mode creates a new record stamped with the current date and time from timeList.
		if (isAdd) {
			DataList dataList = new DataList();
			dataList.setTitle(title);
			dataList.setDesc(desc);
			dataList.setDate(timeList.get(0));
			dataList.setTime(timeList.get(1));
			// The live allFileList is attached, not a copy.
			dataList.setFileList(allFileList);
			BmobTool.getInstance().addDataList(this, userId, dataList, new BmobTool.BmobAddCallBack() {
				@Override
				public void addSuccess() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					ToastTool.getInstance().show(SimpleSpaceActivity.this, "保存成功");
					// Result code 24 is returned with no data on an add.
					setResult(24);
					finish();
				}

				@Override
				public void addFail() {
					// On failure only the dialog closes; the screen stays open with the edits
					// intact.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
			});
		} else {
			final DataList dataList = new DataList();
			dataList.setTitle(title);
			dataList.setDesc(desc);
			// An update keeps the record's original date and time, and if no DataList was passed
			// they stay unset.
			if (oldDataList != null) {
				dataList.setDate(oldDataList.getDate());
				dataList.setTime(oldDataList.getTime());
			}
			dataList.setFileList(allFileList);

			// The "position" extra, default 0, is passed to the update, while the separate "index"
			// extra is echoed back in the result along with the edited DataList.
			BmobTool.getInstance().updateDataList(this, getIntent().getIntExtra("position", 0), userId, dataList, new BmobTool.BmobUpdateCallBack() {
				@Override
				public void updateSuccess() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
					ToastTool.getInstance().show(SimpleSpaceActivity.this, "修改成功");
					Intent intent = new Intent();
					intent.putExtra("index", getIntent().getIntExtra("index", 0));
					intent.putExtra("data", dataList);
					setResult(24, intent);
					finish();
				}

				@Override
				public void updateFail() {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// The back key uses the same unsaved-changes check as the back icon.
		if (isCanBackToMainActivity()) {
			super.onBackPressed();
		} else {
			AlertDiaLogTool.getInstance().showSaveSpaceDialog(this, new AlertDiaLogTool.SaveDataListener() {
				@Override
				public void saveData() {
					getTime();
				}
			});
		}
	}

	private boolean isCanBackToMainActivity() {
		String title = etTitle.getText().toString().trim();
		String desc = etDesc.getText().toString().trim();
		// Blank title, blank description and no pictures always allow leaving.
		if (TextUtils.isEmpty(title) && TextUtils.isEmpty(desc) && allFileList.size() == 0) {
			return true;
		} else {
			// Title and description are compared with the cached values, and the picture lists are
			// compared by count alone.
			if (title.equals(oldTitle)) {
				if (desc.equals(oldDesc)) {
					if (oldFileList.size() == allFileList.size()) {
						//图片集合一样
						return true;
					} else {
						//图片集合不一样
						return false;
					}
				} else {
					//描述不一样
					return false;
				}
			} else {
				//标题不一样
				return false;
			}
		}
	}

}
