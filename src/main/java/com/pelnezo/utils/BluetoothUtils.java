/*
 * Wraps one activity's Bluetooth adapter: it checks whether the device supports Bluetooth LE and
 * whether the adapter is on, and asks the user to switch it on through the system dialog. The
 * result of that request reaches the activity's onActivityResult.
 */
package com.pelnezo.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 蓝牙操作
 */
public class BluetoothUtils {

	/** 请求打开蓝牙的requestCode，结果在onActivityResult中按此值处理 */
	public static final int REQUEST_ENABLE_BT = 120;

	private final Activity mActivity;
	private final BluetoothAdapter mBluetoothAdapter;

	public BluetoothUtils(Activity activity) {
		mActivity = activity;
		BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing BluetoothManager leaves the adapter null, and every check below then reports
		// Bluetooth as unsupported and off.
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public boolean isBluetoothLeSupported() {
		return mBluetoothAdapter != null
				&& mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBluetoothOn() {
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	public void askUserToEnableBluetoothIfNeeded() {
		// Does nothing without LE support or when the adapter is already on, so it can be called
		// on every start without showing the dialog again.
		if (isBluetoothLeSupported() && !isBluetoothOn()) {
			mActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}
}
