/*
 * Gates appointment requests on a logged-in session and reshapes appointment lists for grouped
 * display. Each request method reads the session ID from Config and forwards the call to
 * HttpBussiness only when the ID is non-empty; otherwise no request is made and the handler gets
 * nothing from this class. groupAppointmentInfoByDay splits a date-sorted list into per-day groups
 * and fills a parallel list of day titles built by getFormattedTimeTitle. The single instance also
 * carries one AppointmentInfoParam that screens store and read to hand an appointment to each
 * other.
 */
package com.hikvision.master.appointment;

import android.text.TextUtils;

import com.hikvision.master.Config;
import com.hikvision.master.MasterApplication;
import com.hikvision.master.R;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;
import com.hikvision.master.appointment.bean.VisitorInfoParam;
import com.hikvision.master.asynchttp.HttpBussiness;
import com.hikvision.master.util.CalendarUtil;
import com.hikvision.master.util.Logger;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预约管理模块业务类
 */
public class AppointmentBusiness {

	/** TAG. */
	private final String TAG = this.getClass().getSimpleName();

	/** 单例对象 */
	private static AppointmentBusiness appointmentBusniess;

	// 预约信息
	private AppointmentInfoParam mAppointmentInfoParam;

	private AppointmentBusiness() {

	}

	/**
	 * 单例实现
	 * @return 单例对象
	 */
	public static synchronized AppointmentBusiness getIns() {
		// Creates the only instance lazily on first call; because the method is synchronized, two
		// threads cannot each create one.
		if (appointmentBusniess == null) {
			appointmentBusniess = new AppointmentBusiness();
		}
		return appointmentBusniess;
	}

	/**
	 * 获取预约列表
	 *
	 * @param curPage
	 * @param numPerPage
	 * @param httpCallBack
	 */
	public synchronized void getVisitorList(int curPage, int numPerPage, TextHttpResponseHandler httpCallBack) {
		final String sessionID = Config.getIns().getSessionID();

		// An empty session ID is only logged here; visitorAppoint, getIdentityList and
		// cancelVisitorAppoint skip silently in the same case.
		if(TextUtils.isEmpty(sessionID)) {
			Logger.i(TAG, "sessionID is empty");
		} else {
			HttpBussiness.getIns().getVisitorList(curPage, numPerPage, httpCallBack);
		}
	}

	/**
	 * 获取历史来访列表
	 *
	 * @param httpCallBack
	 */
	public synchronized void getHistoryVisitor(TextHttpResponseHandler httpCallBack) {
		final String sessionID = Config.getIns().getSessionID();

		if(TextUtils.isEmpty(sessionID)) {
			Logger.i(TAG, "sessionID is empty");
		} else {
			HttpBussiness.getIns().getHistoryVisitor(httpCallBack);
		}
	}

	/**
	 * 添加访客预约信息
	 *
	 * @param visitorInfoParam
	 * @param httpCallBack
	 */
	public synchronized void visitorAppoint(VisitorInfoParam visitorInfoParam, TextHttpResponseHandler httpCallBack) {
		final String sessionID = Config.getIns().getSessionID();

		if(!TextUtils.isEmpty(sessionID)) {
			HttpBussiness.getIns().addVisitorAppoint(visitorInfoParam, httpCallBack);
		}
	}

	/**
	 * 获取身份列表
	 *
	 * @param httpCallBack
	 */
	public synchronized void getIdentityList(TextHttpResponseHandler httpCallBack) {
		final String sessionID = Config.getIns().getSessionID();
		if(!TextUtils.isEmpty(sessionID)) {
			HttpBussiness.getIns().getIdentityList(httpCallBack);
		}
	}

	/**
	 * 取消预约
	 *
	 * @param id   预约单号
	 * @param newStatus   操作类型，2表示撤销预约
	 * @param httpCallBack
	 */
	public synchronized void cancelVisitorAppoint(String id, String newStatus, TextHttpResponseHandler httpCallBack) {
		final String sessionID = Config.getIns().getSessionID();
		if(!TextUtils.isEmpty(sessionID)) {
			HttpBussiness.getIns().cancelVisitorAppoint(id, newStatus, httpCallBack);
		}
	}

	/**
	 * 根据日期分组显示预约信息
	 *
	 * @param dataArr	预约原始信息
	 * @param dayArr	预约后所依据分组日期
	 * @param childDataArr	预约后的分组具体信息
	 */
	public void groupAppointmentInfoByDay(List<AppointmentInfoParam> dataArr, List<String> dayArr, ArrayList<ArrayList<AppointmentInfoParam>> childDataArr) {
		// Null or empty input returns before the clear below, so the caller's dayArr and
		// childDataArr keep whatever they held before.
		if(dataArr == null || 0 == dataArr.size() || null == dayArr || null == childDataArr) {
			Logger.i(TAG, "groupAppointmentInfoByDay: data is null or empty");
			return;
		}

		// 清除数据
		dayArr.clear();
		childDataArr.clear();
		ArrayList<AppointmentInfoParam> subParamList = new ArrayList<AppointmentInfoParam>();

		int len = dataArr.size();
		// A single item needs no comparison: it becomes one group, titled from its own start time.
		if(1 == len) {
			dayArr.add(getFormattedTimeTitle((dataArr.get(0)).getStartTime()));

			subParamList.add(dataArr.get(0));
			childDataArr.add(subParamList);
			return;
		}

		ArrayList<Integer> groupIndexArr = new ArrayList<Integer>();
		// 拆分：每一项与下一项比较，日期变化处记录下标
		Calendar calendar = Calendar.getInstance();
		Calendar calendarAfter = Calendar.getInstance();
		// Walks adjacent pairs (i, i+1) and records i when a day boundary lies between them, so
		// each recorded index is the last item of a group. Item i is recorded when its year is
		// greater than item i+1's, or otherwise when its day-of-year is greater, which fits
		// newest-first order. For example, day-of-year values 64, 64, 63, 61 record indexes 1 and
		// 2.
		for (int i=0; i<len - 1; i++) {
			if (dataArr.get(i) == null) {
				Logger.i(TAG, String.format("param of index %d is null.", i));
				continue;
			}

			calendar.clear();
			calendarAfter.clear();

			Date date = CalendarUtil.converseToDefaultDate(dataArr.get(i).getStartTime());
			if (date == null) {
				continue;
			} else {
				calendar.setTime(date);
			}
			// A null next item skips this pair; the next pass then starts at that null item and
			// skips it too.
			if (dataArr.get(i+1) == null) {
				continue;
			}
			date = CalendarUtil.converseToDefaultDate(dataArr.get(i+1).getStartTime());
			// i++ together with the loop's own increment moves past the unparsable item, so no
			// boundary is recorded on either side of it.
			if (date == null) {
				i++;
				continue;
			} else {
				calendarAfter.setTime(date);
			}

			// 先比较年，不同就加入，同年再比较天，不同就加入
			int year = calendar.get(Calendar.YEAR);
			int yearAfter = calendarAfter.get(Calendar.YEAR);
			if ( year > yearAfter) {
				groupIndexArr.add(i);
			} else {
				int day = calendar.get(Calendar.DAY_OF_YEAR);
				int dayAfter = calendarAfter.get(Calendar.DAY_OF_YEAR);
				if (day > dayAfter) {
					groupIndexArr.add(i);
				}
			}

			if (i+1+1 >= len) {
				break;
			}
		}
		Logger.i(TAG, "for done, groupIndexArr:"+groupIndexArr.toString());

		// 赋值
		int size = groupIndexArr.size();
		// Turns boundary indexes into half-open ranges: with no boundary everything is one group;
		// otherwise the groups are [0, g0+1), then [g(k)+1, g(k+1)+1) for each next boundary, then
		// [last+1, size). With indexes 1 and 2 over four items this gives items 0-1, item 2 and
		// item 3.
		if(0 == size) {
			subParamList.addAll(dataArr);
			childDataArr.add(subParamList);
		} else if(1 == size) {
			addAppointmentParamsDataToLists(dataArr, childDataArr, 0, groupIndexArr.get(0) + 1);
			addAppointmentParamsDataToLists(dataArr, childDataArr, groupIndexArr.get(0) + 1, dataArr.size());
		} else {
			addAppointmentParamsDataToLists(dataArr, childDataArr, 0, groupIndexArr.get(0) + 1);
			for(int i = 0; i < size - 1; i++) {
				// + 1, 否则数值最后一个数不包含，多一个判断，避免最后一个数没有加到list中
				int endIndex = groupIndexArr.get(i+1);
				if((endIndex + 1) >= dataArr.size()) {
					endIndex = dataArr.size();
				}
				addAppointmentParamsDataToLists(dataArr, childDataArr, groupIndexArr.get(i) + 1, endIndex + 1);
				if((i + 1) >= size) {
					break;
				}
			}
			addAppointmentParamsDataToLists(dataArr, childDataArr, groupIndexArr.get(size -1) + 1, dataArr.size());
		}

		// Titles are appended in group order, so index j of dayArr labels index j of childDataArr.
		for (int j=0; j<childDataArr.size(); j++){
			// 每组以第一项的时间作为分组标题
			String startTimeStr = childDataArr.get(j).get(0).getStartTime();
			dayArr.add(getFormattedTimeTitle(startTimeStr));
		}
	}

	/**
	 * 转化预约时间格式为：今天/昨天/MM-dd/yyyy-MM-dd
	 *
	 * @param time 预约时间
	 * @return 格式化后的标题
	 */
	private String getFormattedTimeTitle(String time) {

		String formattedTimeStr = "";
		if(TextUtils.isEmpty(time)) {
			return formattedTimeStr;
		}

		Date date = CalendarUtil.converseToDefaultDate(time);
		Calendar calendarSysTime = Calendar.getInstance();
		calendarSysTime.setTimeInMillis(System.currentTimeMillis());
		Date dateSys = calendarSysTime.getTime();
		Calendar calendarTime = CalendarUtil.converTime(time);

		// An unparsable time falls back to the current moment, which then matches the today
		// branch.
		if(null == date) {
			date = new Date(System.currentTimeMillis());
		}

		// Date.getYear counts from 1900 and getMonth from 0; here they only need to equal the
		// current values. Within the same month a day-of-month one below today's gives yesterday,
		// so the previous month's last day takes the formatted-date branch.
		if(date.getYear() == dateSys.getYear() && date.getMonth() == dateSys.getMonth()) {
			// 今天
			if(date.getDate() == dateSys.getDate()) {
				formattedTimeStr = MasterApplication.getIns().getResources().getString(R.string.today);
			} else	if(-1 == (date.getDate() - dateSys.getDate())) {
				formattedTimeStr = MasterApplication.getIns().getResources().getString(R.string.yesterday);
			} else {
				formattedTimeStr = generateFormattedTime(date.getYear(), dateSys.getYear(), calendarTime);
			}
		} else {
			formattedTimeStr = generateFormattedTime(date.getYear(), dateSys.getYear(), calendarTime);
		}

		return formattedTimeStr;
	}

	/**
	 * Builds MM-dd, prefixed with the full calendar year and '-' when the appointment year differs
	 * from the current one. Month is Calendar.MONTH + 1 because that field starts at 0, so month 2
	 * and day 5 give 03-05. The two years are Date.getYear values; if either is not positive or
	 * calendar is null, the result is empty.
	 */
	private String generateFormattedTime(int year, int yearCurrentSysTime, Calendar calendar) {
		StringBuffer sbuffer = new StringBuffer();
		if(year > 0 && yearCurrentSysTime > 0 && calendar != null) {
			if(year != yearCurrentSysTime) {
				sbuffer.append(calendar.get(Calendar.YEAR)).append("-");
			}
			sbuffer.append(String.format("%02d", calendar.get(Calendar.MONTH) + 1)).append("-")
					.append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))).toString();

		}
		return sbuffer.toString();
	}

	/**
	 * 添加相关预约信息到list中
	 *
	 * @param srcList	源数据，传入
	 * @param desList  存储数据，传出
	 * @param startIndex	添加范围开始的下标（包含）
	 * @param endIndex	添加范围结束的下标（不包含）
	 */
	private void addAppointmentParamsDataToLists(List<AppointmentInfoParam> srcList	, ArrayList<ArrayList<AppointmentInfoParam>> desList, int startIndex, int endIndex) {
		Logger.i("+++++++++", "+++++++++" + startIndex + "+++++" + endIndex);
		// Each call appends exactly one new group to desList. Equal indexes add the single item at
		// startIndex instead of an empty range; otherwise the half-open subList is copied into a
		// new list, so the group is not a view of srcList.
		ArrayList<AppointmentInfoParam> paramsList = new ArrayList<>();

		// 添加到list中
		if(endIndex == startIndex) {
			paramsList.add(srcList.get(startIndex));
		} else {
			paramsList.addAll(srcList.subList(startIndex, endIndex));
		}
		desList.add(paramsList);
	}

	/**
	 * Shared appointment slot: AppointmentInfoActivity stores the current item here before opening
	 * the edit screen and reads it back in onCreate and after the edit returns.
	 */
	public AppointmentInfoParam getmAppointmentInfoParam() {
		return mAppointmentInfoParam;
	}

	public void setmAppointmentInfoParam(AppointmentInfoParam mAppointmentInfoParam) {
		this.mAppointmentInfoParam = mAppointmentInfoParam;
	}

}
