/*
 * Builds the sliding menu: names and icons come from two resource arrays and are paired by index
 * with activityArr, giving one MenuFuncItemBean per entry. onCreateView loads this data, and
 * onActivityCreated then binds it to the list and fills the header with the user's name and photo.
 * Tapping an entry opens its activity, while an entry with a null class and the exit button both
 * open a logout confirmation dialog. Confirming sends a logout request through SettingBusiness
 * when the network is up; the offline case and both request callbacks post to MsgHandler, which
 * ends the session locally and returns to the login screen.
 */
package com.hikvision.master.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.asynchttp.NetCallBackJson;
import com.hikvision.master.login.LoginActivity;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.menu.adapter.MenuFuncAdapter;
import com.hikvision.master.menu.bean.MenuFuncItemBean;
import com.hikvision.master.msgcenter.business.PushServiceConfigBusiness;
import com.hikvision.master.setting.AboutActivity;
import com.hikvision.master.setting.SettingBusiness;
import com.hikvision.master.setting.YinShiAccountActivity;
import com.hikvision.master.util.ActivityUtil;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 侧滑菜单fragment
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = MenuFragment.class.getName();
    private View rootView; // 根view
    private int[] menuImgResArr;
    private String[] menuClassArr;
    /**
     * Read in parallel with the name and icon arrays; a null entry marks the item whose click
     * opens the logout dialog instead of an activity, so the resource arrays must place that item
     * at the same index.
     */
    private final Class<?>[] activityArr = { //
            PictureVideoActivity.class, //
            PasswordChangeActivity.class, //
            AboutActivity.class, //
            StreamSelectActivity.class, //
            YinShiAccountActivity.class, //
            null//
    };

    /**
     * Cast in onCreate, so this fragment can only be attached to a MainActivity; any other host
     * throws ClassCastException.
     */
    private MainActivity mActivity;
    private final ArrayList<MenuFuncItemBean> menuDataList = new ArrayList<MenuFuncItemBean>();
    private final SettingBusiness settingBusiness = SettingBusiness.getIns();
    /**
     * The handler is created when the fragment is constructed, so it handles messages on that
     * thread's looper; the logout callbacks reach the UI only through these messages.
     */
    private final MsgHandler mHandler = new MsgHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.layout_menu_content, null);
        initMenuData();
        return rootView;
    }

    private void initMenuData() {
        String menuNameArr[] = null;
        TypedArray tArr = null;

        try {
            // If either array is missing, the method returns before adding anything, and the list
            // is shown with no entries.
            menuNameArr = getResources().getStringArray(R.array.slidingmenu_func_name_arr);
            tArr = getResources().obtainTypedArray(R.array.slidingmenu_func_img_arr);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Logger.i(TAG, "initMenuData:NotFoundException error!");
            return;
        }

        int len = tArr.length();
        if (len > 0) {
            menuImgResArr = new int[len];
            for (int i = 0; i < len; i++) {
                // An entry that is not a resource reference gives 0 here.
                menuImgResArr[i] = tArr.getResourceId(i, 0);
            }
        }

        // 回收TypedArray
        if (null != tArr) {
            // After recycle the TypedArray must not be read again, which is why the icon ids are
            // copied into menuImgResArr first.
            tArr.recycle();
        }

        // The loop runs over the names, so the icon array and activityArr each need at least as
        // many entries as there are names.
        int arrLen = menuNameArr.length;
        for (int i = 0; i < arrLen; i++) {
            MenuFuncItemBean menuBean = new MenuFuncItemBean(menuImgResArr[i], menuNameArr[i], activityArr[i]);
            menuDataList.add(menuBean);
        }
    }

    private void initView() {
        TextView nameView = (TextView) rootView.findViewById(R.id.sliding_menu_head_name);
        nameView.setText(Config.getIns().getUserRealname());
        ImageView mHead = (ImageView) rootView.findViewById(R.id.sliding_menu_head_img);
        if (!TextUtils.isEmpty(Config.getIns().getPersonPoto())) {
            // The photo path is percent-encoded so that it survives as a single query value; for
            // example, a path of a/b c.jpg becomes url=a%2Fb%20c.jpg.
            String headUrl = String.format("https://%s:%s/msp/mobile/getPic?url=%s",
                    Config.getIns().getServerAddress(), Config.getIns().getServerPort(),
                    Uri.encode(Config.getIns().getPersonPoto()));
            // The default head icon is shown while loading, for an empty URI and on failure;
            // RGB_565 uses two bytes per pixel and has no alpha channel.
            ImageLoader.getInstance().displayImage(headUrl, mHead,
                    new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_head_icon)
                            .showImageForEmptyUri(R.drawable.default_head_icon)
                            .showImageOnFail(R.drawable.default_head_icon)
                            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build(), null);
        }

        // button
        Button btnChangePwd = (Button) rootView.findViewById(R.id.btn_change_pwd);
        Button btnExit = (Button) rootView.findViewById(R.id.btn_exit_login);

        // 为按钮添加点击事件
        btnExit.setOnClickListener(this);
        btnChangePwd.setOnClickListener(this);

        // listview
        ListView menuListView = (ListView) rootView.findViewById(R.id.sliding_menu_listview);
        MenuFuncAdapter adapter = new MenuFuncAdapter(getActivity(), menuDataList);
        menuListView.setAdapter(adapter);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes menuDataList directly, which matches the rows because the
                // adapter was built from the same list.
                Class<?> cls = menuDataList.get(position).getActionCls();
                if (cls != null) {
                    ActivityUtil.startActivity(mActivity, cls);
                } else {
                    // 点击了退出
                    onClickLogOut();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "=====onActivityCreated");
        // initView runs here because it reads rootView and menuDataList, which onCreateView has
        // already set up.
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.btn_change_pwd:
            ActivityUtil.startActivity(getActivity(), PasswordChangeActivity.class);
            break;

        case R.id.btn_exit_login:
            onClickLogOut();
            break;

        default:
            break;
        }
    }

    private void onClickAbout() {
        ActivityUtil.startActivity(getActivity(), AboutActivity.class);
    }

    private class MsgHandler extends Handler {
        public static final int LOGOUT_SUCCESS = 0;
        public static final int LOGOUT_FAILUE = 1;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The progress dialog is dismissed for every message, including the offline case,
            // where none was shown.
            UIUtils.cancelProgressDialog();
            switch (msg.what) {
            // 退出成功
                case LOGOUT_SUCCESS:
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // The value is unused; a missing or non-integer Status throws
                        // JSONException, which skips setClickLogoutFlag and exitToLogin in this
                        // branch but not the teardown after the switch.
                        jsonObject.getInt("Status");
                        Config.setClickLogoutFlag();
                        ActivityUtil.exitToLogin();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case LOGOUT_FAILUE:
                    Config.setClickLogoutFlag();
                    break;
                default:
                    break;
            }
            // This part runs after either outcome: the SDK session and the push service are
            // stopped, and LoginActivity is started with isLogout set, so a failed server logout
            // still signs the user out locally.
            EZOpenSDK.getInstance().logout();
            PushServiceConfigBusiness.getInstance().stopPushService();
            Intent intent = new Intent(mActivity.getApplicationContext(), LoginActivity.class);
            intent.putExtra("isLogout", true);
            mActivity.startActivity(intent);
            ActivityUtil.exitToLogin();
        }
    }

    private void onClickLogOut() {
        // show() comes before setContentView, so the window already exists and its content is then
        // replaced with the custom notice layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.show();
        // Only the two buttons close the dialog, because touches outside it are ignored.
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();

        window.setContentView(R.layout.dialog_notice);

        TextView title = (TextView) window.findViewById(R.id.tv_title);
        title.setText(R.string.titlePromot);

        TextView content = (TextView) window.findViewById(R.id.tv_content);
        // The confirmation text is built by joining three string resources.
        content.setText(getResources().getString(R.string.titleSure) + getResources().getString(R.string.tx_logout)
                + getResources().getString(R.string.titleIsSure));

        Button cancel_btn = (Button) window.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When offline, no request is sent and a failure message is posted at once, so the
                // user is still logged out locally.
                if (!HttpUtil.isNetWorkConnected(getActivity())) {
                    Message msg = new Message();
                    msg.what = MsgHandler.LOGOUT_FAILUE;
                    mHandler.sendMessage(msg);
                } else {
                    UIUtils.showLoadingProgressDialog(mActivity, R.string.titleLoginout);
                    // Each callback posts one message to mHandler; on success, msg.obj carries the
                    // response JSON that the handler checks for Status.
                    settingBusiness.logout(new NetCallBackJson(mActivity, false) {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Message msg = new Message();
                            msg.what = MsgHandler.LOGOUT_FAILUE;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Message msg = new Message();
                            msg.what = MsgHandler.LOGOUT_SUCCESS;
                            msg.obj = response;
                            mHandler.sendMessage(msg);
                        }
                    });
                    // The dialog is closed as soon as the request starts, which leaves the
                    // progress dialog as the only indicator until the handler dismisses it.
                    alertDialog.cancel();
                }
            }
        });
    }
}
