/*
 * Drives one registration step: when the owner is not yet signed it checks real name and ID
 * number, then checks the phone number, requests an SMS captcha and submits phone plus captcha.
 * Clicks run local validation, then AsyncHttpExecute requests whose NetCallBackJson callbacks post
 * Messages to NetHandler, which reads the JSON "Status" and updates the UI. A java.util.Timer
 * drives a 60-second countdown on the captcha button, and its ticks also pass through NetHandler.
 * The host activity must implement OnFragmentListener, and the fragment needs the arguments bundle
 * built by newInstance because initeView reads the isSigned flag from it.
 */
package com.hikvision.master.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.NetCallBackJson;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.TxtUtil;
import com.hikvision.master.util.UIUtils;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册--业主信息校验/手机号码校验.
 *
 */
public class RegisterCellVerifyFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag passed to Logger when the server responses are logged.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Bundle key that newInstance writes and initeView reads, so both sides stay in step.
     */
    private static final String IS_SIGNED = "isSigned";

    // 是否已经签约
    private boolean isSigned = false;

    /**
     * Timer tasks run on the Timer's own thread, so every tick is posted to this Handler and views
     * are touched only on the thread that created the fragment.
     */
    private final Handler mHandler = new NetHandler();

    // 定时器
    private Timer clock = null;

    /**
     * Input fields bound in initeView; they stay null until onCreateView has run.
     */
    private EditText realname = null;
    private EditText identityNum = null;
    private EditText cell = null;
    private EditText identityCode = null;
    // 获取验证码
    private TextView getIdentityCode = null;

    /**
     * Host callback for a successful verification; set in onAttach, cleared in onDetach, and
     * fetched again from getActivity() in dealResponseWithNext if it is null.
     */
    private OnFragmentListener mListener;


    /**
     * Use this factory method to create a new instance of this fragment using
     * the provided parameters.
     *
     * @return A new instance of fragment RegisterCellVerifyFragment.
     */
    public static RegisterCellVerifyFragment newInstance(boolean isSigned) {
        // Passing the flag through arguments rather than a field lets it survive when the
        // framework re-creates the fragment with the empty constructor.
        RegisterCellVerifyFragment fragment = new RegisterCellVerifyFragment();

        Bundle args = new Bundle();
        args.putBoolean(IS_SIGNED, isSigned);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public RegisterCellVerifyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_register_cell_verify, container, false);

        initeView(v);

        return v;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("Recycle")
    private void initeView(View v) {
        TextView view = (TextView) v.findViewById(R.id.register_verify_cell_top_tip);
        View verifyIdentityView = v.findViewById(R.id.register_verify_identity);
        realname = (EditText) v.findViewById(R.id.register_real_name);
        identityNum = (EditText) v.findViewById(R.id.register_identity_num);
        cell = (EditText) v.findViewById(R.id.register_cell);
        identityCode = (EditText) v.findViewById(R.id.register_verify_code);
        getIdentityCode = (TextView) v.findViewById(R.id.register_verify_code_tip);
        Button nextStep = (Button) v.findViewById(R.id.register_verify_cell_next);

        // 判断是否已经签约
        isSigned = getArguments().getBoolean(IS_SIGNED);
        // Signed owners see no name/ID section, and onClickNext then skips isNameValid and
        // isIdentityValid.
        if (isSigned) {
            // 已经签约
            verifyIdentityView.setVisibility(View.GONE);
        }

        // 获取验证码
        getIdentityCode.setOnClickListener(this);

        // Both the captcha button and the next button share onClick, which dispatches on the view
        // id.
        nextStep.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails early at attach time, with a clear message, if the host does not
        // implement OnFragmentListener.
        try {
            mListener = (OnFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference avoids keeping the old activity after detach.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The request is issued first; the keyboard is then hidden only if some view currently
            // holds focus, since its window token is needed.
            case R.id.register_verify_code_tip:
                // 发送获取注册请求
                requestVerifyCode();
                //点击获取验证码之后，隐藏软键盘
                if (getActivity().getCurrentFocus() != null) {
                    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.register_verify_cell_next:
                onClickNext();
                break;
            default:
                break;
        }
    }

    /**
     * 发送获取验证码http请求
     */
    private void requestVerifyCode() {
        // An invalid number shows a toast and returns before any request is sent or the countdown
        // starts.
        if (!isCellValid()) {
            return;
        }

        // 手机号码
        String cellStr = cell.getEditableText().toString().trim();
        // If no captcha address is configured, nothing is sent and the countdown is not started.
        String url = Config.getIns().getCaptchaAddress();
        if (null != url) {
            RequestParams netParams = new RequestParams();
            netParams.put("mimeType", "json");
            netParams.put("phoneNumber", cellStr);
            netParams.put("loginAddr", Config.getIns().getServerAddress());

            // Both failure overloads stop the countdown so the button becomes clickable again; a
            // success is handed to NetHandler as SEND_CAPATCH_RETURN, where the Status code is
            // read.
            AsyncHttpExecute.getIns().execute(url, netParams, new NetCallBackJson(getActivity()) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    toggleClock(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    toggleClock(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Message msg = new Message();
                    msg.what = NetHandler.SEND_CAPATCH_RETURN;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            });

            // The countdown starts as soon as the request is queued, not when it succeeds; a
            // failure callback or status 202, 205 or 206 stops it later.
            toggleClock(true);
        }
    }

    /**
     * 定时器
     */
    private void toggleClock(boolean toggle) {
        // toggle true starts a fresh 60-second countdown; false cancels the running timer and
        // restores the button through a TIMER_COLOCK_STOP message.
        if (toggle) {
            // 定时器开启
            if (null != clock) {
                // Cancelling the previous timer first means a second click cannot leave two
                // countdowns posting ticks at once.
                clock.cancel();
            }
            clock = new Timer();
            // Zero delay and a 1000 ms period: the first run posts 60, then 59 down to 1, and the
            // 61st run, about 60 seconds later, posts STOP and cancels itself.
            clock.scheduleAtFixedRate(new TimerTask() {

                // Counter owned by this task alone, so a restarted countdown begins again at 60.
                int second = 60;


                @Override
                public void run() {
                    Message msg = new Message();

                    // At 0 the task cancels itself so the Timer never posts more ticks after STOP.
                    if (second == 0) {
                        msg.what = NetHandler.TIMER_COLOCK_STOP;
                        // 终止定时器
                        this.cancel();
                    } else {
                        msg.what = NetHandler.TIMER_COLOCK_DECRE;
                        msg.arg1 = second;
                        // arg1 carries the value before the decrement, so the handler shows 60
                        // first and 1 last.
                        second--;
                    }
                    mHandler.sendMessage(msg);
                }
            }, 0, 1000);
        } else {
            // 定时器停止
            if (null != clock) {
                // STOP is posted only when a timer exists; if no countdown was ever started the
                // button is left as it is.
                clock.cancel();
                mHandler.sendEmptyMessage(NetHandler.TIMER_COLOCK_STOP);
            }
        }
        // purge drops cancelled tasks from the timer's queue so they are not kept referenced.
        if (clock != null) {
            // 从Timer的任务队列中移除所有被取消的任务
            clock.purge();
        }

    }

    /**
     * 点击下一步
     */
    private void onClickNext() {
        // 根据是否签约判断是否需要验证姓名和身份证
        if (!isSigned) {
            // Short-circuit order: the ID number is checked only once the name passes, so the user
            // sees one field error at a time.
            if (!isNameValid() || !isIdentityValid()) {
                return;
            }
        }
        String phoneNumberStr = cell.getText().toString().trim();
        String captchaStr = identityCode.getText().toString().trim();
        // An empty phone or captcha gets one combined toast; only when both are filled do the
        // phone pattern check and captcha check run.
        if (TextUtils.isEmpty(phoneNumberStr) || TextUtils.isEmpty(captchaStr)) {
            Toaster.showLong(getActivity(), R.string.register_error_cell_or_capatch_empty);
        } else {
            if (!isCellValid()) {
                return;
            }
            if (!isVerifyCodeValid()) {
                return;
            }
            // Reached only when every check has passed, so submitData can read the fields without
            // validating them again.
            submitData();
        }
    }

    /**
     * 发送注册请求
     */
    private void submitData() {
        // The loading dialog is dismissed by NetHandler when the VERIFY_CAPATCH_RETURN message
        // arrives.
        UIUtils.showLoadingProgressDialog(getActivity(), R.string.loading);
        String phoneNumber = cell.getEditableText().toString().trim();
        String captcha = identityCode.getEditableText().toString().trim();
        String url = Config.getIns().getRegistrationInfoAddress();
        if (null != url) {
            RequestParams netParams = new RequestParams();
            netParams.put("mimeType", "json");
            netParams.put("phoneNumber", phoneNumber);
            netParams.put("captcha", captcha);
            netParams.put("loginAddr", Config.getIns().getServerAddress());
            // Only a successful response is forwarded, as VERIFY_CAPATCH_RETURN;
            // dealResponseWithNext decides from its Status what happens next.
            AsyncHttpExecute.getIns().execute(url, netParams, new NetCallBackJson(getActivity()) {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Message msg = new Message();
                    msg.what = NetHandler.VERIFY_CAPATCH_RETURN;
                    msg.obj = response;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 真实姓名是否合法
     */
    private boolean isNameValid() {
        // Empty input and non-Chinese input each set an error on the field and move focus to it;
        // only a non-empty Chinese name returns true.
        boolean isNameValid = false;
        String realnameStr = realname.getEditableText().toString();
        if (TextUtils.isEmpty(realnameStr)) {
            realname.setError(getText(R.string.register_error_realname_empty));
            realname.requestFocus();
        } else if (!TxtUtil.isChinese(realnameStr)) {
            realname.setError(getText(R.string.register_error_realname_not_chinese));
            realname.requestFocus();
        } else {
            isNameValid = true;
        }
        return isNameValid;
    }

    /**
     * 身份证号码是否合法
     */
    private boolean isIdentityValid() {

        boolean isIdentityValid = false;

        // The text is not trimmed here, so surrounding spaces are passed to TxtUtil.isIDCard as
        // typed.
        String identityNumStr = identityNum.getEditableText().toString();
        if (TextUtils.isEmpty(identityNumStr) ||
                !TxtUtil.isIDCard(identityNumStr)) {
            identityNum.setError(getText(R.string.register_error_identity_num));
            identityNum.requestFocus();
        } else {
            isIdentityValid = true;
        }
        return isIdentityValid;
    }

    /**
     * 手机号码是否合法
     */
    private boolean isCellValid() {
        // Unlike the name and ID checks, a bad number is reported by a toast rather than a field
        // error, though focus still moves to the field.
        boolean isCellValid = false;
        String cellStr = cell.getEditableText().toString();
        if (TextUtils.isEmpty(cellStr) || !TxtUtil.isMobile(cellStr)) {
            Toaster.showLong(getActivity(), R.string.register_error_cell);
            cell.requestFocus();
        } else {
            isCellValid = true;
        }
        return isCellValid;
    }

    /**
     * 验证码是否合法
     */
    private boolean isVerifyCodeValid() {
        // Only emptiness is checked here; whether the captcha is correct is decided by the server
        // (status 208).
        boolean isVerifyCode = false;
        String identityCodeStr = identityCode.getEditableText().toString();
        if (TextUtils.isEmpty(identityCodeStr)) {
            Toaster.showLong(getActivity(), R.string.register_error_identity_code_empty);
        } else {
            isVerifyCode = true;
        }
        return isVerifyCode;
    }

    /**
     * 处理验证码返回
     *
     * @param msg
     */
    private void dealResponseWithCapatch(Message msg) {
        Logger.i(TAG, "返回的json数据》》》" + msg.obj.toString());
        // Stays 0 when "Status" is missing or unreadable, and 0 matches no case below, so nothing
        // is shown in that case.
        int returnCode = 0;
        try {
            returnCode = (Integer) (((JSONObject) msg.obj).getInt("Status"));
        } catch (JSONException e) {
            Logger.e(TAG, "JSON数据返回出错");
            e.printStackTrace();
        }

        // Only 202, 205 and 206 stop the countdown; 200, 203, 204 and 502 let it run on, so the
        // button stays locked until it ends.
        switch (returnCode) {
            case 200:
                // 业主验证成功
                Toaster.showLong(getActivity(), R.string.register_get_captcha_suc_200);
                break;
            case 202:
                // 验证码发送失败
                Toaster.showLong(getActivity(), R.string.register_get_captcha_err_202);
                toggleClock(false);
                break;
            case 203:
                // 用户被冻结
                Toaster.showLong(getActivity(), "用户被冻结");
                break;
            case 204:
                // 用户已经登录
                Toaster.showLong(getActivity(), "用户已经登录");
                break;
            case 205:
                // 业主未登记
                Toaster.showLong(getActivity(), "业主未登记");
                toggleClock(false);
                break;
            case 206:
                // 验证码发送次数太多
                Toaster.showLong(getActivity(), R.string.register_get_captcha_err_206);
                toggleClock(false);
                break;
            case 502:
                // 其它异常
                Toaster.showLong(getActivity(), R.string.register_get_captcha_err_502);
                break;
            default:
                break;
        }
    }

    /**
     * 处理下一步返回结果
     *
     * @param msg
     */
    private void dealResponseWithNext(Message msg) {
        Logger.i(TAG, "返回的json数据》》》" + msg.obj.toString());
        // As in dealResponseWithCapatch, a missing "Status" leaves 0 and falls to the default
        // branch silently.
        int returnCode = 0;
        try {
            returnCode = (Integer) (((JSONObject) msg.obj).getInt("Status"));
        } catch (JSONException e) {
            Logger.e(TAG, "JSON数据返回出错");
            e.printStackTrace();
        }
        switch (returnCode) {
            case 200:
                // 获取返回的业主住址，姓名，业主ID
                try {
                    // Any missing key in "Params" throws JSONException, which is logged, and then
                    // the host is not called at all.
                    JSONObject json = ((JSONObject) msg.obj).getJSONObject("Params");
                    String address = json.getString("roomAdress");
                    String realName = json.getString("name");
                    int personId = json.getInt("personId");
                    // Covers the case where onDetach cleared the listener before the response
                    // arrived; the cast uses whatever getActivity() returns at that moment.
                    if (mListener == null) {
                        mListener = (OnFragmentListener) getActivity();
                    }

                    if (mListener != null) {
                        mListener.nextStep(address,realName,personId);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "解析JSON数据出错");
                    e.printStackTrace();
                }
                break;
            case 202:
                // 注册业主手机失败
                Toaster.showShort(getActivity(), R.string.verify_captcha_error_202);
                break;
            case 203:
                // 用户被冻结
                Toaster.showLong(getActivity(), "用户被冻结");
                break;
            case 204:
                // 用户已经登录
                Toaster.showLong(getActivity(), "用户已经登录");
                break;
            case 205:
                // 业主未登记
                Toaster.showLong(getActivity(), "业主未登记");
                break;
            case 208:
                // 验证码错误
                Toaster.showShort(getActivity(), R.string.verify_captcha_error);
                break;
            default:
                break;
        }
    }

    /**
     * Declared as an inner class so message handling can reach the fragment's views and helper
     * methods directly.
     */
    @SuppressLint("HandlerLeak")
    class NetHandler extends Handler {
        // 发送验证码返回
        public static final int SEND_CAPATCH_RETURN = 0;
        // 注册业主返回
        public static final int VERIFY_CAPATCH_RETURN = 1;
        // 钟表滴流
        public static final int TIMER_COLOCK_DECRE = 2;
        // 钟表滴流停止
        public static final int TIMER_COLOCK_STOP = 3;

        @Override
        public void handleMessage(Message msg) {
            // Network results dismiss the loading dialog; timer ticks leave it open.
            if (msg.what == SEND_CAPATCH_RETURN || msg.what == VERIFY_CAPATCH_RETURN) {
                UIUtils.cancelProgressDialog();
            }
            switch (msg.what) {
                case SEND_CAPATCH_RETURN:
                    dealResponseWithCapatch(msg);
                    break;
                case VERIFY_CAPATCH_RETURN:
                    dealResponseWithNext(msg);
                    break;
                case TIMER_COLOCK_DECRE:
                    int second = msg.arg1;
                    // 60 is the first tick of a countdown, so the button is greyed and made
                    // unclickable only once, not on every tick.
                    if (60 == second) {
                        getIdentityCode.setBackgroundResource(R.drawable.selector_verify_code_inactive);
                        // getResources needs the fragment attached, so the colour change is
                        // skipped if the fragment is gone, while the background and clickability
                        // are still set.
                        if(isAdded()){
                            getIdentityCode.setTextColor(getResources().getColor(R.color.main_content_edt_hint_color_bb));
                        }
                        getIdentityCode.setClickable(false);
                    }
                    getIdentityCode.setText(String.valueOf(second));
                    break;
                case TIMER_COLOCK_STOP:
                    // Restores the active look and text and re-enables clicks, whether the
                    // countdown ended or was stopped early.
                    getIdentityCode.setBackgroundResource(R.drawable.selector_verify_code_active);
                    if(isAdded()){
                        getIdentityCode.setTextColor(getResources().getColor(R.color.common_red));
                    }
                    getIdentityCode.setText(R.string.register_verify_code_tip);
                    getIdentityCode.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Contract the host activity must meet; onAttach enforces it with a cast.
     */
    public interface OnFragmentListener{
        /**
         * Receives the room address, name and person id parsed from a status-200 verification
         * response.
         */
        void nextStep(String roomAdress, String name, int personId);
    }
}
