/*
 * Runs a voice-message tab: an expandable list of voice messages grouped by date, filled from
 * CloudMessageManager's voice groups, with tap to play or stop, long press to delete, pull to
 * refresh and load more. Listeners start AsyncTasks on MasterApplication.LIMITED_TASK_EXECUTOR,
 * and their onPostExecute steps update the playing indices, the adapter and the empty-state layout
 * on the main thread. Playback events come back as Handler messages to handleMessage, which marks
 * the playing row or clears playback through resetPlayStatus. The passed view must contain
 * voice_list and no_voice_layout, because the constructor looks them up at once.
 */
package com.hikvision.master.msgcenter.messageHandler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.component.error.ErrorsManager;
import com.hikvision.master.msgcenter.adapter.VoiceListAdapter;
import com.hikvision.master.msgcenter.base.CloudMessage;
import com.hikvision.master.msgcenter.base.CloudMessageConstant;
import com.hikvision.master.msgcenter.base.DateInfo;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.msgcenter.business.MessageConfigBusiness;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.hikvision.master.widget.AutoListView;

import java.util.ArrayList;

/**
 * Acts as the callback of its own Handler, so messages posted to mHandler by the playback code are
 * handled here.
 */
public class VoiceMessageViewHandler implements Handler.Callback {

    private final View mVoiceMessageView;
    private final Context mContext;
    private AutoListView mVoiceListView;
    private VoiceListAdapter mVoiceListAdapter;
    private ArrayList<DateInfo> mDateInfoList = new ArrayList<DateInfo>();
    private LinearLayout mNoVoiceInfoLayout;

    /**
     * Row that is playing now; -1 in both means nothing plays. They are set only by a successful
     * PlayVoiceAsyncTask and cleared only by resetPlayStatus.
     */
    private int mPlayGroupIndex = -1;
    private int mPlayChildIndex = -1;

    private final int mPlayGroupIndex_bak = -1;
    /**
     * Last child index that started playing successfully; resetPlayStatus does not clear it, so it
     * outlives the current playback.
     */
    private int mPlayChildIndex_bak = -1;

    /**
     * Built with this class as callback on the constructing thread's Looper; it is passed to
     * getLeaveMessageData so playback events are delivered back to handleMessage.
     */
    private final Handler mHandler = new Handler(this);
    /**
     * Raised in the PlayVoiceAsyncTask constructor on the main thread and lowered in its
     * onPostExecute, so the click handler sees it before the task even runs.
     */
    private Boolean isDowning = false;// 防止录音还没下载需要更多时间的情况下，再点击一次播放录音，造成的异常现象

    public VoiceMessageViewHandler(View view, Context context) {
        mVoiceMessageView = view;
        mContext = context;
        initUI();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case CloudMessageConstant.MSG_VOICE_PLAY_COMPLETION:
            resetPlayStatus();
            break;
        case CloudMessageConstant.MSG_VOICE_PLAY_SUCCESS:
            // The list may change between starting a download and this message, so the stored row
            // is checked against the adapter again; for example group 2 with only groups 0 and 1
            // left fails 2 <= 1 and playback is cleared instead of marking a row that no longer
            // exists.
            if (mPlayGroupIndex >= 0 && mPlayGroupIndex <= mVoiceListAdapter.getGroupCount() - 1) {
                if (mPlayChildIndex >= 0 && mPlayChildIndex <= mVoiceListAdapter.getChildrenCount(mPlayGroupIndex) - 1) {
                    // Screen is kept on while audio plays; resetPlayStatus undoes this with
                    // cancleKeepScreenOn.
                    MasterApplication.getIns().keepScreenOn();
                    MasterApplication.getIns().cancelLockScreen();
                    mVoiceListAdapter.getChild(mPlayGroupIndex, mPlayChildIndex);
                    mVoiceListAdapter.setPlayChildIndex(mPlayChildIndex);
                    mVoiceListAdapter.setPlayGroupIndex(mPlayGroupIndex);
                    mVoiceListAdapter.notifyDataSetChanged();
                } else {
                    resetPlayStatus();
                }
            } else {
                resetPlayStatus();
            }
            break;
        case 301:
            resetPlayStatus();
            break;

        default:
            break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    /**
     * Loads the current voice groups and binds them; load more is disabled when there is nothing
     * to page from.
     */
    private void initUI() {
        mDateInfoList = CloudMessageManager.getInstance().getVoiceGroup();
        mVoiceListView = (AutoListView) mVoiceMessageView.findViewById(R.id.voice_list);
        if (mDateInfoList.isEmpty()) {
            mVoiceListView.setLoadEnable(false);
        }
        mVoiceListView.setGroupIndicator(null);
        mNoVoiceInfoLayout = (LinearLayout) mVoiceMessageView.findViewById(R.id.no_voice_layout);
        // Empty-state layout starts hidden even for an empty list; only updateView shows it.
        mNoVoiceInfoLayout.setVisibility(View.GONE);
        mVoiceListAdapter = new VoiceListAdapter(mContext, mDateInfoList);
        mVoiceListView.setAdapter(mVoiceListAdapter);
        // Every group is expanded here because group clicks are consumed below, so users cannot
        // expand groups themselves.
        for (int i = 0; i < mDateInfoList.size(); i++) {
            mVoiceListView.expandGroup(i);
        }
        setListeners();
    }

    public void refresh() {
        mVoiceListView.onRefresh();
    }

    public void disableAutoListView() {
        mVoiceListView.setLoadEnable(false);
        mVoiceListView.setRefreshEnable(false);
    }

    /**
     * Load more is re-enabled only when the list has data, matching the rule in initUI and
     * updateView.
     */
    public void enableAutoListView() {
        if (!mDateInfoList.isEmpty()) {
            mVoiceListView.setLoadEnable(true);
        }
        mVoiceListView.setRefreshEnable(true);
    }

    /**
     * Stops audio by releasing the media player, clears both play indices and redraws the adapter
     * so no row shows the playing state.
     */
    public void resetPlayStatus() {
        MasterApplication.getIns().cancleKeepScreenOn();
        MessageConfigBusiness.getInstance().releaseMediaPlayer();
        mPlayChildIndex = -1;
        mPlayGroupIndex = -1;
        mVoiceListAdapter.setPlayChildIndex(mPlayChildIndex);
        mVoiceListAdapter.setPlayGroupIndex(mPlayGroupIndex);
        mVoiceListAdapter.notifyDataSetChanged();
    }

    private void setListeners() {
        mVoiceListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group clicks, which keeps every group expanded.
                return true;
            }
        });
        mVoiceListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                CloudMessage message = mVoiceListAdapter.getChild(groupPosition, childPosition);
                // Unread messages are marked on the server in the background; the local flag
                // changes only after success, so quick repeated taps can start more than one
                // marking task.
                if (!message.isRead()) {
                    new SetVoiceReadStatusAsyncTask(message).executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
                }

                // With a row playing, tapping it again only stops it, while tapping another row
                // stops the current one and starts the new row. For example, with (0,2) playing, a
                // tap on (0,2) stops it, and a tap on (1,0) resets and then plays (1,0), unless a
                // download is still pending.
                if (mPlayChildIndex != -1 && mPlayGroupIndex != -1) {
                    if (mPlayChildIndex == childPosition && mPlayGroupIndex == groupPosition) {
                        // 暂停播放信息
                        resetPlayStatus();
                    } else {
                        // 停止之前的播放，播放新的语音信息
                        resetPlayStatus();
                        if (!isDowning) {
                            new PlayVoiceAsyncTask(childPosition, groupPosition).executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
                        }
                    }

                } else {
                    if ((mPlayChildIndex_bak == childPosition && -1 == groupPosition)) {
                        // 原来播放的录音，不做处理,防止触发同一子元素两次点击事件
                    } else {
                        // With nothing playing, a tap starts download and playback unless an
                        // earlier PlayVoiceAsyncTask has not yet finished.
                        if (!isDowning) {
                            // 启动播放语音信息
                            new PlayVoiceAsyncTask(childPosition, groupPosition).executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
                        }
                    }
                }
                // The click is consumed in every branch.
                return true;
            }
        });
        mVoiceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(R.string.kPrompt));
                builder.setMessage(mContext.getResources().getString(R.string.kConformDelete));
                // 列表的下拉/上拉头尾没有位置标记, 不做处理
                if (view.getTag(R.id.id_child_position) == null) {
                    // Returning false leaves the long press unconsumed for header and footer rows,
                    // which carry no child-position tag.
                    return false;
                }
                // Positions are read from view tags rather than from the flat position argument,
                // which would also count header rows.
                final int groupPosition = (Integer) view.getTag(R.id.id_group_position);
                final int childPosition = (Integer) view.getTag(R.id.id_child_position);
                if (childPosition == -1) {
                    // 当长按是加载更多时，不做任何响应
                } else {
                    // The message is looked up when the dialog opens, not when Confirm is
                    // pressed.
                    final CloudMessage message = mVoiceListAdapter.getChild(groupPosition, childPosition);
                    builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Deletion runs in the background only on Confirm; Cancel just closes
                            // the dialog.
                            new DeleteVoiceAsyncTask(message).executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
                        }
                    });
                    builder.setNegativeButton(R.string.kCancel, null);
                    builder.create();
                    builder.show();
                }
                return true;
            }
        });
        mVoiceListView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefreshAction() {
                // Playback is stopped first so the play indices cannot point into the list that
                // the refresh is about to replace.
                resetPlayStatus();
                new AsyncTask<Void, Void, Integer>() {
                    int errorCode;

                    @Override
                    protected Integer doInBackground(Void... msgs) {
                        // A result of -1 means failure, and the last error code is captured on the
                        // same background thread right after the call.
                        int result = MessageConfigBusiness.getInstance().getLatestLeaveMessageList();
                        if (result == -1) {
                            errorCode = ErrorsManager.getInstance().getLastError();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // 非错误情况下，0为没有新消息
                        if (result != -1) {
                            if (0 == result) {
                                // When no new messages arrived, the toast tells an empty store
                                // apart from a store that already holds messages.
                                if (CloudMessageManager.getInstance().getAllVoiceMsgWithClone().isEmpty()) {
                                    Toaster.showShort(mContext, mContext.getString(R.string.kNoMessage));
                                } else {
                                    Toaster.showShort(mContext, mContext.getString(R.string.kNoNewMessage));
                                }
                            }
                        }
                        // Header reset, unread count update and view rebuild run for every result,
                        // so the pull header always closes, even after an error.
                        mVoiceListView.resetHeaderStatus();
                        CloudMessageManager.getInstance().notifyUpdateUnreadMessageCountListener(2);
                        updateView();
                    }
                }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
            }
        });
        mVoiceListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoadMoreAction() {
                // Unlike refresh, paging does not stop playback; the new page is fetched and the
                // view rebuilt afterwards.
                new AsyncTask<Void, Void, Integer>() {
                    int errorCode;

                    @Override
                    protected Integer doInBackground(Void... params) {
                        int result = MessageConfigBusiness.getInstance().getEarlyLeaveMessageList();
                        if (result == -1) {
                            errorCode = ErrorsManager.getInstance().getLastError();
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // -1 shows the captured error text and 0 means no older messages exist;
                        // the footer is reset in both cases.
                        if (result == -1) {
                            Toaster.showShort(mContext, ErrorsManager.getInstance().getErrorString(errorCode));
                        } else if (result == 0) {
                            Toaster.showShort(mContext, mContext.getString(R.string.kNoMoreMessage));
                        }
                        mVoiceListView.resetFooterStatus();
                        updateView();
                    }
                }.executeOnExecutor(MasterApplication.LIMITED_TASK_EXECUTOR);
            }
        });
    }

    /**
     * Re-reads the groups from CloudMessageManager rather than keeping the old list, hands them to
     * the adapter and expands each group again.
     */
    private void updateView() {
        mDateInfoList = CloudMessageManager.getInstance().getVoiceGroup();
        mVoiceListAdapter.updateLeaveMessageList(mDateInfoList);
        for (int i = 0; i < mDateInfoList.size(); i++) {
            mVoiceListView.expandGroup(i);
        }
        // An empty result shows the empty-state layout and stops load more; otherwise both are
        // reversed.
        if (mDateInfoList.isEmpty()) {
            mVoiceListView.setLoadEnable(false);
            mNoVoiceInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mVoiceListView.setLoadEnable(true);
            mNoVoiceInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks one message as read on the server; on failure the message stays unread, so the next
     * tap tries again.
     */
    class SetVoiceReadStatusAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final CloudMessage msg;

        SetVoiceReadStatusAsyncTask(CloudMessage m) {
            msg = m;
        }

        @Override
        protected Boolean doInBackground(Void... msgs) {
            boolean result = MessageConfigBusiness.getInstance().setLeaveMessageRead(msg);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Local read flag, unread count listeners and redraw change only after the server call
            // succeeds.
            if (result) {
                CloudMessageManager.getInstance().notifyUpdateUnreadMessageCountListener(2);
                msg.setRead(true);
                mVoiceListAdapter.notifyDataSetChanged();
            }
        }
    }

    class PlayVoiceAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final int childIndex;
        private final int groupIndex;

        PlayVoiceAsyncTask(int childPosition, int groupPosition) {
            childIndex = childPosition;
            groupIndex = groupPosition;
            // Set at construction, before execution starts, so a second tap on the main thread is
            // already blocked.
            isDowning = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Being offline only shows a toast; the task still goes on to doInBackground.
            if (!HttpUtil.isNetWorkConnected()) {
                Toaster.showShort(mContext, mContext.getString(R.string.kErrorVoiceMessageLoadingFail));
            }
        }

        @Override
        protected Boolean doInBackground(Void... msgs) {
            boolean b = false;
            // Positions are checked against the adapter again on the background thread; an
            // out-of-range row yields false without any fetch.
            if (groupIndex >= 0 && groupIndex <= mVoiceListAdapter.getGroupCount() - 1) {
                if (childIndex >= 0 && childIndex <= mVoiceListAdapter.getChildrenCount(groupIndex) - 1) {
                    CloudMessage message = mVoiceListAdapter.getChild(groupIndex, childIndex);
                    // Handing over mHandler lets the fetch and playback code report completion or
                    // success back through handleMessage.
                    boolean result = MessageConfigBusiness.getInstance().getLeaveMessageData(message, mHandler);
                    b = result;
                }
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Play indices are stored only when the fetch succeeded, while isDowning is cleared in
            // every case so later taps are not blocked.
            if (result) {
                mPlayChildIndex = childIndex;
                mPlayGroupIndex = groupIndex;
                mPlayChildIndex_bak = mPlayChildIndex;
            }
            isDowning = false;
        }
    }

    /**
     * Deletes one message on the server behind a blocking wait dialog, then removes it locally.
     */
    class DeleteVoiceAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final CloudMessage msg;
        private int errorCode;
        private Dialog waitDialog;

        DeleteVoiceAsyncTask(CloudMessage m) {
            msg = m;
        }

        @Override
        protected void onPreExecute() {
            // Wait dialog is shown on the main thread before the background call and dismissed in
            // onPostExecute on every result.
            waitDialog = UIUtils.showWaitDialog(mContext, false, false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... msgs) {
            boolean result = MessageConfigBusiness.getInstance().deleteLeaveMessage(msg);
            if (!result) {
                // Error code is captured right after the failed call so the toast in onPostExecute
                // can show its text.
                errorCode = ErrorsManager.getInstance().getLastError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            waitDialog.dismiss();
            if (result) {
                // Unread count listeners are notified only when the deleted message was still
                // unread, since only then does the count change.
                if (!msg.isRead()) {
                    CloudMessageManager.getInstance().notifyUpdateUnreadMessageCountListener(2);
                }
                // Local copy is removed only after the server delete succeeds, then updateView
                // rebuilds the list and the empty state.
                CloudMessageManager.getInstance().deleteVoiceMessage(msg);
                updateView();
            } else {
                Toaster.showShort(mContext, ErrorsManager.getInstance().getErrorString(errorCode));
            }
        }
    }
}
