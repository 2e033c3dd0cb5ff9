/*
 * Screen for creating a visitor appointment or, when launched with operate type 1, editing one
 * whose data is handed over through the AppointmentBusiness singleton. On creation it requests the
 * history visitor list, and tapping a history entry copies that visitor's name, phone, plate,
 * gender, identity and credentials into the form. The identity list is fetched only when the
 * identity row is tapped and no non-empty list is cached. All form state collects in one shared
 * VisitorInfoParam, which initVisitorInfoParam refreshes from the widgets on save before the
 * phone, plate, companion count and time checks run in that order. The chosen start and end times
 * are kept as millisecond values beside their text fields, and only a submit answered with status
 * 200 leaves the screen, either by opening the detail screen (add) or by returning result 901
 * (edit).
 */
package com.hikvision.master.appointment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.master.util.HttpUtil;
import com.hikvision.master.util.StringUtil;
import com.hikvision.master.R;
import com.hikvision.master.appointment.adapter.AppointmentHistoryGridAdapter;
import com.hikvision.master.appointment.bean.AppointmentInfoParam;
import com.hikvision.master.appointment.bean.HistoryVisitorInfo;
import com.hikvision.master.appointment.bean.VisitorAppointResponse;
import com.hikvision.master.appointment.bean.VisitorIdentityInfo;
import com.hikvision.master.appointment.bean.VisitorInfoParam;
import com.hikvision.master.asynchttp.NetCallBack;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.util.CalendarUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.RegExpUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.hikvision.master.widget.CarProvinceDialog;
import com.hikvision.master.widget.CountConfigView;
import com.hikvision.master.widget.CustomGridView;
import com.hikvision.master.widget.ListCheckBtnDialog;
import com.hikvision.master.widget.VisitTimePickDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 功能描述：新增和修改预约界面
 */
public class AppointmentAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the Logger calls here; it is the fully qualified class name.
     */
    private static final String TAG = AppointmentAddActivity.class.getName();

    /**
     * 访客姓名最大长度（多个汉字的情形下）
     */
    private static final int VISITOR_NAME_MAX_LENGTH = 20;
    /**
     * 历史访客展示列数
     */
    private static final int HISTORY_GRID_COLUMN = 4;

    /**
     * 上下文
     */
    private AppointmentAddActivity mActivity;

    /**
     * 历史访客无访客控件
     */
    private View viewHistoryEmpty;

    /**
     * 历史访客有访客控件
     */
    private View viewHistoryExist;

    /**
     * 历史访客展示控件
     */
    private CustomGridView mhistoryGridView;

    /**
     * 是否显示更多的按钮
     */
    private ImageButton btnHistoryMore;

    /**
     * gridView扫展展开的状态
     */
    private boolean isHistoryGridViewExpandState = false;

    /**
     * 访客姓名输入框
     */
    private EditText edtName;

    /**
     * 访客性别选择控件
     */
    private CheckBox genderCheckBox;

    /**
     * 访客电话输入框
     */
    private EditText edtPhone;

    /**
     * 车牌号码省份选择按钮
     */
    private TextView txtCarNumProvince;

    /**
     * 车牌号码(除省份简称)输入框
     */
    private EditText edtCar;

    /**
     * 选择车牌 省份的对话框
     */
    private CarProvinceDialog carProvinceDialog;

    /**
     * 访客身份选择
     */
    private TextView txtIdentity;

    /**
     * 随行人数控件
     */
    private CountConfigView vPopulation;

    /**
     * 访问事由输入框
     */
    private EditText edtReason;

    /**
     * 访问开始时间输入框
     */
    private EditText vStartTime;

    /**
     * 访问结束时间输入框
     */
    private EditText vEndTime;

    /**
     * 选择时间弹出框
     */
    private VisitTimePickDialog visitTimePickDialog;

    /**
     * 列表选择对话框
     */
    private ListCheckBtnDialog listViewDialog;

    /**
     * 历史访客信息
     */
    private final ArrayList<HistoryVisitorInfo.Params> historyList = new ArrayList<>();

    /**
     * 身份列表信息
     */
    private VisitorIdentityInfo visitorIdentityInfo;

    /**
     * 预约后的请求参数信息
     */
    private final VisitorInfoParam mVisitorInfoParam = new VisitorInfoParam();

    /**
     * 预约后的返回参数信息
     */
    private VisitorAppointResponse visitorAppointResponse;

    /**
     * 预约信息
     */
    private AppointmentInfoParam mAppointmentInfoParam;

    /**
     * 选择的历史访客姓名
     */
    private String historyName;

    /**
     * 选择的访问开始时间 long型
     */
    private long longTimeStart;
    /**
     * 选择的访问结束时间 long型
     */
    private long longTimeEnd;

    /**
     * 名称过滤器
     */
    private final InputFilter[] nameFilter = {new NameLengthFilter()};

    /**
     * 操作的类型，新增=0，编辑=1
     */
    private int operateType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_add);
        mActivity = this;
        if (getIntent() != null) {
            // Defaults to 0 (add) when the extra is missing; 1 switches the title, is sent with
            // the request as its operate type, and decides how a successful save leaves the
            // screen.
            operateType = getIntent().getIntExtra("AppointmentOperateType", 0);
        }
        // The title needs operateType read first, and initView must run before anything touches
        // the form fields, since those stay null until it looks them up.
        initTitleView();
        initView();

        // 加载历史访客数据
        exeGetHistoryVisitorTask();
        // The flag tells whether the caller has put appointment data in the AppointmentBusiness
        // singleton; without it mAppointmentInfoParam stays null and the form starts empty.
        boolean hasdata = getIntent().getBooleanExtra("APPOINT_INFO_KEY",false);

        if(hasdata){

            mAppointmentInfoParam = AppointmentBusiness.getIns().getmAppointmentInfoParam();

        }
        // Filling happens only after initView, because initAppointData writes straight into the
        // looked-up widgets.
        if(mAppointmentInfoParam !=null){
            initAppointData();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a touch is checked: if the focused view is an EditText and the touch
        // lands outside it, the keyboard is hidden. The event is then passed on to normal dispatch
        // either way, so taps still reach their targets.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v != null && isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时就不能隐藏。
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        boolean shouldHide = false;
        // No focus, or a focused view that is not an EditText, never hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // The view's window position is compared directly with the event's x/y. Example: a
            // field at left 40, top 300, 600 wide and 100 tall keeps the keyboard for a touch at
            // (100, 350) and hides it for (100, 450); the edges count as outside because every
            // test is strict.
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if ((event.getX() > left && event.getX() < right) && (event.getY() > top && event.getY() < bottom)) {
                // 点击的是输入框区域，保留点击EditText的事件
                shouldHide = false;
            } else {
                shouldHide = true;
            }
        }
        return shouldHide;
    }

    /**
     * 导致键盘弹出的视图获取焦点，输入法管理器就把输入法隐藏
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 功能描述：初始化预约数据
     */
    private void initAppointData(){

        // 访客姓名设置
        edtName.setText(mAppointmentInfoParam.getVisitorName());
        // Sex "2" means female and checks the box; any other value, including null, leaves it
        // unchecked, the same codes getCheckedGender and setCheckedGender use.
        boolean isFemale = "2".equals(mAppointmentInfoParam.getSex());
        genderCheckBox.setChecked(isFemale);
        edtPhone.setText(mAppointmentInfoParam.getPhoneNumber());

        // The stored plate is split between the province button and the plate field.
        setCarNumToUI(mAppointmentInfoParam.getCarNumber());
        if (!TextUtils.isEmpty(mAppointmentInfoParam.getIdentityName())) {
            // 设置身份
            txtIdentity.setText(mAppointmentInfoParam.getIdentityName());
        }
        // A null or non-numeric identity id throws here and is only logged; the block further down
        // sets the id again with a fallback.
        try {
            int visitorIdentity = Integer.valueOf(mAppointmentInfoParam.getIdentityId());
            mVisitorInfoParam.setVisitorIdentityID(visitorIdentity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        vPopulation.setCountValue(mAppointmentInfoParam.getPopulation());
        edtReason.setText(mAppointmentInfoParam.getPurpose());
        vStartTime.setText(mAppointmentInfoParam.getStartTime());
        vEndTime.setText(mAppointmentInfoParam.getEndTime());

        // Visitor id, VIP flag and order id have no form widgets, so they are copied straight into
        // the request, carrying the ids of the appointment being edited.
        mVisitorInfoParam.setVisitorID(mAppointmentInfoParam.getVisitorID());
        mVisitorInfoParam.setIsVip(mAppointmentInfoParam.getIsVip());
        mVisitorInfoParam.setOrderID(mAppointmentInfoParam.getOrderID());

        // These loaded credentials stay unless a history visitor is picked later;
        // initVisitorInfoParam clears them only when a history pick was followed by a name change.
        mVisitorInfoParam.setCredentials(mAppointmentInfoParam.getCredentials());
        mVisitorInfoParam.setCredentialsType(mAppointmentInfoParam.getCredentialsType());
        // Parses the identity id again with a default: on failure the id becomes 0, so after this
        // method the request holds either the parsed id or 0.
        int identityId = 0;
        try {
            identityId = Integer.valueOf(mAppointmentInfoParam.getIdentityId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVisitorInfoParam.setVisitorIdentityID(identityId);

        // The time fields are normally filled only through the picker, which is where these
        // millisecond values are otherwise set; without this line isStartEndTimelegal would
        // compare loaded times as zero.
        longTimeStart = CalendarUtil.converLongTime(mAppointmentInfoParam.getStartTime());
        longTimeEnd = CalendarUtil.converLongTime(mAppointmentInfoParam.getEndTime());


    }

    /**
     * 功能描述：执行历史访客信息查询
     */
    private void exeGetHistoryVisitorTask() {

        // 无网络时提示
        if (!HttpUtil.isNetWorkConnected(mActivity)) {
            // Offline, the history request is skipped with only a log line and no toast, so the
            // history area stays as initView left it.
            Logger.i(TAG, "network offline! exeGetVisitorListTask: off-line");

        } else {
            // The loading dialog shown here is closed on every exit of the callback: empty body,
            // non-200 status, and through getHistoryFinish after a parse or a failure.
            UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
            AppointmentBusiness.getIns().getHistoryVisitor(new NetCallBack(mActivity, true) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    Logger.i(TAG, "getHistoryVisitor:onSuccess, arg2=" + responseBody);
                    if (TextUtils.isEmpty(responseBody)) {
                        Logger.i(TAG, "getHistoryVisitor:onSuccess arg2 is empty");
                        UIUtils.cancelProgressDialog();
                        return;
                    }
                    try {
                        Gson gson = new Gson();
                        Type type = new TypeToken<HistoryVisitorInfo>() {
                        }.getType();
                        // A parse exception is caught below and the list keeps its earlier
                        // contents; getHistoryFinish still runs and redraws with them.
                        HistoryVisitorInfo historyVisitorInfo = gson.fromJson(responseBody, type);
                        if (historyVisitorInfo != null) {
                            // A non-200 status returns before getHistoryFinish, so the grid is not
                            // redrawn.
                            if (historyVisitorInfo.getStatus() != 200) {
                                UIUtils.cancelProgressDialog();
                                return;
                            }
                            if (historyVisitorInfo.getParams() != null) {
                                // The list is replaced only when params is present; null params
                                // leave the earlier entries.
                                historyList.clear();
                                historyList.addAll(historyVisitorInfo.getParams());
                                Logger.i(TAG, "down. historyList:size is " + historyList.size());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getHistoryFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    Logger.i(TAG, "getHistoryVisitor:onFailure,arg2=" + responseBody + ", arg3="
                            + error.getMessage());
                    getHistoryFinish();
                }
            });
        }
    }

    private void getHistoryFinish() {
        UIUtils.cancelProgressDialog();
        updateHistoryGridViewData();
    }

    private void updateHistoryGridViewData() {
        int size = historyList.size();
        // With no entries nothing changes, which is the case when initView calls this before any
        // history has been loaded.
        if (size > 0) {
            viewHistoryEmpty.setVisibility(View.GONE);
            viewHistoryExist.setVisibility(View.VISIBLE);
            // Collapsed, at most HISTORY_GRID_COLUMN entries show. Example: 10 entries collapsed
            // show 4 with the button visible; after the button toggles to expanded all 10 show.
            // Nothing here hides the button again, so it stays for later redraws.
            if (size > HISTORY_GRID_COLUMN && !isHistoryGridViewExpandState) {
                size = HISTORY_GRID_COLUMN;
                btnHistoryMore.setVisibility(View.VISIBLE);
            }

            if (btnHistoryMore.getVisibility() == View.VISIBLE) {
                // Up arrow while expanded, down arrow while collapsed.
                int i = isHistoryGridViewExpandState ? R.drawable.appointment_add_up : R.drawable.appointment_add_down;
                btnHistoryMore.setImageResource(i);
            }
            // A new adapter is built on each redraw over the first size entries, starting at index
            // 0, so grid positions equal historyList indices, which the item click listener relies
            // on.
            AppointmentHistoryGridAdapter historyAdapter = new AppointmentHistoryGridAdapter(mActivity);
            historyAdapter.setDatas(historyList.subList(0, size));
            mhistoryGridView.setAdapter(historyAdapter);
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能描述：校验输入并初始化visitorInfoParam参数
     *
     * @return true表示所有必要字段输入正确，false表示必要字段输入非法
     */
    private boolean initVisitorInfoParam() {

        // Every field is copied into mVisitorInfoParam even when a required one is empty, so the
        // request object mirrors the form after each save tap; only name, start time and end time
        // decide the returned flag.
        boolean returnFlag = true;
        // 访客姓名
        String strName = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(strName)) {
            returnFlag = false;
        }
        // 选择了历史访客用历史访客的验证信息，否则重置无信息
        if (historyName != null && !historyName.equals(strName)) {
            mVisitorInfoParam.setCredentials("");
            mVisitorInfoParam.setCredentialsType("0");
        }
        mVisitorInfoParam.setVisitorName(strName);

        // 访客性别，未输入按照“男”处理
        mVisitorInfoParam.setVisitorSex(getCheckedGender());
        // 访客电话号码
        String strPhone = edtPhone.getText().toString().trim();
        mVisitorInfoParam.setPhoneNumber(strPhone);
        // 访客车牌号码
        String carNum = edtCar.getText().toString().trim();
        // The plate sent is the province text joined with the typed rest, e.g. a one-character
        // province and "A12345" give a seven-character plate; with nothing typed the plate is sent
        // empty although the province button still shows text.
        if (!TextUtils.isEmpty(carNum)) {
            mVisitorInfoParam.setCarNumber(txtCarNumProvince.getText().toString() + carNum);
        } else {
            mVisitorInfoParam.setCarNumber("");
        }

        // 随行人员数量
        int populationCount = vPopulation.getCountValue();
        // A count of 0 is stored here and rejected later in onClick, not in this method.
        mVisitorInfoParam.setPopulation(populationCount);
        // 事由
        mVisitorInfoParam.setReason(edtReason.getText().toString());
        // 访问开始时间
        String strStartTime = vStartTime.getText().toString().trim();
        // Start and end texts can only come from the picker or loaded data, since both fields are
        // not focusable.
        if (TextUtils.isEmpty(strStartTime)) {
            returnFlag = false;
        }
        mVisitorInfoParam.setStartTime(strStartTime);
        // 访问结束时间
        String strEndTime = vEndTime.getText().toString().trim();
        if (TextUtils.isEmpty(strEndTime)) {
            returnFlag = false;
        }
        mVisitorInfoParam.setEndTime(strEndTime);

        Logger.i(TAG, "initVisitorInfoParam:" + mVisitorInfoParam.toString());
        return returnFlag;
    }

    /**
     * 功能描述：初始化页面标题
     */
    private void initTitleView() {
        initHeadView();
        // Add title by default; only operateType 1 switches to the edit title, any other value
        // keeps the add title.
        int titleResId = R.string.appointment_add;
        if (1 == operateType) {
            titleResId = R.string.appointment_info_edit;
        }
        setTitleText(titleResId);
    }

    /**
     * 功能描述：初始化页面内容
     */
    private void initView() {
        // 历史访客区域
        viewHistoryEmpty = this.findViewById(R.id.appointment_add_no_history);
        viewHistoryExist = this.findViewById(R.id.appointment_add_history_layout);
        mhistoryGridView = (CustomGridView) findViewById(R.id.appointment_add_history_gridview);
        btnHistoryMore = (ImageButton) findViewById(R.id.appointment_add_history_btn);
        // The more button and the other clickable views share this activity's onClick, which
        // branches on view id.
        btnHistoryMore.setOnClickListener(this);
        mhistoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes historyList directly, matching the adapter built over a prefix
                // of that list.
                setCurrentVisitorInfo(historyList.get(position));
            }
        });
        // 默认更新显示前4个item
        updateHistoryGridViewData();

        // ------------------------------------------------
        View itemName = this.findViewById(R.id.item_name);
        // Name, phone and reason rows reuse one item layout, so each title and value view is
        // looked up inside its own row view with the same ids.
        TextView txtName = (TextView) itemName.findViewById(R.id.guest_quick_register_edit_item_title);
        txtName.setText(R.string.appointment_add_text_name);
        edtName = (EditText) itemName.findViewById(R.id.guest_quick_register_edit_item_value);
        edtName.setHint(R.string.appointment_add_visitor_name);
        // The name filter drops inserted text with disallowed characters and caps the length at
        // VISITOR_NAME_MAX_LENGTH.
        edtName.setFilters(nameFilter);

        genderCheckBox = (CheckBox) this.findViewById(R.id.appoint_gender_checkbox);
        // ------------------------------------------------
        View itemPhone = this.findViewById(R.id.item_phone);
        TextView txtPhone = (TextView) itemPhone.findViewById(R.id.guest_quick_register_edit_item_title);
        txtPhone.setText(R.string.appointment_add_text_phone);
        edtPhone = (EditText) itemPhone.findViewById(R.id.guest_quick_register_edit_item_value);
        // A number input type brings up the digit keyboard for the phone field.
        edtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);//区分普通输入
        edtPhone.setHint(R.string.appointment_add_visitor_phone);
        // 手机号长度控制11位
        edtPhone.setFilters(new InputFilter[]{new LengthFilter(11)});
        // ------------------------------------------------
        // 车牌省份简称
        txtCarNumProvince = (TextView) this.findViewById(R.id.appoint_car_num_province);
        txtCarNumProvince.setOnClickListener(this);
        // 车牌号码[除省份简称]
        edtCar = (EditText) this.findViewById(R.id.appoint_car_num_no_province);
        edtCar.setHint(R.string.appointment_add_visitor_car);
        edtCar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher detaches before rewriting the text, because setText would otherwise
                // trigger onTextChanged again without end. Example: typing "b" after "A1" gives
                // "A1b", rewritten to "A1B" with the cursor moved to the end, and then the watcher
                // is attached again.
                edtCar.removeTextChangedListener(this);
                edtCar.setText(s.toString().toUpperCase());
                edtCar.setSelection(s.toString().length());
                edtCar.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // ------------------------------------------------
        txtIdentity = (TextView) this.findViewById(R.id.guest_quick_register_identity_title);
        // Tapping this row opens the identity picker, fetching the list first when none is cached.
        View vIdentity = this.findViewById(R.id.guest_quick_register_identity_btn);
        vIdentity.setOnClickListener(this);
        // ------------------------------------------------
        vPopulation = (CountConfigView) this.findViewById(R.id.guest_quick_register_population_btn);
        // ------------------------------------------------
        View itemReason = this.findViewById(R.id.item_reason);
        TextView txtReason = (TextView) itemReason.findViewById(R.id.guest_quick_register_edit_item_title);
        txtReason.setText(R.string.appointment_add_text_reason);
        edtReason = (EditText) itemReason.findViewById(R.id.guest_quick_register_edit_item_value);
        edtReason.setHint(R.string.appointment_add_reason);
        // The reason is capped at 256 characters by the same kind of filter as the 11-digit phone.
        edtReason.setFilters(new InputFilter[]{new LengthFilter(256)});
        // ------------------------------------------------
        View itemStartTime = this.findViewById(R.id.item_start_time);
        TextView txtStartTime = (TextView) itemStartTime.findViewById(R.id.guest_quick_register_edit_item_title);
        txtStartTime.setText(R.string.appointment_add_text_car_begin_time);
        vStartTime = (EditText) itemStartTime.findViewById(R.id.guest_quick_register_edit_item_value);
        // 不允许编辑，统一通过时间控件选择
        vStartTime.setHint(R.string.appointment_add_start_time);
        // Not focusable, so a tap reaches onClick instead of opening the keyboard, and the value
        // can only come from the time picker or loaded data.
        vStartTime.setFocusable(false);
        vStartTime.setOnClickListener(this);
        // ------------------------------------------------
        View itemEndTime = this.findViewById(R.id.item_end_time);
        TextView txtEndTime = (TextView) itemEndTime.findViewById(R.id.guest_quick_register_edit_item_title);
        txtEndTime.setText(R.string.appointment_add_text_car_end_time);
        vEndTime = (EditText) itemEndTime.findViewById(R.id.guest_quick_register_edit_item_value);
        vEndTime.setHint(R.string.appointment_add_end_time);
        // 不允许编辑，统一通过时间控件选择
        vEndTime.setFocusable(false);
        vEndTime.setOnClickListener(this);
        // ------------------------------------------------
        View btnSave = this.findViewById(R.id.appointment_add_save);
        btnSave.setOnClickListener(this);
    }

    /**
     * 展示设置车牌省份简称
     */
    private void showCarNumProvince() {
        // The dialog and its listener are created once and reused; an empty selection leaves the
        // current province text.
        if (carProvinceDialog == null) {
            carProvinceDialog = new CarProvinceDialog(mActivity);
            carProvinceDialog.setProvinceSelectListener(new CarProvinceDialog.OnProvinceSelectedListener() {
                @Override
                public void onProvinceSelect(String province) {
                    if (!TextUtils.isEmpty(province)) {
                        txtCarNumProvince.setText(province);
                    }
                }
            });
        }
        carProvinceDialog.show();
    }

    /**
     * 历史访客中item点击后选择当前的访客信息，设置访客填充信息
     *
     * @param historyInfo
     */
    private void setCurrentVisitorInfo(HistoryVisitorInfo.Params historyInfo) {
        if (historyInfo == null) {
            Logger.i(TAG, "setCurrentVisitorInfo: historyInfo is null!");
            return;
        }
        edtName.setText(historyInfo.getVisitorName());
        // Remembers the picked name so initVisitorInfoParam can tell whether the user changed it
        // afterwards.
        historyName = historyInfo.getVisitorName();
        setCheckedGender(historyInfo.getSex());
        edtPhone.setText(historyInfo.getPhoneNum());
        setCarNumToUI(historyInfo.getCarNumber());
        String identityName = historyInfo.getIdentityName();
        String identityId = historyInfo.getIdentityID();
        // Credentials come from the history entry as they are, replacing any that an appointment
        // loaded.
        mVisitorInfoParam.setCredentials(historyInfo.getCredentials());
        mVisitorInfoParam.setCredentialsType(historyInfo.getCredentialsType());
        // An empty identity name or id "0" counts as no identity: the placeholder text is shown
        // and sent, with id 0.
        if (TextUtils.isEmpty(identityName) || "0".equals(identityId)) {
            txtIdentity.setText(R.string.appointment_identity_no_data);
            mVisitorInfoParam.setIdentityName(mActivity.getResources()
                    .getString(R.string.appointment_identity_no_data));
            mVisitorInfoParam.setVisitorIdentityID(0);
        } else {
            txtIdentity.setText(identityName);
            mVisitorInfoParam.setIdentityName(historyInfo.getIdentityName());
            // A non-numeric id is only logged, leaving the earlier id in place while the name has
            // already been updated.
            try {
                int visitorIdentity = Integer.valueOf(historyInfo.getIdentityID());
                mVisitorInfoParam.setVisitorIdentityID(visitorIdentity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置车牌号的UI
     *
     * @param carNum 车牌号
     */
    private void setCarNumToUI(String carNum) {
        if (!TextUtils.isEmpty(carNum)) {
            // The first character goes to the province button and the rest to the plate field. For
            // a 7-character plate that is 1 + 6 characters. An empty or null plate empties the
            // plate field, so no earlier plate is sent, and keeps the province.
            txtCarNumProvince.setText(carNum.substring(0, 1));
            edtCar.setText(carNum.substring(1));
        } else {
            edtCar.setText("");
        }
    }

    private String getCheckedGender() {
        // Checked maps to "2" and unchecked to "1"; initAppointData and setCheckedGender read the
        // same codes.
        return genderCheckBox.isChecked() ?
                "2" : "1";
    }

    private void setCheckedGender(String gender) {
        // An empty code leaves the checkbox as it was instead of unchecking it; any code other
        // than "2" unchecks it.
        if (TextUtils.isEmpty(gender)) {
            Logger.i(TAG, "setCheckedGender:gender is empty!");
            return;
        }
        if (gender.equals("2")) {
            genderCheckBox.setChecked(true);
        } else {
            genderCheckBox.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appointment_add_history_btn:
                // 历史访客展开更多/收缩
                isHistoryGridViewExpandState = !isHistoryGridViewExpandState;
                updateHistoryGridViewData();
                break;
            // 选择车牌省份简称
            case R.id.appoint_car_num_province:
                showCarNumProvince();
                break;
            // 选择访客身份
            case R.id.guest_quick_register_identity_btn:
                // The identity list is cached in visitorIdentityInfo; a missing or empty list
                // starts a fetch whose callback opens the dialog, so the dialog appears only after
                // the network answer.
                if (visitorIdentityInfo == null || visitorIdentityInfo.getParams() == null
                        || visitorIdentityInfo.getParams().size() == 0) {
                    // identityList为空，则再获取一次
                    exeGetIdentityListTask();
                } else {
                    showIdentifyDialog(visitorIdentityInfo.getParams());
                }
                break;
            // 保存预约
            case R.id.appointment_add_save:
                // Checks run in this order and stop at the first failure, each with its own toast:
                // required fields, phone and plate format, a non-zero companion count, then the
                // time window. initVisitorInfoParam must run first because isSpecialItemsLegal
                // reads the joined plate from mVisitorInfoParam.
                if (!initVisitorInfoParam()) {
                    // 基础信息输入不完整
                    Toaster.showShort(mActivity, R.string.appointment_add_text_not_completely_input);
                    return;
                }

                if (!isSpecialItemsLegal()) {
                    return;
                }
                if (vPopulation.getCountValue() == 0) {
                    Toaster.showShort(this, R.string.appointment_add_text_empty_population);
                    return;
                }
                if (!isStartEndTimelegal()) {
                    return;
                }
                exeVisitorAppointTask();
                break;
            default:
                break;
        }

        // The two time fields come from the same row layout and share one id, so they are matched
        // by reference here instead of in the switch.
        if (v == vStartTime || v == vEndTime) {
            pickDateAndTime((EditText) v);
        }
    }


    /**
     * 功能描述：预约特殊项（即：电话号码、车牌号）输入内容合法性校验
     *
     * @return true表示合法
     */
    private boolean isSpecialItemsLegal() {
        boolean isLegal = false;
        String strMobilPhoneNum = edtPhone.getText().toString().trim();
        // The plate is the joined value written by initVisitorInfoParam, not the raw field text.
        String strCarNum = mVisitorInfoParam.getCarNumber();
        // The phone is checked first and must be valid; an empty plate passes, and the plate
        // format is checked only when one was entered.
        if (!RegExpUtil.isMobilPhoneNumLegal(strMobilPhoneNum)) {
            Toaster.showShort(mActivity, R.string.visitor_phone_num_illegal);
            Logger.i(TAG, "isSpecialItemsLegal:isMobilPhoneNumLegal false");
        } else if (StringUtil.isStrEmpty(strCarNum) || RegExpUtil.isCarNumLegal(strCarNum)) {
            isLegal = true;
        } else {
            Toaster.showShort(mActivity, R.string.visitor_car_num_illegal);
            Logger.i(TAG, "isSpecialItemsLegal:isCarNumLegal false");
        }
        return isLegal;
    }

    /**
     * 功能描述：系统时间与访问开始时间比较，开始时间不得早于系统时间5分钟以上，开始时间要比结束时间早
     *
     * @return true表示合法
     */
    private boolean isStartEndTimelegal() {
        boolean isLegal = false;
        long curSysTime = System.currentTimeMillis();
        // Five minutes in milliseconds, 300000. Example with the clock at 10:00: a start of 09:56
        // lies 240000 ms back and passes, 09:54 lies 360000 ms back and fails, and any future
        // start passes. The start must then be strictly earlier than the end, so equal times fail.
        int TIME_START_TO_NOW_RANG = 5 * 60 * 1000;
        if (curSysTime - longTimeStart > TIME_START_TO_NOW_RANG) {
            Toaster.showShort(mActivity, R.string.appointment_add_start_time_error);
        } else if (longTimeStart < longTimeEnd) {
            isLegal = true;
        } else {
            Toaster.showShort(mActivity, R.string.appointment_add_end_time_error);
        }
        return isLegal;
    }

    /**
     * 功能描述：执行获取访客身份列表任务
     */
    private void exeGetIdentityListTask() {
        // Unlike the history request, this one tells the user about being offline, since it was
        // started by a tap.
        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "exeGetIdentityListTask: off-line");
            return;
        }
        UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
        AppointmentBusiness.getIns().getIdentityList(new NetCallBack(mActivity, true) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                Logger.i(TAG, "getIdentityList:onSuccess response--->" + responseBody);
                String strToast;
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<VisitorIdentityInfo>() {
                    }.getType();
                    // The parsed result replaces the cached field even when its status is not 200;
                    // if parsing throws, the field keeps its earlier value.
                    visitorIdentityInfo = gson.fromJson(responseBody, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null result shows a fixed failure text, while a non-200 one shows the server's
                // description.
                if (visitorIdentityInfo == null || 200 != visitorIdentityInfo.getStatus()) {
                    if (visitorIdentityInfo == null) {
                        strToast = getResources().getString(R.string.visitor_get_identity_failed);
                    } else {
                        strToast = visitorIdentityInfo.getDescription();
                    }
                    Toaster.showShort(mActivity, strToast);
                    Logger.i(TAG, "getIdentityList error,response:" + strToast);
                } else {
                    if (visitorIdentityInfo.getParams() == null || visitorIdentityInfo.getParams().size() == 0) {
                        Toaster.showShort(mActivity, R.string.no_data);
                    }
                }
                // Reached on every success path, so the loading dialog is always closed here.
                getIdFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // 未获取到身份列表信息
                visitorIdentityInfo = null;
                Logger.i(TAG, "getIdentityList:onFailure response--->" + responseBody);
                getIdFinish();
            }
        });
    }

    private void getIdFinish() {
        UIUtils.cancelProgressDialog();
        // The dialog opens only when the cached result has a non-empty list; otherwise only the
        // loading dialog is closed.
        if (visitorIdentityInfo != null && visitorIdentityInfo.getParams() != null) {
            ArrayList<VisitorIdentityInfo.Params> identityList = (ArrayList<VisitorIdentityInfo.Params>) visitorIdentityInfo.getParams();
            if (identityList != null && identityList.size() > 0) {
                showIdentifyDialog(identityList);
            }
        }
    }

    /**
     * 功能描述：执行访客预约任务
     */
    private void exeVisitorAppointTask() {

        if (!HttpUtil.isNetWorkConnected(this)) {
            Toaster.showShort(mActivity, R.string.networkOffline);
            Logger.i(TAG, "executeQuickRegisterTask: off-line");
            return;
        }

        UIUtils.showLoadingProgressDialog(mActivity, R.string.dialog_loading);
        // operateType (0 add, 1 edit) is written into the request just before sending, so it does
        // not depend on initVisitorInfoParam.
        mVisitorInfoParam.setOperateType(operateType);
        AppointmentBusiness.getIns().visitorAppoint(mVisitorInfoParam, new NetCallBack(mActivity, true) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                UIUtils.cancelProgressDialog();
                Logger.i(TAG, "visitorAppoint onSuccess");
                Logger.i(TAG, "response:" + responseBody);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<VisitorAppointResponse>() {
                    }.getType();
                    // If parsing throws, the field keeps the value from any earlier attempt.
                    visitorAppointResponse = gson.fromJson(responseBody, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Without a parsed response nothing more happens; the loading dialog is already
                // closed.
                if (visitorAppointResponse == null) {
                    return;
                }
                // 预约成功，跳转至详情页面
                if (visitorAppointResponse.getStatus() == 200) {
                    // 跳转至预约详情页面
                    Intent intent = new Intent(mActivity, AppointmentInfoActivity.class);
                    intent.putExtra("AppointmentInfoTitleKey", 1);
                    intent.putExtra("APPOINT_INFO_KEY", true);
                    // The appointment returned by the server is stored in the AppointmentBusiness
                    // singleton, the same place onCreate here reads appointment data from when
                    // APPOINT_INFO_KEY is true.
                    AppointmentBusiness.getIns().setmAppointmentInfoParam(visitorAppointResponse.getParams());
                    // Editing returns result code 901 to the caller instead of opening a detail
                    // screen, while adding starts the detail screen built above; both then finish
                    // this screen.
                    if (1 == operateType) {
                        Logger.i(TAG, "operateType=OPERATE_TYPE_MODIFY");
                        mActivity.setResult(901, null);
                    } else {
                        mActivity.startActivity(intent);
                    }
                    finish();
                } else {
                    // 预约失败，显示返回的错误信息提示
                    if (!TextUtils.isEmpty(visitorAppointResponse.getDescription())) {
                        Toaster.showShort(mActivity, visitorAppointResponse.getDescription());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                UIUtils.cancelProgressDialog();
                Logger.i(TAG, "visitorAppoint onFailure-->" + responseBody);
                // The stored response is cleared, so a later attempt does not reuse it.
                visitorAppointResponse = null;
            }
        });
    }

    /**
     * 功能描述：显示身份选择对话框
     *
     * @param dataArr 展示内容列表
     */
    private void showIdentifyDialog(List<VisitorIdentityInfo.Params> dataArr) {
        // A new dialog is built on each call, and its dismiss listener drops the reference again.
        listViewDialog = new ListCheckBtnDialog(mActivity);
        listViewDialog.setCanceledOnTouchOutside(true);
        listViewDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listViewDialog.dismiss();
                VisitorIdentityInfo.Params info = listViewDialog.getCheckedData();
                if (info != null) {
                    txtIdentity.setText(info.getName());
                    // 更新预约参数
                    mVisitorInfoParam.setVisitorIdentityID(Integer.valueOf(info.getIdentityId()));
                    mVisitorInfoParam.setIdentityName(info.getName());
                }
            }
        });
        listViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listViewDialog = null;
            }
        });
        listViewDialog.show();
        // The list is loaded into the dialog only after show().
        listViewDialog.updateDataToUI(dataArr);
    }

    /**
     * 功能描述：日期时间选择
     *
     * @param edtTime
     */
    private void pickDateAndTime(final EditText edtTime) {
        // The time dialog is created once and reused for both fields.
        if (visitTimePickDialog == null) {
            visitTimePickDialog = new VisitTimePickDialog(mActivity);
            visitTimePickDialog.setCanceledOnTouchOutside(true);
        }

        // The listener is replaced on every call so its closure targets the field just tapped; OK
        // writes the text and stores the millisecond value into longTimeStart or longTimeEnd
        // accordingly.
        visitTimePickDialog.setOnOkClickListener(new VisitTimePickDialog.OnOkClickListener() {
            @Override
            public void onOkClick(String strTime, long longTime) {
                edtTime.setText(strTime);
                Logger.i("++++++++++++++", "++++++++++++" + strTime);
                if (edtTime == vStartTime) {
                    longTimeStart = longTime;
                } else {
                    longTimeEnd = longTime;
                }
                visitTimePickDialog.dismiss();
            }
        });
        visitTimePickDialog.show();

        // After showing, the wheels start at the current time for an empty field or at the field's
        // text otherwise, so reopening shows the earlier choice.
        String edtTimeStr = edtTime.getText().toString();
        if (edtTimeStr.isEmpty()) {
            visitTimePickDialog.setCurrentWheelTime();
        } else {
            visitTimePickDialog.setWheelTime(edtTimeStr);
        }
    }

    /**
     * 输入类（姓名、电话、事由等）字数控制
     */
    private class LengthFilter implements InputFilter {

        private int len = 0;

        public LengthFilter(int length) {
            len = length;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // 长度控制
            int destCount = dest.toString().length();
            int sourceCount = source.toString().length();
            // Compares whole field and inserted lengths, and an insertion that would exceed the
            // cap is cut to the room left. Example: cap 11, 9 digits already present, 4 pasted: 13
            // is more than 11, so only the first 2 are kept. Returning source unchanged accepts
            // the insertion.
            if (destCount + sourceCount > len) {
                Logger.i(TAG, "longer than len:" + len);
                source = source.toString().substring(0, len - destCount);
            }
            return source;
        }
    }

    /**
     * 姓名输入字符过滤
     */
    private class NameLengthFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // If RegExpUtil.isChnNumEngCharater rejects the inserted text, the whole insertion is
            // dropped by returning an empty string; nothing of a partly valid paste is kept.
            if (!RegExpUtil.isChnNumEngCharater(source.toString())) {
                Logger.i(TAG, "out of legal characters, source=" + source.toString());
                return "";
            }

            // 长度控制
            int destCount = dest.toString().length();
            int sourceCount = source.toString().length();
            Log.i("", "source=" + source.toString() + ",dest=" + dest.toString());
            // The same cut as LengthFilter with a cap of VISITOR_NAME_MAX_LENGTH: 18 characters
            // present and 5 inserted keep the first 2.
            if (destCount + sourceCount > VISITOR_NAME_MAX_LENGTH) {
                Logger.i(TAG, "longer than VISITOR_NAME_MAX_LENGTH");
                source = source.toString().substring(0, VISITOR_NAME_MAX_LENGTH - destCount);
            }
            return source;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that is still showing if the screen goes away while a request is
        // in flight.
        UIUtils.cancelProgressDialog();
    }

}
