/*
 * Shows a paged, pull-to-refresh list of visitor appointments grouped by day. onResume and a pull
 * from the top request page 1, and a pull from the bottom requests page curPage unless the rows
 * loaded so far already reach the server's total. Each successful response is parsed with Gson and
 * appended to mParamsList. AppointmentBusiness then regroups the whole list into the title and
 * child lists that the adapter shares, and setListView rebinds and expands every group. Tapping a
 * row whose status is "1" or "2" hands that item to the AppointmentBusiness singleton and opens
 * AppointmentInfoActivity.
 */
package com.hikvision.master.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.R;
import com.hikvision.master.appointment.adapter.AppointmentListAdapter;
import com.hikvision.master.appointment.bean.AppointmentInfo;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;
import com.hikvision.master.appointment.bean.AppointmentParams;
import com.hikvision.master.asynchttp.NetCallBack;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.util.ActivityUtil;
import com.hikvision.master.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 内容描述 访客预约列表
 */
public class AppointmentMainActivity extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener<ExpandableListView> {
	private static final String TAG = AppointmentMainActivity.class.getName();
	
	//刷新列表时的位置
	public static final int REFRESH_ORITENTION_START = 0;
	/**
	 * Values passed to exeGetVisitorListTask: START reloads from page 1, END asks for the next
	 * page.
	 */
	public static final int REFRESH_ORITENTION_END = 1;

	//初始页为1;每次请求数据为10条数据
	int curPage = 1;
	/**
	 * curPage is the next page to fetch after a load: a start refresh sets it to 2, so the first
	 * pull-up asks for page 2 with 10 rows.
	 */
	int numPerPage = 10;
	
	/**
	 * Lets the anonymous listeners and callbacks reach the activity, where `this` would mean the
	 * inner object.
	 */
	private final AppointmentMainActivity mActivity = this;
	
	private PullToRefreshExpandableListView mExpandListView;
	private AppointmentListAdapter mAdapter;
	
	/**
	 * Every visitor loaded across pages. Grouping always runs over this whole list, so it must be
	 * cleared on a page-1 reload or rows would repeat.
	 */
	List<AppointmentInfoParam> mParamsList = new ArrayList<AppointmentInfoParam>();
	
	
	/**
	 * Group titles, index-aligned with mChildDataArr: child list i belongs to title i.
	 */
	private final ArrayList<String> mGroupTitleArr = new ArrayList<String>();
	/**
	 * The adapter is handed these same list objects through setData, so the lists are filled in
	 * place rather than replaced.
	 */
	private final ArrayList< ArrayList<AppointmentInfoParam> > mChildDataArr = 
			new ArrayList< ArrayList<AppointmentInfoParam> >();
	
	/**
	 * Total count reported by the last parsed response; onRefresh compares it with mParamsList
	 * size to stop paging.
	 */
	private int mTotals;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_appointment_main);
		initHeadView();
		initView();
	}
	
	// 开始刷新列表并获取更多数据
	private void exeGetVisitorListTask(final int oritention){
		// When offline no request is made, but the list is still rebound and the pull spinner is
		// ended so it does not hang.
		if (!HttpUtil.isNetWorkConnected()) {
			Logger.i(TAG,
					"network offline! exeGetVisitorListTask: off-line");
			getVisitorFinish();
		} else {
			
			int TempCurPage;
			// The page is chosen here, but curPage itself changes only on success, so a failed
			// load-more retries the same page.
			if(oritention == REFRESH_ORITENTION_START){
				TempCurPage = 1;
			}else{
				TempCurPage = curPage;
			}
			
			AppointmentBusiness.getIns().getVisitorList(TempCurPage, numPerPage, 
					new NetCallBack(mActivity, true) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					super.onSuccess(statusCode, headers, responseString);

					// The old rows are cleared only once new data has arrived, so they stay
					// visible while a reload is in flight.
					if(oritention == REFRESH_ORITENTION_START){
						curPage = 2;
						mParamsList.clear();	
					}else{
						curPage++;
					}
					
					// Parsing and regrouping must come before getVisitorFinish so the adapter
					// draws the new groups.
					handleVisitorListData(responseString);
					getVisitorFinish();
					
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Logger.i(TAG,
							"getVisitorList:onFailure,arg2=" + responseString
									+ ", arg3=" + throwable.getMessage());
					// Failure leaves the page counter and the loaded rows unchanged and only ends
					// the refresh.
					getVisitorFinish();
					
				}
			});
		}
	}

	// 更新数据列表
	private void getVisitorFinish() {
		// Rebinds the adapter first, then stops the pull indicator if one is showing.
		this.setListView();
		// 如果下拉列表正在刷新，结束刷新
		if (mExpandListView.isRefreshing()) {
			mExpandListView.onRefreshComplete();
		}
	}

	// 更新列表数据
	private void setListView() {
		// The adapter is created on the first finish and reused after that.
		if (mAdapter == null) {
			mAdapter = new AppointmentListAdapter(mActivity);
			mExpandListView.getRefreshableView().setAdapter(mAdapter);
		}
		mAdapter.setData(mGroupTitleArr, mChildDataArr);
		mAdapter.notifyDataSetChanged();
		
		int count = mAdapter.getGroupCount();
		
		if(count == 0){
			return;
		}
		
		// Every group is expanded because group clicks are consumed below, so the user cannot open
		// a collapsed group.
		for(int i=0; i<count; i++){
			mExpandListView.getRefreshableView().expandGroup(i);
		}
	}

	private void initView() {
		mExpandListView = (PullToRefreshExpandableListView) this
				.findViewById(R.id.list_appointment_main);
		View listEmptyView = this.findViewById(R.id.txt_empty);
		View imgViewAdd = this.findViewById(R.id.imgview_appointment_add);
		imgViewAdd.setOnClickListener(this);
		
		// Returning true swallows the click, which keeps groups from collapsing.
		mExpandListView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
					long id) {
				//禁用点击事件
				return true;
			}
		});
		
		mExpandListView.getRefreshableView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				
				// The positions index straight into mChildDataArr, which is the same list the
				// adapter draws from.
				AppointmentInfoParam param = mChildDataArr.get(groupPosition).get(childPosition);
				
				// 状态为1或2的可以进入详情页面，其他状态的禁用该项点击事件
				if(param != null 
						&& ( "1".equals(param.getVisitorStatus())
								|| "2".equals(param.getVisitorStatus())
								)
						)
				{
					Intent intent = new Intent(mActivity, AppointmentInfoActivity.class);
					intent.putExtra("AppointmentInfoTitleKey", 2);
					intent.putExtra("APPOINT_INFO_KEY", true);
					// The chosen item goes to the detail screen through the AppointmentBusiness
					// singleton, not through the intent.
					AppointmentBusiness.getIns().setmAppointmentInfoParam(param);
					mActivity.startActivity(intent);
				}
				// Returns true for every row, so rows with other statuses take the click and do
				// nothing.
				return true;
			}
		});
				
		mExpandListView.getRefreshableView().setEmptyView(listEmptyView);
		mExpandListView.setOnRefreshListener(this);

		this.setTitleText(R.string.appointment_main_title);
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		if (PullToRefreshBase.Mode.PULL_FROM_START == refreshView
				.getCurrentMode()) {
			// 从头部开始刷新数据
			exeGetVisitorListTask(REFRESH_ORITENTION_START);
		} else {
			// For example, with a total of 25 and pages of 10, the pull after page 3 (25 rows)
			// shows the no-more-data toast. mTotals starts at 0, so a pull-up before any
			// successful load also lands here.
			if(mParamsList.size()>=mTotals){
				Toaster.showShort(this, R.string.no_more_data);
				// 如果下拉列表正在刷新，结束刷新
				if (mExpandListView.isRefreshing()) {
					mExpandListView.onRefreshComplete();
				}
			}else{
				// 从尾部加载更多数据
				exeGetVisitorListTask(REFRESH_ORITENTION_END);
			}
		}
	}
	
	/**
	 * @Title: handleVisitorListData
	 * @Description: 处理预约访客信息
	 */
	private void handleVisitorListData(String strContent) {

		// An empty body changes nothing; getVisitorFinish still rebinds the existing data.
		if (TextUtils.isEmpty(strContent)) {
			Logger.i(TAG, "handleVisitorListData: strContent is empty");
			return;
		}

		try {
			Gson gson = new Gson();
			Type type = new TypeToken<AppointmentInfo>() {
			}.getType();

			// A malformed body throws inside the try and is caught below, leaving all state as it
			// was.
			AppointmentInfo appointmentInfo = gson.fromJson(strContent, type);

			if (appointmentInfo != null) {
				if(appointmentInfo.getParams()!=null)
				{
					AppointmentParams appointmentParams = appointmentInfo.getParams();
					List<AppointmentInfoParam> paramsList = appointmentParams.getVisitors();
					mTotals = appointmentParams.getTotal();//记录列表总个数
					mParamsList.addAll(paramsList);
					Logger.i(TAG, "paramsList's size=" + mParamsList.size());
					
					// Regroups the full accumulated list, not just this page, and writes into the
					// shared title and child lists.
					AppointmentBusiness.getIns().groupAppointmentInfoByDay(mParamsList, mGroupTitleArr, mChildDataArr);
					
					Logger.i(TAG, "groupTitleArr=" + mGroupTitleArr.toString());
					Logger.i(TAG, "childDataArr=" + mChildDataArr.toString());
				}
				else
				{
					// A response without params empties the shown groups but leaves mParamsList
					// and mTotals as they were.
					mGroupTitleArr.clear();
					mChildDataArr.clear();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so coming back from the add or detail screen shows fresh
		// data.
		exeGetVisitorListTask(REFRESH_ORITENTION_START);
	}

	@Override
	public void onClick(View v) {
		// Only the add button is handled; other ids fall through.
		switch (v.getId()) {
		case R.id.imgview_appointment_add:
			ActivityUtil.startActivity(mActivity, AppointmentAddActivity.class);
			break;
		default:
			break;
		}
	}
}
