/*
 * Collects a username and a password typed twice, checks them locally, then posts them with the
 * person ID from the fragment arguments to the account-setup address from Config. The HTTP success
 * callback forwards the JSON reply as a Message to NetHandler. NetHandler dismisses the progress
 * dialog and, on status 200, stores the username, hashed password and returned session fields in
 * Config before calling the host activity's OnFragmentListener.submit. The host activity must
 * implement OnFragmentListener, and usernameFinal and psdMD5Final carry the sent values from
 * submit to the handler.
 */
package com.hikvision.master.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.master.util.Logger;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.NetCallBackJson;
import com.hikvision.master.util.RegExpUtil;
import com.hikvision.master.util.StringUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册帐号信息
 *
 */
public class RegisterAccountInfoFragment extends Fragment implements View.OnClickListener {
    private final String TAG = this.getClass().getName();

    /**
     * Host activity, set in onAttach and cleared in onDetach; NetHandler re-reads it from
     * getActivity when it is null.
     */
    private OnFragmentListener mListener;

    private static final String FLO0R_TIP = "floarTip";

    private static final String NAME_TIP = "nameTip";

    private static final String PERSON_ID = "personId";

    private EditText username = null;

    private EditText psd = null;

    private EditText psdRepeat = null;

    /**
     * Username and hashed password as they were sent, kept so the handler saves exactly those
     * values after a 200 reply rather than rereading the edit boxes, which may have changed
     * meanwhile.
     */
    private String usernameFinal = null;

    private String psdMD5Final = null;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment, which is where the reply updates the dialog and shows toasts.
     */
    private final Handler mHandler = new NetHandler();

    /**
     * Arguments go into a Bundle so they are restored with the fragment after recreation;
     * initeView reads the two tips and submit reads personId.
     */
    public static RegisterAccountInfoFragment newInstance(String floarTip, String nameTip, int personId) {
        RegisterAccountInfoFragment fragment = new RegisterAccountInfoFragment();
        Bundle args = new Bundle();
        args.putCharSequence(FLO0R_TIP, floarTip);
        args.putCharSequence(NAME_TIP, nameTip);
        args.putInt(PERSON_ID, personId);
        fragment.setArguments(args);
        return fragment;
    }

    public RegisterAccountInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_account_info, container, false);
        initeView(v);
        return v;
    }

    /**
     * 初始化控件
     */
    private void initeView(View v) {
        TextView floarTip = (TextView) v.findViewById(R.id.register_account_floor_tip);
        TextView nameTip = (TextView) v.findViewById(R.id.register_account_name_tip);
        username = (EditText) v.findViewById(R.id.register_account_username);
        psd = (EditText) v.findViewById(R.id.register_account_psd);
        psdRepeat = (EditText) v.findViewById(R.id.register_account_psd2);
        Button submit = (Button) v.findViewById(R.id.register_account_submit);

        Bundle args = getArguments();
        // getString with a default falls back to the resource text when the stored tip is null,
        // e.g. newInstance(null, name, 5) shows register_floor_tip_default.
        floarTip.setText(args.getString(FLO0R_TIP, getString(R.string.register_floor_tip_default)));
        nameTip.setText(args.getString(NAME_TIP, getString(R.string.register_name_tip_default)));

        submit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time with a clearer message if the activity does not implement
            // OnFragmentListener, instead of failing later on success.
            mListener = (OnFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.register_account_submit:
                submit();
                break;
        }
    }

    /**
     * 请求服务器
     */
    private void submit() {
        // Short-circuit: the password is only checked once the username passes, so the user sees
        // one toast at a time.
        if (isUsernameValid() && isPasswordValid()) {
            UIUtils.showLoadingProgressDialog(getActivity(), getString(R.string.loading));
            String usernameStr = username.getEditableText().toString().trim();
            // Only the value from StringUtil.MD5Encrypt of the trimmed password is sent and later
            // stored; the typed text itself is not kept.
            String psdStr = StringUtil.MD5Encrypt(psd.getEditableText().toString().trim());
            int personId = getArguments().getInt(PERSON_ID);
            String url = Config.getIns().getSetAccountInfoAddress();
            // The request is only sent when Config has an account-setup address.
            if (url != null) {
                RequestParams netParams = new RequestParams();
                netParams.put("mimeType", "json");
                netParams.put("userName", usernameStr);
                netParams.put("password", psdStr);
                netParams.put("personID", personId);
                netParams.put("loginAddr", Config.getIns().getServerAddress());
                AsyncHttpExecute.getIns().execute(url, netParams, new NetCallBackJson(getActivity()) {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // 请求出错, 取消进度对话框
                        UIUtils.cancelProgressDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // Hands the reply to NetHandler instead of handling it here, so all status
                        // handling happens in one place.
                        Message msg = new Message();
                        msg.obj = response;
                        mHandler.sendMessage(msg);
                    }
                });
                // Recorded for NetHandler, which writes them into Config when the reply has status
                // 200.
                usernameFinal = usernameStr;
                psdMD5Final = psdStr;
            }
        }
    }

    /**
     * 检查用户名
     *
     * @return true表示合法
     */
    private boolean isUsernameValid() {
        boolean isValid = false;
        String usernameStr = username.getText().toString().trim();
        if (TextUtils.isEmpty(usernameStr)) {
            Toaster.showLong(getActivity(), R.string.register_username_empty);
            username.requestFocus();
        } else if (usernameStr.length() > 20) {
            Toaster.showLong(getActivity(), R.string.register_username_too_long);
            username.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * 检查密码
     *
     * @return true表示合法
     */
    private boolean isPasswordValid() {
        boolean isValid = false;
        String psdStr = psd.getText().toString().trim();
        String psdRepeatStr = psdRepeat.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure: empty password, empty repeat,
        // mismatch, then format; each failure focuses the field to correct.
        if (TextUtils.isEmpty(psdStr)) {
            Toaster.showLong(getActivity(), R.string.register_psd_empty);
            psd.requestFocus();
        } else if (TextUtils.isEmpty(psdRepeatStr)) {
            Toaster.showLong(getActivity(), R.string.register_psd_empty);
            psdRepeat.requestFocus();
        } else if (!TextUtils.equals(psdStr, psdRepeatStr)) {
            Toaster.showLong(getActivity(), R.string.register_psd_no_equal);
            psdRepeat.requestFocus();
        } else if (!RegExpUtil.isPsdValid(psdStr)) {
            Toaster.showLong(getActivity(), R.string.register_psd_form_hint);
            psdRepeat.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Turns the server reply into Config updates, toasts, or a call to the host activity, always
     * dismissing the progress dialog first.
     */
    private class NetHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            UIUtils.cancelProgressDialog();
            JSONObject json = (JSONObject) msg.obj;
            // Stays 0 if Status is missing or not an int; no case matches 0, so only the dialog is
            // dismissed.
            int status = 0;
            try {
                status = json.getInt("Status");
            } catch (JSONException e) {
                Logger.e(TAG, "解析JSON对象发生错误");
                e.printStackTrace();
            }

            switch (status) {
                case 200:
                    try {
                        // A missing key below throws JSONException part way, leaving the earlier
                        // Config setters applied and the listener not called.
                        JSONObject params = json.getJSONObject("Params");

                        Config config = Config.getIns();
                        config.setUsername(usernameFinal);
                        config.setPassword(psdMD5Final);
                        config.setAutoLogin(true);
                        config.setUserID(params.getString("userId"));
                        config.setSessionID(params.getString("sessionID"));
                        config.setUserAuthority(params.getInt("userAuthority"));
                        config.setUserRealname(params.getString("name"));
                        config.setUserRoom(params.getString("roomAdress"));

                        // mListener is null after onDetach; getActivity is then tried, and if that
                        // is null too the cast yields null and submit is skipped.
                        if (mListener == null) {
                            mListener = (OnFragmentListener) getActivity();
                        }
                        if (mListener != null) {
                            mListener.submit();
                        }

                    } catch (JSONException e) {
                        Logger.e(TAG, "json数据解析出错");
                        e.printStackTrace();
                    }
                    break;
                // Other listed statuses only show a toast; statuses not listed are ignored.
                case 202:
                    Toaster.showLong(getActivity(), "用户不存在");
                    break;
                case 203:
                    Toaster.showLong(getActivity(), "用户被冻结");
                    break;
                case 204:
                    Toaster.showLong(getActivity(), "用户已经登录");
                    break;
                case 208:
                    Toaster.showShort(getActivity(), R.string.register_username_repeat);
                    break;
            }
        }
    }

    /**
     * Must be implemented by the host activity; submit is called only after a 200 reply has been
     * saved to Config.
     */
    public interface OnFragmentListener {
        /**
         * 注册成功
         */
        public void submit();
    }
}
