/*
 * Shows a dialog with five cyclic wheels for year, month, day, hour and minute, and turns the
 * selection into a "yyyy-MM-dd HH:mm:ss" string whose seconds are always 00. onCreate loads the
 * layout, binds the wheels and buttons, then gives each wheel a numeric adapter. The day wheel's
 * adapter is rebuilt from the chosen year and month whenever a listening wheel stops scrolling or
 * a time is set. Wheel positions are zero-based indexes: the year is the index plus MIN_YEAR, and
 * the month and day are the index plus one. Callers preset the wheels with setWheelTime or
 * setCurrentWheelTime and receive the result through the OK listener.
 */
package com.hikvision.master.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hikvision.master.R;
import com.hikvision.master.util.CalendarUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.widget.wheelview.NumericWheelAdapter;
import com.hikvision.master.widget.wheelview.OnWheelScrollListener;
import com.hikvision.master.widget.wheelview.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * @Description: 客人来访时间选择弹窗
 */
public class VisitTimePickDialog extends Dialog implements View.OnClickListener {

    private final String TAG = VisitTimePickDialog.class.getSimpleName();

    private WheelView wheelYear;

    private WheelView wheelMonth;

    private WheelView wheelDay;

    private WheelView wheelHour;

    private WheelView wheelMinute;

    private OnCancelClickListener cancelClickListener;

    private OnOkClickListener okClickListener;

    /**
     * Lowest year on the year wheel, so index 0 is this year and index 74 is 1950 + 74 = 2024.
     */
    private final int MIN_YEAR = 1950;

    private final StringBuilder strBuilderDateTime = new StringBuilder();

    private final String FORMAT_LENGTH_2 = "%02d";

    /**
     * 
     * @Description: 取消点击回调
     */
    public interface OnCancelClickListener {
        public void onCancelClick();
    }

    /**
     * 
     * @Description: 点击确定的回调
     */
    public interface OnOkClickListener {
        public void onOkClick(String strTime, long time);
    }

    /**
     * 获取时间滑动监听事件
     */
    private final OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        // Rebuilds the day wheel so its item count fits the selected month; year index 74 with
        // month index 1 calls initDay(2024, 2), which gives 29 days. The day wheel has no scroll
        // listener, so scrolling it alone never triggers this.
        @Override
        public void onScrollingFinished(WheelView wheel) {

            // 修改天的JPicker值
            int n_year = wheelYear.getCurrentItem() + MIN_YEAR;

            int n_month = wheelMonth.getCurrentItem() + 1;

            initDay(n_year, n_month);

            // The string is only logged here; the value handed to callers is built again when OK
            // is pressed.
            String strDateTime = getCurDateAndTime();
            Logger.i(TAG, "----->" + strDateTime);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches it, and
        // initDatePick needs the wheel fields initView fills. Until Dialog runs onCreate on first
        // show or create, the wheels are null, so setWheelTime and setCurrentWheelTime only work
        // after that.
        setContentView(R.layout.pelnezo_guest_time_pick_layout);

        initView();

        initDatePick();
    }

    /**
     * 
     * @param activity
     */
    public VisitTimePickDialog(Activity activity) {
        super(activity, R.style.CustomDialog);
    }

    /**
     * 
     * @Description: 初始化控件，及按钮事件
     */
    private void initView() {
        wheelYear = (WheelView) findViewById(R.id.guest_time_year);
        wheelMonth = (WheelView) findViewById(R.id.guest_time_month);
        wheelDay = (WheelView) findViewById(R.id.guest_time_day);
        wheelHour = (WheelView) findViewById(R.id.guest_time_hour);
        wheelMinute = (WheelView) findViewById(R.id.guest_time_minute);

        // 取消
        Button btnCancel = (Button) findViewById(R.id.guest_time_cancel);
        // Both buttons share this dialog's onClick, which tells them apart by view id.
        btnCancel.setOnClickListener(this);

        // 确定
        Button btnOk = (Button) findViewById(R.id.guest_time_ok);
        btnOk.setOnClickListener(this);

    }

    /**
     * 
     * @Description: 初始化各时间选择控件
     */
    private void initDatePick() {
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        int ORIGIN_MONTH = 0;
        // ORIGIN_MONTH is 0, so the day wheel starts sized for January (31 days) of the current
        // year; setWheelTime resizes it for the month it sets.
        int curMonth = ORIGIN_MONTH + 1;
        // Years run from MIN_YEAR to next year, so a visit can be booked for next year.
        wheelYear.setAdapter(new NumericWheelAdapter(MIN_YEAR, curYear + 1));
        wheelYear.setLabel("年");
        // Cyclic, so scrolling past next year wraps back to MIN_YEAR.
        wheelYear.setCyclic(true);
        wheelYear.addScrollingListener(scrollListener);

        // Values run 1..12 padded to two digits, so index 0 shows "01" and index 11 shows "12".
        wheelMonth.setAdapter(new NumericWheelAdapter(1, 12, FORMAT_LENGTH_2));
        wheelMonth.setLabel("月");
        wheelMonth.setCyclic(true);
        wheelMonth.addScrollingListener(scrollListener);

        initDay(curYear, curMonth);
        wheelDay.setLabel("日");
        wheelDay.setCyclic(true);

        // Hours 0..23 and minutes 0..59 start at zero, so for these wheels the index equals the
        // value.
        wheelHour.setAdapter(new NumericWheelAdapter(0, 23, FORMAT_LENGTH_2));
        wheelHour.setLabel("时");
        wheelHour.setCyclic(true);
        wheelHour.addScrollingListener(scrollListener);

        wheelMinute.setAdapter(new NumericWheelAdapter(0, 59, FORMAT_LENGTH_2));
        wheelMinute.setLabel("分");
        wheelMinute.setCyclic(true);
        wheelMinute.addScrollingListener(scrollListener);
    }

    /**
     * 
     * @Description: 设置时间选择
     * @param indexYear 年开始下标
     * @param indexMonth 月开始下标
     * @param indexDay 日开始下标
     * @param indexHour 时开始下标
     * @param indexMinute 分开始下标
     */
    private void setWheelTime(int indexYear, int indexMonth, int indexDay, int indexHour,
            int indexMinute) {
        // Year and month are set before initDay so the day adapter is sized for the target month
        // before the day index is applied; for example, index 28 is only valid once a 29-day month
        // is loaded.
        wheelYear.setCurrentItem(indexYear);
        wheelMonth.setCurrentItem(indexMonth);
        // 按所设年月更新天数
        initDay(indexYear + MIN_YEAR, indexMonth + 1);
        wheelDay.setCurrentItem(indexDay);
        wheelHour.setCurrentItem(indexHour);
        wheelMinute.setCurrentItem(indexMinute);
    }

    /**
     * 
     * @Description: 设置时间选择，解析失败时为当前时间
     * @param strTime 时间：yyyy-MM-dd HH:mm:ss
     */
    public void setWheelTime(String strTime) {

        // A null or empty string leaves the wheels unchanged; only a non-empty string that fails
        // to parse falls back to the current time.
        if (null != strTime && true != strTime.isEmpty()) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            Date date = null;
            try {
                date = sdf.parse(strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (null == date) {
                setCurrentWheelTime();
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                // Calendar.MONTH is zero-based, so it already is the month wheel index. The day of
                // month starts at 1, hence the -1. The year must lie between MIN_YEAR and next
                // year to land on the year wheel.
                setWheelTime(calendar.get(Calendar.YEAR) - MIN_YEAR,
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE) - 1,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE));
            }
        }
    }

    /**
     * 
     * @Description: 设置当前时间选择
     */
    public void setCurrentWheelTime() {

        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH) + 1;
        int day = calender.get(Calendar.DAY_OF_MONTH);

        int hour = calender.get(Calendar.HOUR_OF_DAY);
        int minute = calender.get(Calendar.MINUTE);

        // The month is raised by one above and lowered by one here, so the month index is
        // Calendar.MONTH unchanged. Day 3 becomes index 2, and hour and minute pass through as
        // indexes.
        setWheelTime(year - MIN_YEAR, month - 1, day - 1, hour, minute);
    }

    /**
     * 
     * @Description: 获取当前选中的时间 格式为"yyyy-MM-dd HH:mm:ss"
     * @return 当前选中的时间
     */
    private String getCurDateAndTime() {

        // Clears the shared builder so earlier results do not accumulate.
        strBuilderDateTime.setLength(0);
        // Each index is mapped back to its value: year index 74 gives 2024, month index 1 gives
        // "02", day index 28 gives "29", and minute 5 gives "05".
        return strBuilderDateTime.append(wheelYear.getCurrentItem() + MIN_YEAR).append("-")
                .append(formatTime(wheelMonth.getCurrentItem() + 1)).append("-")
                .append(formatTime(wheelDay.getCurrentItem() + 1)).append(" ")
                .append(formatTime(wheelHour.getCurrentItem())).append(":")
                .append(formatTime(wheelMinute.getCurrentItem())).append(":").append("00")
                .toString();
    }

    /**
     * 
     * @Description: 格式化时间，长度为2
     * @param originTime
     * @return
     */
    private String formatTime(int originTime) {

        // %02d pads to at least two digits: 5 becomes "05" and 12 stays "12".
        return String.format(FORMAT_LENGTH_2, originTime);
    }

    /**
     * 获取这个月有多少天
     * 
     * @param yearIndex 年
     * @param monthIndex 月（1-12）
     */
    private int getDay(int yearIndex, int monthIndex) {

        // A year counts as leap whenever it is divisible by 4: 2024 % 4 == 0 gives February 29
        // days, and 2023 gives 28.
        final int MONTH_CIRCLE = 4;
        boolean isRunningYear = false;
        switch (yearIndex % MONTH_CIRCLE) {
            case 0:
                isRunningYear = true;
                break;
            default:
                isRunningYear = false;
                break;
        }

        int n_day_num = 0;

        // The month here is 1-based, unlike the wheel index; any value outside 1..12 falls to the
        // default and yields 30.
        switch (monthIndex) {
            // 大月，31天
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                n_day_num = 31;
                break;
            // 2月
            case 2:
                // 闰年29天，平年28天
                n_day_num = isRunningYear ? 29 : 28;
                break;
            // 其他都是小月，30天
            default:
                n_day_num = 30;
                break;
        }

        return n_day_num;
    }

    /**
     * 更新该月日期
     * 
     * @param n_year
     * @param n_month
     */
    private void initDay(int n_year, int n_month) {

        // Replaces the day adapter with 1..N, where N comes from getDay; for example, (2023, 4)
        // gives 01..30.
        wheelDay.setAdapter(new NumericWheelAdapter(1, getDay(n_year, n_month), FORMAT_LENGTH_2));

    }

    /**
     * 设置对话框取消事件
     * 
     * @param mCancelClickListener
     */
    public void setOnCancelClickListener(OnCancelClickListener mCancelClickListener) {
        this.cancelClickListener = mCancelClickListener;
    }

    /**
     * 
     * @Description: 设置确定对话框事件
     * @param mOkClickListener
     */
    public void setOnOkClickListener(OnOkClickListener mOkClickListener) {
        this.okClickListener = mOkClickListener;
    }

    @Override
    public void onClick(View v) {

        // Cancel calls the listener if one is set and otherwise dismisses; with a listener set,
        // closing the dialog is left to it.
        switch (v.getId()) {
            case R.id.guest_time_cancel:
                if (null != cancelClickListener) {
                    cancelClickListener.onCancelClick();
                } else {
                    this.dismiss();
                }
                break;
            case R.id.guest_time_ok:
                // OK builds the string from the current wheel positions and converts it with
                // CalendarUtil. The dialog is not dismissed here, and with no OK listener the
                // result is discarded.
                String strTime = getCurDateAndTime();
                long longTime = CalendarUtil.converLongTime(strTime);
                if (null != okClickListener) {
                    okClickListener.onOkClick(strTime, longTime);
                }
                break;
            default:
                break;
        }
    }
}
