/*
 * Shows the indoor intercom devices of the account in a pull-to-refresh list and lets the user
 * rename or delete them from a swipe menu. Refreshes go through onRefresh, which is guarded by
 * isRefreshing and runs UpdateDevicesWithServer on MasterApplication.LIMITED_TASK_EXECUTOR. That
 * task fetches cameras from EZOpenSDK, keeps the models whose name starts with "DS-KH", and swaps
 * the result into devices and the adapter. RenameTask and DelDeviceTask receive the list position
 * as a string, call EZVIZAccountDeviceBusiness in the background, and on success update the same
 * devices list and adapter. Returning from the add screen with RESULT_OK triggers another refresh.
 */
package com.hikvision.master.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.live.adapter.DevicesAdapter;
import com.hikvision.master.live.base.EZVIZCamera;
import com.hikvision.master.live.base.IndoorDevice;
import com.hikvision.master.live.business.EZVIZAccountDeviceBusiness;
import com.hikvision.master.live.business.InstantSignalBusiness;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.RegExpUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

import edu.swu.pulltorefreshswipemenulistview.library.PullToRefreshSwipeMenuListView;
import edu.swu.pulltorefreshswipemenulistview.library.pulltorefresh.interfaces.IXListViewListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenu;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.bean.SwipeMenuItem;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.OnMenuItemClickListener;
import edu.swu.pulltorefreshswipemenulistview.library.swipemenu.interfaces.SwipeMenuCreator;
import edu.swu.pulltorefreshswipemenulistview.library.util.RefreshTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VisualIntercomActivity extends BaseActivity implements View.OnClickListener, IXListViewListener {

    /**
     * Request code for the QR add screen; onActivityResult reacts only to this code.
     */
    public static final int REQUEST_ADD_EZ_DEVICE = 100;

    private PullToRefreshSwipeMenuListView listView;

    /**
     * Row data shared by the adapter and the swipe-menu tasks. Positions from menu clicks index
     * into this list, and UpdateDevicesWithServer replaces it with a new list after each refresh.
     */
    private List<IndoorDevice> devices = new ArrayList<>();
    private DevicesAdapter adapter;
    private View noDeviceView;
    private EZOpenSDK mEZOpenSDK;
    /**
     * Set in UpdateDevicesWithServer.onPreExecute and cleared in its onPostExecute, both on the
     * main thread. A second pull or tap during a load therefore does not start another task.
     */
    private Boolean isRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visual_intercom);

        initView();
        initData();
    }

    private void initData() {
        adapter = new DevicesAdapter(this);
        listView.setAdapter(adapter);
        adapter.setmDatas(devices);

        adapter = new DevicesAdapter(this);
        listView.setAdapter(adapter);
        adapter.setmDatas(devices);
        mEZOpenSDK = EZOpenSDK.getInstance();
        // Posted to the list view's queue, so autoRefresh runs only after onCreate has finished.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.autoRefresh();
            }
        });


    }

    private void refreshDevices() {
        // Used by the empty-state tap and after a successful add; onRefresh repeats the same
        // check.
        if (!isRefreshing) {
            onRefresh();
        }

    }

    private void initView() {
        noDeviceView = findViewById(R.id.live_nodevice_lin);
        noDeviceView.setOnClickListener(this);
        ImageView img_addEZ = (ImageView) findViewById(R.id.img_addEZ);
        img_addEZ.setOnClickListener(this);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.indoor_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping a row toggles its outdoor sublist and swaps the arrow icon. Rows without
                // that sublist ignore the tap.
                View list_view = view.findViewById(R.id.lin_outdoor_list);
                if (null != list_view) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.swicth_outdoor);
                    if (View.VISIBLE == list_view.getVisibility()) {
                        list_view.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.ic_packup_outdorr);
                    } else {
                        list_view.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.ic_expand_outdorr);
                    }
                }
            }
        });


        // Items are added in the order edit, then delete. That order gives the index seen by
        // onMenuItemClick: 0 renames and 1 deletes.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                editItem.setBackground(new ColorDrawable(Color.BLACK));
                // set width of an item
                editItem.setWidth(UIUtils.dp2px(getApplicationContext(), 60));
                //set a icon
                editItem.setIcon(R.drawable.left_edit);
                menu.addMenuItem(editItem);

                //设置删除按钮
                SwipeMenuItem delItem = new SwipeMenuItem(getApplicationContext());
                delItem.setBackground(new ColorDrawable(Color.BLACK));
                // set width of an item
                delItem.setWidth(UIUtils.dp2px(getApplicationContext(), 60));
                //set a icon
                delItem.setIcon(R.drawable.left_delete);
                menu.addMenuItem(delItem);
            }
        };

        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0://点击重命名按钮
                        final EditText inputServer = new EditText(VisualIntercomActivity.this);
                        // Names are capped at 10 characters while typing.
                        InputFilter filter1 = new InputFilter.LengthFilter(10);
                        inputServer.setFilters(new InputFilter[]{filter1});
                        AlertDialog.Builder builder = new AlertDialog.Builder(VisualIntercomActivity.this);
                        builder.setTitle(R.string.rename_alert_title).setIcon(
                                android.R.drawable.ic_dialog_info).setView(inputServer)
                                .setNegativeButton(R.string.kCancel, null);
                        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String newName = inputServer.getText().toString();
                                if (null == newName || TextUtils.isEmpty(newName)) {
                                    Toaster.showShort(VisualIntercomActivity.this, R.string.rename_illegal);
                                } else {
                                    // The rename starts only when RegExpUtil.isIllegalName returns
                                    // true. A false result gets the same toast as an empty name.
                                    if (!RegExpUtil.isIllegalName(newName)) {
                                        Toaster.showShort(VisualIntercomActivity.this, R.string.rename_illegal);
                                    } else {
                                        RenameTask renameTask = new RenameTask();
                                        // Parameters are the serial, the new name and the position
                                        // as text, and RenameTask reads them as params[0], [1] and
                                        // [2] in that order. For example, position 2 travels as
                                        // "2" and is parsed back to 2.
                                        renameTask.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR, devices.get(position).getDeviceSerial(), newName, String.valueOf(position));
                                    }
                                }

                            }
                        });
                        builder.show();
                        break;
                    case 1://点击了删除按钮
                        AlertDialog.Builder builder_del = new AlertDialog.Builder(VisualIntercomActivity.this);
                        builder_del.setTitle(R.string.kPrompt);
                        builder_del.setMessage(R.string.del_confirm);
                        builder_del.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DelDeviceTask delDeviceTask = new DelDeviceTask();
                                // Parameters are the serial, then the position; DelDeviceTask
                                // parses params[1] back into the index it removes.
                                delDeviceTask.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR, devices.get(position).getDeviceSerial(), String.valueOf(position));
                            }
                        });
                        builder_del.setNegativeButton(R.string.kCancel, null);
                        builder_del.show();
                        break;
                }
            }
        });

        initHeadView();
        setTitleText(getString(R.string.device_manager));
        getRightBtn().setImageResource(R.drawable.add_device);
        getRightBtn().setVisibility(View.VISIBLE);
        getRightBtn().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_head_menu:
            // Both ids fall through to the same branch, which opens the QR add screen and waits
            // for its result.
            case R.id.img_addEZ://二维码添加
                Intent intent = new Intent(this, AddEZQrcodeActivity.class);
                startActivityForResult(intent, REQUEST_ADD_EZ_DEVICE);
                break;
            case R.id.live_nodevice_lin:
                refreshDevices();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ADD_EZ_DEVICE:
                if (resultCode == RESULT_OK) {
                    // Only a successful add reloads the list; a cancelled or failed add leaves it
                    // as it is.
                    refreshDevices();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Called by the pull gesture and by refreshDevices. The refresh time is saved through
        // RefreshTime in month-day hour:minute form and read back for the list header before the
        // load task starts.
        if (!isRefreshing) {
            SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
            RefreshTime.setRefreshTime(getApplicationContext(), df.format(new Date()));
            listView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
            new UpdateDevicesWithServer().executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
        }
    }

    @Override
    public void onLoadMore() {

    }


    /**
     * devName and positon are filled in doInBackground and read in onPostExecute. AsyncTask makes
     * values written in doInBackground visible to onPostExecute on the main thread.
     */
    class RenameTask extends AsyncTask<String, Void, Boolean> {
        String devName;
        int positon;

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            UIUtils.cancelProgressDialog();
            if (aBoolean) {
                // Only the in-memory entry at the saved position is renamed; the list is not
                // reloaded from the server.
                devices.get(positon).setName(devName);
                adapter.setmDatas(devices);
                adapter.notifyDataSetChanged();
                Toaster.showShort(VisualIntercomActivity.this, R.string.rename_device_success);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            devName = params[1];
            positon = Integer.valueOf(params[2]);
            // params[0] is the device serial and params[1] the new name. On failure, the last
            // error from ErrorsManager is read here, on the same thread as the call, and passed to
            // Toaster.showErrorInfo. onPostExecute then only cancels the progress dialog.
            Boolean result = EZVIZAccountDeviceBusiness.getInstance().renameDeviceWithServer(params[0], params[1]);
            if (!result) {
                Toaster.showErrorInfo(VisualIntercomActivity.this, ErrorsManager.getInstance().getLastError());
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UIUtils.showLoadingProgressDialog(VisualIntercomActivity.this, R.string.rename_device);
        }
    }

    class DelDeviceTask extends AsyncTask<String, Void, Boolean> {


        int positon;
        // The last error is kept per thread, so it is read on the worker thread that set it.
        int mErrorCode;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UIUtils.showLoadingProgressDialog(VisualIntercomActivity.this, R.string.del_device_excting);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = EZVIZAccountDeviceBusiness.getInstance().deleteDeviceWithServer(params[0]);
            mErrorCode = ErrorsManager.getInstance().getLastError();
            positon = Integer.valueOf(params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            UIUtils.cancelProgressDialog();
            if (aBoolean) {
                // positon is an int, so remove(int) drops the entry at that index rather than
                // searching for an equal object. For example, position 0 removes the first row.
                devices.remove(positon);
                adapter.setmDatas(devices);
                adapter.notifyDataSetChanged();
                Toaster.showShort(VisualIntercomActivity.this, R.string.del_success);
            } else {
                Toaster.showErrorInfo(VisualIntercomActivity.this, mErrorCode);
            }
        }
    }


    class UpdateDevicesWithServer extends AsyncTask<Void, Void, Boolean> {
        /**
         * Collects the result apart from the activity's devices list, which keeps showing the old
         * rows until onPostExecute swaps this list in.
         */
        final List<IndoorDevice> devices = new ArrayList<IndoorDevice>();
        int mErrorCode = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRefreshing = true;
        }

        // returns true when no indoor device was found
        @Override
        protected Boolean doInBackground(Void... params) {
            List<EZCameraInfo> cameraList;
            try {
                // One call with arguments 0 and 100; no further calls are made to fetch more
                // cameras.
                cameraList = mEZOpenSDK.getCameraList(0, 100);
            } catch (BaseException e) {
                mErrorCode = e.getErrorCode();
                Toaster.showErrorInfo(VisualIntercomActivity.this, mErrorCode);
                Logger.e("VisualIntercomActivity", "" + mErrorCode);
                // An SDK error ends the task as if no device existed: the empty list is still
                // swapped in and the no-device view is shown.
                return true;
            }
            if (null != cameraList && cameraList.size() != 0) {
                for (EZCameraInfo info : cameraList) {
                    try {
                        // Each camera costs one more device-info call. A BaseException for one
                        // camera skips only that camera, and the loop continues.
                        EZDeviceInfo deviceInfo = mEZOpenSDK.getDeviceInfoBySerial(info.getDeviceSerial());
                        IndoorDevice indoorDevice = new IndoorDevice(deviceInfo);
                        indoorDevice.setCameraInfo(new EZVIZCamera(info));
                        // Only models starting with "DS-KH" are kept, after their outdoor-device
                        // info is fetched and the app key is sent. Other cameras are dropped.
                        if (deviceInfo.getModel().startsWith("DS-KH")) {
                            InstantSignalBusiness.getInstance().getOutDoorDeviceInfo(indoorDevice);
                            InstantSignalBusiness.getInstance().sendAppKey(indoorDevice);
                            devices.add(indoorDevice);
                        }
                    } catch (BaseException e) {
                        e.printStackTrace();
                    }
                }
                // For example, three cameras of which none matches the model prefix give an empty
                // list, so true.
                return devices.size() == 0;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean hasData) {
            super.onPostExecute(hasData);
            // The new list becomes the shared devices list, so later swipe-menu positions index
            // into it.
            VisualIntercomActivity.this.devices = devices;
            adapter.setmDatas(devices);
            adapter.notifyDataSetChanged();
            // The flag is true when the list is empty, so true shows the no-device view and false
            // hides it.
            if (hasData) {
                //对空数据状态的更新
                noDeviceView.setVisibility(View.VISIBLE);
            } else {
                noDeviceView.setVisibility(View.INVISIBLE);
            }
            // stopRefresh ends the pull animation. isRefreshing is cleared last so that a new
            // refresh can start.
            listView.stopRefresh();
            isRefreshing = false;
        }
    }
}
