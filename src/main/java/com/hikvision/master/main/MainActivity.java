/*
 * Home screen: a grid of feature tiles plus a side drawer that holds MenuFragment. onCreate builds
 * the tile list once, binds it to HomeItemAdapter and adds the menu fragment only if it is absent.
 * It also registers two CloudMessageManager listeners, which onDestroy unregisters. Clicking a
 * tile launches that tile's target activity, except when the tile is disabled, or when it is the
 * live tile and the EZVIZ token is not valid. The unread badge on the message tile is recomputed
 * in the background on resume and whenever a listener fires; the result is written into the shared
 * item list and the adapter is notified.
 */
package com.hikvision.master.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.master.Config;
import com.hikvision.master.Constants;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.appointment.AppointmentMainActivity;
import com.hikvision.master.main.adapter.HomeItemAdapter;
import com.hikvision.master.live.VisualIntercomActivity;
import com.hikvision.master.main.bean.HomeItemInfo;
import com.hikvision.master.menu.MenuFragment;
import com.hikvision.master.msgcenter.MessageActivity;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.msgcenter.business.MessageConfigBusiness;
import com.hikvision.master.msgcenter.interfaces.ICloudMessageManager;
import com.hikvision.master.park.ParkNewActivity;
import com.hikvision.master.util.ActivityUtil;
import com.hikvision.master.util.ExitUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.ys7.buiness.EZVIZAccountBusiness;

import java.util.ArrayList;

/**
 * 首页: 功能宫格 + 侧滑菜单
 */
public class MainActivity extends FragmentActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout;
    private HomeItemAdapter mAdapter;
    /**
     * The adapter gets this same list instance, so grid positions index into it directly, and
     * setMessage changes appear after notifyDataSetChanged.
     */
    private final ArrayList<HomeItemInfo> mItems = new ArrayList<HomeItemInfo>();

    /**
     * 未读消息数变化时重新读取, 刷新消息项的红点
     */
    private final ICloudMessageManager.OnUpdateUnreadMessageCountListener mUnreadListener =
            new ICloudMessageManager.OnUpdateUnreadMessageCountListener() {
                @Override
                public void notifyUpdateUnreadMessageCount(int messageType) {
                    // refreshUnreadCount creates and starts an AsyncTask, which must happen on the
                    // main thread, so the callback posts itself there first.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshUnreadCount();
                        }
                    });
                }
            };

    /**
     * 推送来了新的告警或留言, 未读消息数随之变化
     */
    private final ICloudMessageManager.OnAlarmMessageListener mArrivalListener =
            new ICloudMessageManager.OnAlarmMessageListener() {
                @Override
                public void notifyAlarmMessage(CloudMessage msg) {
                    refreshUnreadCount();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityUtil here and removed again in onDestroy.
        ActivityUtil.addActivity(this);
        setContentView(R.layout.activity_main);

        initHeadView();
        initItems();

        GridView gridView = (GridView) findViewById(R.id.main_grid);
        mAdapter = new HomeItemAdapter(this);
        mAdapter.setDatas(mItems);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);

        // After a configuration change the fragment manager restores the existing MenuFragment, so
        // adding another would stack a duplicate.
        if (getSupportFragmentManager().findFragmentByTag(Constants.Fragment.MenuFragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_menu_container, new MenuFragment(), Constants.Fragment.MenuFragment)
                    .commit();
        }

        // The listeners are fields, not new anonymous objects, so onDestroy can unregister these
        // same instances.
        CloudMessageManager.getInstance().registerUpdateUnreadMessageCountListener(mUnreadListener);
        CloudMessageManager.getInstance().registerAlarmMessageListener(mArrivalListener);
    }

    private void initHeadView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        ((TextView) findViewById(R.id.activity_head_title)).setText(R.string.app_name);
        // 标题栏左侧按钮打开侧滑菜单
        ImageView menuBtn = (ImageView) findViewById(R.id.activity_head_back);
        menuBtn.setImageResource(R.drawable.image_head_menu);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * 首页功能项, 每项一行: 名称, 图标, 是否可用, 目标界面
     */
    private void initItems() {
        // The enable flags are read from Config once, when the list is built, so later
        // availability changes apply only when this activity is created again; the order here is
        // the grid order.
        mItems.add(new HomeItemInfo(getString(R.string.home_item_visitor), R.drawable.home_item_visitor, Config.getIns().getAppoimentAvaiable(), AppointmentMainActivity.class));
        mItems.add(new HomeItemInfo(getString(R.string.home_item_live), R.drawable.home_item_live, Config.getIns().getLiveAvaiable(), VisualIntercomActivity.class));
        // The message tile is always enabled.
        mItems.add(new HomeItemInfo(getString(R.string.home_item_message), R.drawable.home_item_message, true, MessageActivity.class));
        mItems.add(new HomeItemInfo(getString(R.string.home_item_park), R.drawable.home_item_park, Config.getIns().getParkAvaiable(), ParkNewActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight into mItems because the adapter was handed this list.
        HomeItemInfo info = mItems.get(position);
        // 不可用的功能项不响应
        if (!info.getEnable()) {
            return;
        }
        // 可视对讲: 萤石账号未登录时打开萤石登录页, 登录成功的广播再打开设备列表
        if (info.getTarget() == VisualIntercomActivity.class
                && !EZVIZAccountBusiness.getInstance().verifyAccessToken(false)) {
            EZVIZAccountBusiness.getInstance().gotoLoginPage();
            return;
        }
        ActivityUtil.startActivity(this, info.getTarget());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up messages read in other screens while this one was hidden.
        refreshUnreadCount();
    }

    /**
     * 在后台线程读取未读告警和留言数, 回到主线程刷新消息项红点
     */
    private void refreshUnreadCount() {
        // Runs on MasterApplication.LIMITED_TASK_EXECUTOR instead of AsyncTask's default executor.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                int alarmCount = MessageConfigBusiness.getInstance().getUnreadAlarmMessageCount();
                int leaveCount = MessageConfigBusiness.getInstance().getUnreadLeaveMessageCount();
                Logger.i(TAG, "unread alarm:" + alarmCount + " leave:" + leaveCount);
                // The badge is only a boolean: 0 alarms and 3 leave messages gives true.
                return alarmCount > 0 || leaveCount > 0;
            }

            @Override
            protected void onPostExecute(Boolean hasUnread) {
                // The badge is matched by target class, not by position, so reordering the tiles
                // keeps it on the message tile.
                for (HomeItemInfo info : mItems) {
                    if (info.getTarget() == MessageActivity.class) {
                        info.setMessage(hasUnread);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the double-press
        // exit logic run.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        ExitUtil.getIns().backKeyDoublePressed(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops further message callbacks from reaching this activity once it is
        // destroyed.
        CloudMessageManager.getInstance().unregisterUpdateUnreadMessageCountListener(mUnreadListener);
        CloudMessageManager.getInstance().unregisterAlarmMessageListener(mArrivalListener);
        ActivityUtil.removeActivity(this);
        super.onDestroy();
    }
}
