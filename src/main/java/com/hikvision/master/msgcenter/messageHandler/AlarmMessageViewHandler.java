/*
 * Runs the alarm-message screen. It takes date-grouped alarms from the CloudMessageManager
 * singleton, shows them in an AlarmListAdapter on an AutoListView, and keeps every group expanded.
 * The child-click, delete, pull-to-refresh and load-more paths each run their
 * MessageConfigBusiness call in an AsyncTask on MasterApplication.LIMITED_TASK_EXECUTOR. Back on
 * the UI thread they update local state, may notify unread-count listeners with type 1, and
 * rebuild the list through updateView. mDateInfoList is the shared state: updateView replaces it
 * and uses it to switch load-more and the empty-state layout.
 */
package com.hikvision.master.msgcenter.messageHandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.msgcenter.adapter.AlarmListAdapter;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.base.DateInfo;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.msgcenter.business.MessageConfigBusiness;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.hikvision.master.widget.AutoListView;

import java.util.ArrayList;

/**
 * 告警信息界面的处理
 */
public class AlarmMessageViewHandler {

	/** 告警信息列表View */
	private AutoListView melAlarmListView;
	/** 告警信息列表Adapter */
	private AlarmListAdapter mAlarmListAdapter;
	private final Context mContext;
	/**
	 * Replaced in initUI and updateView by whatever getAlarmGroup returns; enableAutoListView
	 * reads it to decide whether load-more may be switched back on.
	 */
	private ArrayList<DateInfo> mDateInfoList = new ArrayList<DateInfo>();
	private final View mAlarmMessageView;
	/**  无告警布局*/
	private LinearLayout mNoAlarmInfoLayout;

	/**
	 * Views are bound at once, so mAlarmMessageView must already contain alarm_list and
	 * no_alarm_layout, or initUI fails with a NullPointerException.
	 */
	public AlarmMessageViewHandler(View mAlarmMessageView, Context mContext) {
		this.mAlarmMessageView = mAlarmMessageView;
		this.mContext = mContext;
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// The first data comes from the manager's in-memory cache; no server request is made here.
		mDateInfoList = CloudMessageManager.getInstance().getAlarmGroup();
		melAlarmListView = (AutoListView) mAlarmMessageView
				.findViewById(R.id.alarm_list);

		// 无告警信息时，不能上拉加载更多
		if (mDateInfoList.isEmpty()) {
			// The empty-state layout is still hidden below; only updateView shows it, so an empty
			// first list shows neither rows nor the empty-state layout.
			melAlarmListView.setLoadEnable(false);
		}

		// 不显示Group的指示
		melAlarmListView.setGroupIndicator(null);
		mNoAlarmInfoLayout = (LinearLayout) mAlarmMessageView.findViewById(R.id.no_alarm_layout);
		// 默认隐藏无告警信息引导界面
		mNoAlarmInfoLayout.setVisibility(View.GONE);


		mAlarmListAdapter = new AlarmListAdapter(mContext, mDateInfoList);
		melAlarmListView.setAdapter(mAlarmListAdapter);
		// Each group index is expanded; together with the group click handler returning true,
		// groups can never be collapsed.
		for (int i = 0; i < mDateInfoList.size(); i++) {
			melAlarmListView.expandGroup(i);
		}

		setListeners();
	}

	/**
	 * 关闭AutoListView的上拉加载和下拉加载
	 */
	public void disableAutoListView() {
		melAlarmListView.setLoadEnable(false);
		melAlarmListView.setRefreshEnable(false);
	}
	/**
	 * 开启AutoListView的上拉加载和下拉加载
	 */
	public void enableAutoListView() {
		// Mirrors updateView's rule: load-more stays off while there are no groups, but
		// pull-to-refresh is always turned back on.
		if (!mDateInfoList.isEmpty()) {
			melAlarmListView.setLoadEnable(true);
		}
		melAlarmListView.setRefreshEnable(true);
	}

	public void refresh() {
		melAlarmListView.onRefresh();
	}

	private void setListeners() {

		melAlarmListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click so ExpandableListView does not
						// collapse the group.
						return true;
					}
				});

		melAlarmListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A null child returns false below, leaving the click unconsumed.
				final CloudMessage message = mAlarmListAdapter.getChild(groupPosition,
						childPosition);
				// 点击告警信息后，自动设置为已读 并减少未读消息数
				if (message != null) {
					if (!message.isRead()) {
						// Only unread messages reach the server; a click on a read message is
						// consumed with no request.
						new AsyncTask<Void, Void, Boolean>() {
							int errorCode;

							@Override
							protected Boolean doInBackground(Void... params) {
								boolean result = MessageConfigBusiness
										.getInstance().setAlarmMessageRead(message);
								if (!result) {
									errorCode = ErrorsManager.getInstance()
											.getLastError();
								}
								return result;
							}

							protected void onPostExecute(Boolean result) {
								if (result) {
									// The local read flag changes only after the server accepts
									// the change; on failure the message stays unread and no toast
									// is shown.
									message.setRead(true);
									CloudMessageManager.getInstance()
											.notifyUpdateUnreadMessageCountListener(1);
									mAlarmListAdapter.notifyDataSetChanged();
								}
							};

						}.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
					}
					return true;
				}
				return false;

			}
		});

		/*
		 * 长按删除告警
		 */
		melAlarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The builder is made before the tag check, so for header and footer rows it is
				// simply discarded.
				final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getResources().getString(
						R.string.kPrompt));
				builder.setMessage(mContext.getResources().getString(
						R.string.kConformDelete));
				// Only adapter rows carry the position tags; the list's header and footer rows
				// have none and are left alone. A childPosition of -1 gets no dialog, but the
				// long press is still consumed.
				if (view.getTag(R.id.id_child_position) == null) {
					return false;
				}
				final int groupPosition = (Integer) view
						.getTag(R.id.id_group_position);
				final int childPosition = (Integer) view
						.getTag(R.id.id_child_position);
				if (childPosition != -1) {
					// The message is looked up when the dialog opens, not when Confirm is
					// pressed.
					final CloudMessage message = mAlarmListAdapter.getChild(
							groupPosition, childPosition);
					builder.setPositiveButton(R.string.kConfirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The server delete runs first; the message leaves the local
									// cache only when that succeeds, in
									// DeleteAlarmAsyncTask.onPostExecute.
									new DeleteAlarmAsyncTask(message)
											.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
								}
							});
					builder.setNegativeButton(R.string.kCancel, null);
					builder.create();
					builder.show();
				}
				return true;
			}
		});

		melAlarmListView
				.setOnRefreshListener(new AutoListView.OnRefreshListener() {

					@Override
					public void onRefreshAction() {

						new AsyncTask<Void, Void, Integer>() {

							int errorCode;

							@Override
							protected Integer doInBackground(Void... msg) {
								// -1 means failure, 0 means no new alarms; any other result,
								// including -1, shows no toast here.
								int result = MessageConfigBusiness.getInstance()
										.getLatestAlarmList();
								if (result == -1) {
									errorCode = ErrorsManager.getInstance()
											.getLastError();
								}
								return result;
							}

							protected void onPostExecute(Integer result) {
								// 返回0表示没有获取到新的告警消息
								if (result == 0) {
									/*
									 * 当告警列表为空时，提示没有告警消息
									 * 否则，提示没有新的告警消息
									 */
									if (CloudMessageManager.getInstance().getAllAlarmMsgWithClone().isEmpty()) {
										Toaster.showShort(mContext, mContext.getString(R.string.kNoAlarmMessage));
									} else {
										Toaster.showShort(mContext, mContext.getString(R.string.kNoNewAlarm));
									}
								}
								// The header is reset, listeners notified and the list rebuilt for
								// every result, so the spinner stops even on failure.
								melAlarmListView.resetHeaderStatus();

								CloudMessageManager
										.getInstance()
										.notifyUpdateUnreadMessageCountListener(1);
								updateView();

							};
						}.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
					}
				});

		melAlarmListView.setOnLoadListener(new AutoListView.OnLoadListener() {

			@Override
			public void onLoadMoreAction() {

				new AsyncTask<Void, Void, Integer>() {
					int errorCode;
					@Override
					protected Integer doInBackground(Void... params) {
						// Fetches older alarms: -1 shows the last error string, 0 shows the
						// no-more toast, other values just rebuild.
						int result = MessageConfigBusiness.getInstance()
								.getEarlyAlarmList();
						if (result == -1) {
							errorCode = ErrorsManager.getInstance()
									.getLastError();
						}
						return result;
					}

					protected void onPostExecute(Integer result) {
						if (result == -1) {
							Toaster.showShort(
									mContext, ErrorsManager
											.getInstance()
											.getErrorString(errorCode));
						} else if (result == 0) {
							Toaster.showShort(mContext, mContext.getString(R.string.kNoMoreAlarms));
						}
						// Reset on every outcome so the load-more footer never stays in its
						// loading state.
						melAlarmListView.resetFooterStatus();
						updateView();
					}
				}.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
			}
		});
	}

	/**
	 * 更新界面
	 */
	private void updateView() {
		// The grouped list is read again from the manager, which the refresh, load-more and delete
		// paths have updated before this runs.
		mDateInfoList = CloudMessageManager.getInstance().getAlarmGroup();
		mAlarmListAdapter.updateAlarmMessageList(mDateInfoList);
		for (int i = 0; i < mDateInfoList.size(); i++) {
			// Groups are expanded again so groups that are new since the last rebuild also show
			// their children.
			melAlarmListView.expandGroup(i);
		}
		// Example: deleting the last alarm empties the list, so load-more goes off and the empty
		// layout appears; a later refresh that brings alarms back reverses both.
		if (mDateInfoList.isEmpty()) {
			melAlarmListView.setLoadEnable(false);
			// 告警信息为空时显示无告警引导界面
			mNoAlarmInfoLayout.setVisibility(View.VISIBLE);
		}else {
			melAlarmListView.setLoadEnable(true);
			// 告警信息有值时隐藏无告警引导界面
			mNoAlarmInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 *  刪除告警信息异步线程
	 */
	class DeleteAlarmAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Captured when the dialog opens, so it is the message that was under the long press even
		 * if the list changes later.
		 */
		private final CloudMessage msg;
		private Dialog waitDialog;
		private int errorCode;

		DeleteAlarmAsyncTask(CloudMessage msg) {
			super();
			this.msg = msg;
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog is shown on the UI thread before the background call, and
			// onPostExecute dismisses it on both outcomes.
			waitDialog = UIUtils.showWaitDialog(mContext, false, false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = MessageConfigBusiness.getInstance()
					.deleteAlarmMessage(msg);
			if (!result) {
				errorCode = ErrorsManager.getInstance().getLastError();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			waitDialog.dismiss();
			if (result) {
				// 若删除的未读告警信息，未读消息数量减少
				if (!msg.isRead()) {
					CloudMessageManager.getInstance()
							.notifyUpdateUnreadMessageCountListener(1);
				}
				// The local cache changes only after server success; on failure the list stays as
				// it was and the error string is shown.
				CloudMessageManager.getInstance().deleteAlarmMessage(msg);
				updateView();
			} else {
				Toaster.showShort(mContext,
						ErrorsManager.getInstance().getErrorString(errorCode));
			}
		}

	}

}
