/*
 * Shows one appointment's details and lets the user edit, cancel or share it. onCreate takes the
 * appointment from AppointmentBusiness's shared slot when the intent's APPOINT_INFO_KEY is true,
 * and an integer extra picks the title and, in onResume, which bottom panel shows. Filling the
 * views also loads the QR image, and each successful load is written to FILE_PATH, the file the
 * share menu sends. Editing hands the appointment to AppointmentAddActivity through the same
 * shared slot and redraws from it on return; cancelling asks for confirmation, then requests
 * status "2" and closes the screen when the server answers 200.
 */
package com.hikvision.master.appointment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.master.util.Logger;
import com.hikvision.master.Config;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;
import com.hikvision.master.appointment.share.ShareBusiness;
import com.hikvision.master.asynchttp.NetCallBack;
import com.hikvision.master.base.BaseActivity;
import com.pelnezo.park1_1.bean.JsonResult;
import com.hikvision.master.util.ActivityUtil;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

import org.apache.http.Header;

/**
 * 预约管理信息界面，包含预约信息或者预约成功信息
 */
public class AppointmentInfoActivity extends BaseActivity implements View.OnClickListener {
	/** TAG. */
	private static final String TAG = AppointmentInfoActivity.class.getName();

	/**
	 * External-storage file that connects the QR download to sharing: onLoadingComplete writes it
	 * and onClickMenu passes its path to ShareBusiness.
	 */
	private final String FILE_PATH = Environment.getExternalStorageDirectory() + "/Download/visitor_qrcode.png";

	/**
	 * Outer-activity reference for listeners and callbacks, where this would be the anonymous
	 * inner object.
	 */
	private final AppointmentInfoActivity mActivity = AppointmentInfoActivity.this;

	// 预约成功底部显示的内容
	private View layoutBottomSuccess;
	// 预约信息底部显示的内容
	private View layoutBottomInfo;

	// 底部区域显示标记，1为预约成功，2为预约信息
	private int bottomAreaFlag;

	private TextView txtName;
	private ImageView ivGender;
	private ImageView ivVip;

	private TextView txtCount;

	private TextView txtPhoneNum;
	private TextView txtCarNum;

	private TextView txtReason;
	private ImageView ivQrcodeImage;

	private AppointmentInfoParam mAppointmentInfoParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_appointment_info);
		initHeadView();

		setTitle();

		initView();

		// Without the extra the field stays null and initAppointmentData leaves the views as the
		// layout defines them; that call comes after initView because it writes into the views
		// found there.
		boolean hasData = getIntent().getBooleanExtra("APPOINT_INFO_KEY", false);
		if (hasData) {
			mAppointmentInfoParam = AppointmentBusiness.getIns().getmAppointmentInfoParam();
		}

		initAppointmentData();

	}

	/**
	 * 初始化布局中的组件。
	 */
	private void initView() {

		layoutBottomSuccess = findViewById(R.id.layout_appointment_result_success);
		layoutBottomInfo = findViewById(R.id.layout_appointment_result_info);

		findViewById(R.id.btn_appointment_info_edit).setOnClickListener(this);
		findViewById(R.id.btn_appointment_info_cancel).setOnClickListener(this);
		findViewById(R.id.btn_appointment_success_return).setOnClickListener(this);
		findViewById(R.id.btn_appointment_success_check_info).setOnClickListener(this);

		txtName = (TextView)findViewById(R.id.item_appointment_name);
		ivGender = (ImageView)findViewById(R.id.item_appointment_gender);
		ivVip = (ImageView)findViewById(R.id.item_appointment_vip);
		txtCount = (TextView)findViewById(R.id.item_appointment_count);
		txtPhoneNum = (TextView)findViewById(R.id.item_appointment_phone);
		txtCarNum = (TextView)findViewById(R.id.item_appointment_car);
		txtReason = (TextView)findViewById(R.id.item_appointment_reason);
		ivQrcodeImage = (ImageView)findViewById(R.id.img_appointment_result_code);
	}

	/**
	 * 设置顶部标题。
	 */
	private void setTitle() {

		// A missing extra gives 0, which keeps the info title here and makes onResume change
		// neither panel.
		bottomAreaFlag = getIntent().getIntExtra("AppointmentInfoTitleKey", 0);

		// 默认标题为预约信息，单独点击的时候也是预约信息
		int titleResId = R.string.appointment_info;
		if (1 == bottomAreaFlag) {
			titleResId = R.string.appointment_success;
		}
		setTitleText(titleResId);
		setMenuImage(R.drawable.appointment_share);
	}

	@Override
	protected void onClickMenu() {
		// 分享
		ShareBusiness.getIns().share(FILE_PATH, null);
	}

	private void initAppointmentData() {
		Logger.i(TAG, "mAppointmentInfoParam=" + mAppointmentInfoParam);
		// Runs from onCreate and again after an edit returns, so each call rewrites every field
		// and reloads and re-saves the QR image.
		if (mAppointmentInfoParam != null) {

			txtName.setText(mAppointmentInfoParam.getVisitorName());

			String gender = mAppointmentInfoParam.getSex();
			// Any sex value other than "2", null included, shows the male icon; only "1" in isVip
			// shows the VIP mark.
			ivGender.setImageResource("2".equals(gender) ? R.drawable.appointment_gender_female : R.drawable.appointment_gender_male);

			ivVip.setVisibility("1".equals(mAppointmentInfoParam.getIsVip()) ? View.VISIBLE : View.GONE);

			txtCount.setText(mAppointmentInfoParam.getPopulation() + "人");

			txtPhoneNum.setText(mAppointmentInfoParam.getPhoneNumber());

			txtCarNum.setText(mAppointmentInfoParam.getCarNumber());

			txtReason.setText(mAppointmentInfoParam.getPurpose());

			// 加载二维码
			String url = Config.getIns().getQRPicFullAddress() + "?url=" + Uri.encode(mAppointmentInfoParam.getBarCodeUrl());
			// The QR address is the configured picture address with the barcode url, encoded, as
			// the "url" query parameter.
			ImageLoader.getInstance().displayImage(url, ivQrcodeImage, MasterApplication.getIns().getImageLoaderOptions(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				// A failed load is ignored here and writes no file.
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// 保存二维码到本机
					try {
						// Runs on each successful load and replaces the previous file. An
						// IOException is only printed, so sharing then uses the older file or
						// none.
						// 下载目录可能不存在，先创建
						new File(FILE_PATH).getParentFile().mkdirs();
						FileOutputStream outputStream = new FileOutputStream(FILE_PATH);
						// PNG is lossless, so the quality argument 100 has no effect on the saved
						// image.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
						outputStream.flush();
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});
		}
	}

	@Override
	protected void onResume() {
		// Runs after onCreate and on every return to this screen, so the flag re-applies its panel
		// and overrides the title from setTitle each time; a flag of 0 changes nothing.
		super.onResume();
		// 显示标题
		if (bottomAreaFlag == 1) {
			layoutBottomInfo.setVisibility(View.GONE);
			layoutBottomSuccess.setVisibility(View.VISIBLE);
			setTitleText(R.string.appointment_success);
		} else if (bottomAreaFlag == 2) {
			layoutBottomInfo.setVisibility(View.VISIBLE);
			layoutBottomSuccess.setVisibility(View.GONE);
			setTitleText(R.string.appointment_info);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_appointment_success_return:
				// 返回
				ActivityUtil.startActivity(mActivity, AppointmentMainActivity.class);
				break;
			case R.id.btn_appointment_success_check_info:
				// 点击预约信息按钮
				layoutBottomInfo.setVisibility(View.VISIBLE);
				layoutBottomSuccess.setVisibility(View.GONE);
				setTitleText(R.string.appointment_info);

				break;
			case R.id.btn_appointment_info_edit:
				// 编辑
				bottomAreaFlag = 2;
				Intent intent = new Intent(mActivity, AppointmentAddActivity.class);
				// Mirrors the handoff this screen's own onCreate reads: the extra is set and the
				// appointment goes into AppointmentBusiness's shared slot.
				intent.putExtra("APPOINT_INFO_KEY", true);
				AppointmentBusiness.getIns().setmAppointmentInfoParam(mAppointmentInfoParam);
				intent.putExtra("AppointmentOperateType", 1);
				// Request code 901; onActivityResult checks the result code, not this one.
				startActivityForResult(intent, 901);
				break;

			case R.id.btn_appointment_info_cancel:
				// 取消
				showCancelAppointDialog();
				break;

			default:

				break;
		}
	}

	/**
	 * 取消预约时的弹框。
	 */
	private void showCancelAppointDialog() {

		final AlertDialog txt_dlg = new AlertDialog.Builder(this).create();

		// show() comes before setting the window content, so the custom dialog_notice layout
		// replaces the content the dialog built when shown.
		txt_dlg.show();

		// Touching outside does not close the dialog; the buttons below do.
		txt_dlg.setCanceledOnTouchOutside(false);

		Window window = txt_dlg.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.dialog_notice);

		TextView title = (TextView) window.findViewById(R.id.tv_title);
		title.setText("提  示");

		TextView content = (TextView) window.findViewById(R.id.tv_content);
		content.setText("确定要"+ getResources().getString(R.string.appointment_info_cancel)+"吗？");

		Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_dlg.cancel();
			}
		});

		Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 执行取消预约任务
				exeCancelVisitorAppointTask();
				txt_dlg.cancel();

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(TAG, "onActivityResult:requestCode=" + requestCode + ", resultCode=" + resultCode);
		// Matches on resultCode, so a redraw happens only when the edit screen finishes with
		// result code 901; the request code is only logged.
		switch(resultCode) {
			case 901:
				// 处理编辑界面返回的数据
				mAppointmentInfoParam = AppointmentBusiness.getIns().getmAppointmentInfoParam();
				initAppointmentData();
				break;
			default:
				break;
		}
	}

	/**
	 * 取消预约，网络请求。
	 */
	private void exeCancelVisitorAppointTask() {
		// 网络检测
		if(!HttpUtil.isNetWorkConnected()) {
			// Offline only logs and returns: no request, no loading dialog, no message to the
			// user.
			Logger.i(TAG, "network offline! exeCancelVisitorAppointTask: off-line");
			return;
		}

		// The loading dialog is closed in both onSuccess and onFailure.
		UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
		// mAppointmentInfoParam must be non-null here, since its order ID is read to identify the
		// appointment.
		AppointmentBusiness.getIns().cancelVisitorAppoint(mAppointmentInfoParam.getOrderID(), "2", new NetCallBack(mActivity, true) {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				super.onSuccess(arg0, arg1, arg2);
				UIUtils.cancelProgressDialog();
				JsonResult jsonResult = null;
				Logger.i(TAG, "cancelVisitorAppoint:onSuccess, arg2=" + arg2);
				// A body Gson cannot parse leaves jsonResult null, and then nothing is shown; a
				// status other than 200 shows the server's description only when it has one.
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<JsonResult>() {}.getType();
					jsonResult = gson.fromJson(arg2, type);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(null != jsonResult) {
					if (200 == jsonResult.getStatus()) {
						// 取消成功，关闭当前界面
						Toaster.showShort(mActivity, R.string.appointment_cancel_success);
						finish();
					} else if (null != jsonResult.getDescription()){
						Toaster.showShort(mActivity, jsonResult.getDescription());
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				super.onFailure(arg0, arg1, arg2, arg3);
				UIUtils.cancelProgressDialog();
				// Apart from NetCallBack's own onFailure, a failure only closes the dialog and
				// logs.
				Logger.i(TAG, "cancelVisitorAppoint:onFailure,arg2=" + arg2 + ", arg3=" + arg3.getMessage());
			}
		});
	}
}
