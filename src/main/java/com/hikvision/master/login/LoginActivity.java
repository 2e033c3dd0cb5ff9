/*
 * Login screen that hashes the password with MD5 and sends it, with the password-strength level
 * and any captcha, through HttpBussiness.loginMethod. The network callback posts the JSON reply to
 * MsgHandler, whose dealWithLogin branches on Status. A 200 stores session and profile data in
 * Config, turns on features by subsystem code, binds the EZVIZ token and opens MainActivity; other
 * codes open a change-password dialog, show a captcha or clear the password. With a saved
 * auto-login flag, onCreate submits the stored credentials behind a separate layout. strCaptcha
 * and strCaptchaKey are shared by the captcha fetch and every login request.
 */
package com.hikvision.master.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.master.util.Logger;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.HttpBussiness;
import com.hikvision.master.asynchttp.NetCallBack;
import com.hikvision.master.asynchttp.NetCallBackJson;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.login.bussiness.FetchCaptchaResponse;
import com.hikvision.master.login.bussiness.PswdLevelBusiness;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.menu.PasswordChangeActivity;
import com.hikvision.master.msgcenter.business.CloudMessageManager;
import com.hikvision.master.server.SetServerActivity;
import com.hikvision.master.util.ActivityUtil;
import com.hikvision.master.util.JSONUtil;
import com.hikvision.master.util.StringUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.TxtUtil;
import com.hikvision.master.util.UIUtils;
import com.hikvision.master.widget.PasswordLevelView;
import com.hikvision.master.widget.verifycodeview.VerifyCodeView;
import com.hikvision.master.ys7.buiness.EZVIZAccountBusiness;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    /**
     * Kept so the anonymous callbacks and the dialog can refer to the activity as their context.
     */
    private final Activity mActivity = this;
    private View rootView = null;

    private View iconContainer = null;
    private EditText username = null, psd = null;
    private ImageView serveConfig;
    /**
     * Strength level sent with each login; it is re-read from Config before sending, so auto-login
     * sends the level stored by the last manual login.
     */
    private int level; // 密码强度级别
    /**
     * Username and MD5 hash of the latest request; dealWithLogin copies them into Config on
     * success.
     */
    private String usernameFinal = null;
    private String psdMD5Final = null;
    /**
     * Server address read when the request is sent and saved to Config only on a 200 reply.
     */
    private String mServAddr;

    /**
     * Captcha row, made visible only when a reply carries a captcha.
     */
    private View layoutVerifyCode;
    private VerifyCodeView viewVerifyCode;
    private EditText edtVerifyCode;
    /**
     * 验证码
     */
    private String strCaptcha = "";
    /**
     * 验证码key
     */
    private String strCaptchaKey = "";

    /**
     * Built on the main thread along with the activity, so network callbacks can post replies here
     * and have dealWithLogin, and every view update it makes, run on that thread.
     */
    private final Handler msgHandler = new MsgHandler();

    class MsgHandler extends Handler {
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_FAILED = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case LOGIN_SUCCESS:
                dealWithLogin((JSONObject) msg.obj);
                break;

            // Every request failure lands here. handleLoginFailed runs first, so psd below is the
            // field of the freshly inflated form.
            case LOGIN_FAILED:
                handleLoginFailed();
                psd.setText("");
                psd.requestFocus();
                Toaster.showShort(LoginActivity.this, R.string.login_fail_server);
                break;
            // Posted after strCaptcha is refreshed, by a login reply or by getVerifyCode, to
            // redraw the captcha image.
            case 20:
                viewVerifyCode.updateVarifyCode(strCaptcha);
                break;

            default:
                break;
            }
        }
    }

    /**
     * Re-inflates the login layout and rebinds all view fields, so the form reappears after
     * auto-login swapped in layout_auto_login. Typed input is lost, and initView again clears
     * feature flags and cloud messages. The username is refilled from Config.
     */
    private void handleLoginFailed() {
        setContentView(R.layout.activity_login);
        initView();
        Config appsetConfig = Config.getIns();
        username.setText(appsetConfig.getUsername());
        username.setSelection(username.getText().toString().trim().length()); // 设置到上次的位置
        psd.requestFocus();
    }

    /**
     * Binds view fields and routes all four clickable views to onClick. It must run after each
     * setContentView, since the fields otherwise point at views that are no longer shown.
     */
    private void initView() {
        rootView = findViewById(R.id.login_root_layout);
        iconContainer = findViewById(R.id.login_icon_container);
        username = (EditText) findViewById(R.id.login_username_et);
        psd = (EditText) findViewById(R.id.login_psd_et);
        Button commitButton = (Button) findViewById(R.id.login_submit);
        Button registerBtn = (Button) findViewById(R.id.login_register);
        serveConfig = (ImageView) findViewById(R.id.login_server_config);
        viewVerifyCode = (VerifyCodeView) findViewById(R.id.verify_code);
        layoutVerifyCode = findViewById(R.id.layout_verify_code);
        edtVerifyCode = (EditText) findViewById(R.id.edt_verify_code);

        viewVerifyCode.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        serveConfig.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= 19) {
        }
        // Feature flags are reset on every form build. The 200 branch of dealWithLogin turns them
        // back on from the subsystem list, so a code absent from that list leaves its feature off.
        Config.getIns().clearAllAvaiable();
        CloudMessageManager.getInstance().clearAllAlarmMessage();
        CloudMessageManager.getInstance().clearAllVoiceMessage();
    }

    @Nullable
    private String getLoginAddr(String serverAddr) {
        int leftIndex = -1, rightIndex = -1;
        String loginAddr = null;
        if (!StringUtil.isStrEmpty(serverAddr)) {
            leftIndex = serverAddr.lastIndexOf("/");
            if (-1 != leftIndex) {
                rightIndex = serverAddr.lastIndexOf(":");
                if (-1 == rightIndex) { // 网址无端口 返回ip地址值
                    loginAddr = serverAddr.substring(leftIndex + 1);
                } else {
                    loginAddr = serverAddr.substring(leftIndex + 1, rightIndex);
                }
            }
        }
        return loginAddr;
    }

    /**
     * Handles the reply on the main thread. If the auto-login flag is set, any status other than
     * 200 first restores the login form, because the auto path left layout_auto_login on screen. A
     * JSONException, such as a 200 reply without Params or version, is only logged, so no
     * navigation happens and the screen stays as it is.
     */
    private void dealWithLogin(JSONObject response) {
        int status = -1;
        try {
            status = response.getInt("Status");
            if (status != 200) {
                if (Config.getIns().isAutoLogin()) { // 从非手动登录的返回做特殊处理
                    handleLoginFailed();
                }
            }

            Config configInfo = Config.getIns();
            switch (status) {
            case 200:
                final JSONObject params = response.getJSONObject("Params");

                // Credentials are saved only on success, from the values captured at send time. On
                // the auto path psdMD5Final is the stored hash, so it is saved unchanged and the
                // next launch logs in automatically again.
                configInfo.setUsername(usernameFinal);
                configInfo.setPassword(psdMD5Final); // 保存MD5形式密码
                configInfo.setAutoLogin(true);

                configInfo.setServerAddrs(mServAddr);
                // Phone and name are also copied into a second Config singleton from another
                // package.
                com.pelnezo.application.Config.getIns().setPhone(JSONUtil.getValue(params, "phone","")) ;
                com.pelnezo.application.Config.getIns().setName(JSONUtil.getValue(params, "name","")) ;

                // 存储name和personName值
                Config.getIns().setName(JSONUtil.getValue(params, "name", ""));
                Config.getIns().setPersonName(JSONUtil.getValue(params, "personName", ""));
                configInfo.setServerVersion(JSONUtil.getValue(params, "serverVersion", ""));
                // 保存用户ID
                configInfo.setUserID(JSONUtil.getValue(params, "userId", ""));

                // 保存SessionID
                configInfo.setSessionID(JSONUtil.getValue(params, "sessionID", ""));
                // 保存用户权限
                configInfo.setUserAuthority(JSONUtil.getValue(params, "userAuthority", -1));
                // 保存用户真实姓名
                configInfo.setUserRealname(JSONUtil.getValue(params, "personName", ""));
                // 保存用户所在房间地址
                String housePlace = JSONUtil.getValue(params, "roomAdress", "");
                configInfo.setUserRoom(housePlace);

                // 保存个人头像链接
                String personPoto = JSONUtil.getValue(params, "photo", "");
                configInfo.savePersonPoto(personPoto);

                // 保存萤石云用户名
                configInfo.setYinShiAccount(JSONUtil.getValue(params, "name", ""));

                // 鹰钓图片验证码
                strCaptcha = JSONUtil.getValue(params, "captcha", "");

                // 鹰钓验证码key
                strCaptchaKey = JSONUtil.getValue(params, "captchaKey", "");

                // Each entry's subSystemCode sets one flag: 3 calls setAppoinmentAvaiable, 9 calls
                // setLivekAvaiable and 6 calls setParkAvaiable. Anything else, including the -1
                // used when the key is missing, is ignored. Example: codes [9, 4] enable only
                // setLivekAvaiable.
                JSONArray jsonArray = params.getJSONArray("version");
                JSONObject jsonObjectSubsys = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObjectSubsys = jsonArray.getJSONObject(i);
                    int subSystemCode = JSONUtil.getValue(jsonObjectSubsys, "subSystemCode", -1);

                    // 根据子系统编号开启对应功能
                    switch (subSystemCode) {
                    case 3:
                        configInfo.setAppoinmentAvaiable(true);
                        break;

                    case 9:
                        configInfo.setLivekAvaiable(true);
                        break;

                    case 6:
                        configInfo.setParkAvaiable(true);
                        break;

                    default:
                        break;
                    }
                }
                // 保存萤石云token信息
                String ezvizToken = JSONUtil.getValue(params, "ezvizToken", "");
                configInfo.setYinShiToken(ezvizToken);
                // A non-empty token value is read again with getJSONObject and handed to
                // dealWithBOND. If that key does not hold a JSON object, a JSONException skips the
                // jump to MainActivity.
                if (ezvizToken != null && ezvizToken.length() > 0) {
                    JSONObject ezvizTokenObject = params.getJSONObject("ezvizToken");
                    EZVIZAccountBusiness.getInstance().dealWithBOND(ezvizTokenObject);
                }
                // 跳转到mainActivity
                ActivityUtil.startActivity(mActivity, MainActivity.class);
                // 关闭本界面 返回时不再返回此界面
                finish();
                break;

            // 202, 203 and 204 share this handling with different messages. The username is saved,
            // but not the password or the auto-login flag, and a dialog offers the password
            // change.
            case 202:
                configInfo.setUsername(usernameFinal);
                showChangePswdDialog(getResources().getString(R.string.login_pswd_login_first));
                break;

            case 203:
                configInfo.setUsername(usernameFinal);
                showChangePswdDialog(getResources().getString(R.string.login_pswd_level_low));
                break;

            case 204:
                configInfo.setUsername(usernameFinal);
                showChangePswdDialog(getResources().getString(R.string.login_pswd_overtime));
                break;
            case 208:
                // optJSONObject returns null instead of throwing, so a 208 without Params only
                // shows the toast. The captcha row appears only when both key and image arrived.
                JSONObject params2 = response.optJSONObject("Params");
                if (null == params2) {
                    Toaster.showLong(this, R.string.login_logon_err_208);
                } else {
                    // 保存鹰钓验证码key
                    strCaptchaKey = JSONUtil.getValue(params2, "captchaKey", "");

                    // 保存鹰钓验证码图片资源
                    strCaptcha = JSONUtil.getValue(params2, "captcha", "");
                    if (!TextUtils.isEmpty(strCaptchaKey) && !TextUtils.isEmpty(strCaptcha)) { // 账号登录失败 需要输入验证码
                        Toaster.showLong(this, R.string.login_logon_err_208);
                        layoutVerifyCode.setVisibility(View.VISIBLE);
                        msgHandler.sendEmptyMessage(20);
                    }
                }
                break;
            // Clears the password and moves focus back to the username field.
            case 209:
                Toaster.showLong(this, R.string.login_logon_err_209);
                psd.setText("");
                username.requestFocus();
                break;
            // Unlike 208, the captcha row is shown whatever the reply carried.
            case 211:
                JSONObject params211 = response.optJSONObject("Params");
                // 保存鹰钓验证码key
                strCaptchaKey = JSONUtil.getValue(params211, "captchaKey", "");

                // 保存鹰钓验证码图片资源
                strCaptcha = JSONUtil.getValue(params211, "captcha", "");
                layoutVerifyCode.setVisibility(View.VISIBLE);
                msgHandler.sendEmptyMessage(20);
                Toaster.showLong(this, R.string.login_logon_err_208_captch);
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            Logger.e(TAG, "json数据解析出错");
            e.printStackTrace();
        }
    }

    protected void onLoginFailed(Message msg) {
        cancelProgress();
        Toaster.showShort(this, R.string.login_failure_tip);
    }

    /**
     * 
     * @description: 密码校验失败时弹出修改密码的对话框
     * @param describtContent 描述内容
     */
    private void showChangePswdDialog(String describtContent) {
        // show() runs before setContentView on the window, so the custom layout replaces the
        // dialog's default content, and the views are then found in that window.
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create(); // 创建对话框
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_notice);

        // 设置对话框显示内容
        TextView tvTitle = (TextView) window.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.login_logon_refrence);
        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        tvContent.setText(describtContent);

        Button cancelBtn = (Button) window.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        Button confirmBtn = (Button) window.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // The currently typed username goes to PasswordChangeActivity, and this screen
                // stays open underneath.
                Intent modifPswdIntent = new Intent(mActivity, PasswordChangeActivity.class);
                modifPswdIntent.putExtra("KEY_USER_NAME", username.getText().toString());
                startActivity(modifPswdIntent);
            }
        });
    }

    /**
     * Order matters. The server check may open SetServerActivity, but creation continues. Views
     * are bound before whetherNeedAutoLogin, which reads and writes them, and saved field text is
     * written back last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whetherNeedSetServer(); // 根据是否配置过服务器地址来进行相关操作
        setContentView(R.layout.activity_login);
        initView();
        whetherNeedAutoLogin(); // 根据是否需要自动登录进行相关操作

        if (savedInstanceState != null) {
            this.username.setText(savedInstanceState.getString("username"));
            this.psd.setText(savedInstanceState.getString("password"));
        }

    }

    /**
     * 
     * @description: 获取验证码
     */
    private void getVerifyCode() {
        // Requests a new captcha. On a parsable reply with Status 200 it stores the image and key
        // for the next login and posts message 20. A parse error or another status keeps the
        // previous captcha, and a 200 without Params redraws the old one.
        RequestParams params = new RequestParams();
        params.put("mimeType", "json");

        String strUrl = Config.getIns().getLoginCapcha();
        AsyncHttpExecute.getIns().execute(strUrl, params, new NetCallBack(mActivity) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String message, Throwable t) {
                super.onFailure(statusCode, headers, message, t);
                Logger.i(TAG, "onFailure response--->" + message);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String message) {
                super.onSuccess(statusCode, headers, message);
                Logger.i(TAG, "onSuccess response--->" + message);
                FetchCaptchaResponse mFetchCaptchaResponse = null;
                try {
                    Type listType = new TypeToken<FetchCaptchaResponse>() {
                    }.getType();
                    Gson gson = new Gson();
                    mFetchCaptchaResponse = gson.fromJson(message, listType);
                } catch (Exception e) {
                    Logger.i(TAG, e.getMessage());
                    e.printStackTrace();
                }
                if (mFetchCaptchaResponse == null) {
                    return;
                }

                if (200 == mFetchCaptchaResponse.getStatus()) {
                    FetchCaptchaResponse.Params params = mFetchCaptchaResponse.getParams();
                    if (params != null) {
                        strCaptcha = params.getCaptcha();
                        strCaptchaKey = params.getCaptchaKey();
                    }

                    msgHandler.sendEmptyMessage(20);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent when the activity is reused.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, the first one included. When set, the username is refilled from
        // Config and the password is cleared, so it must be typed again.
        boolean isClickLogout = Config.isClickLogout();
        if (isClickLogout) {
            username.setText(Config.getIns().getUsername());
            psd.setText("");
            username.requestFocus();
            username.setSelection(username.getText().toString().trim().length()); // 设置到上次的位置
        }
    }

    /**
     * 
     * @description: 根据是否需要自动登录进行相关操作
     */
    private void whetherNeedAutoLogin() {
        // Needs the views bound by initView. Without the auto-login flag, the form is prepared for
        // manual entry with focus on the password.
        Config appsetConfig = Config.getIns();
        if (appsetConfig.isAutoLogin()) {
            attemptLogin(true); // true 自动登录标志
        } else {
            username.setText(usernameFinal); // 设置默认用户 用户可修改
            username.setSelection(username.getText().toString().trim().length()); // 设置到上次的位置
            psd.requestFocus();
        }
    }

    /**
     * 
     * @description: 根据是否配置过服务器信息进行相关操作
     */
    private void whetherNeedSetServer() {
        Config appsetConfig = Config.getIns();
        String serAddr = appsetConfig.getServerAddress();
        String serPort = appsetConfig.getServerPort();
        // A missing address or port opens SetServerActivity, and this activity keeps running
        // underneath.
        if (TextUtils.isEmpty(serAddr) || TextUtils.isEmpty(serPort)) {
            configServer();
        }
    }

    /**
     * Auto-login uses the saved username and stored MD5 hash as is. Manual login rates the typed
     * password, stores the level in Config and hashes the password. Validation reads the EditText
     * fields, not these locals.
     */
    private void attemptLogin(boolean isAutoLogin) {
        String username = null, psdString = null, psdMD5 = null;
        if (isAutoLogin) {
            username = Config.getIns().getUsername();
            psdMD5 = Config.getIns().getPassword();
            this.username.setText(username);
            psd.setText(psdMD5);
            // The stored values were written into the old fields first, so validation below still
            // reads them after this layout replaces the form.
            setContentView(R.layout.layout_auto_login);
        } else {
            username = this.username.getEditableText().toString().trim();
            psdString = psd.getEditableText().toString().trim();

            PasswordLevelView.Level level_pwd = PswdLevelBusiness.getIns().calculatePswdLevel(username, psdString);
            level = level_pwd.level;
            Config.getIns().setPswLevel(level);
            psdMD5 = StringUtil.MD5Encrypt(psdString); // MD5加密密码
        }

        level = Config.getIns().getPswLevel(); // 获取新的密码强度值

        // Checks stop at the first failure and each shows its own toast, so with both fields wrong
        // only the username message appears.
        if (!isUsernameValid() || !isPasswordValid()) {
            return;
        }

        /**
         * 登录loading框
         */
        if (!isAutoLogin) {
            // Only manual login shows a progress dialog; both callbacks cancel it regardless.
            showLoginProgress();
        }

        mServAddr = Config.getIns().getServerAddress();
        // The captcha key and typed code are sent on every attempt and hold whatever the last
        // captcha reply and the user left there.
        HttpBussiness.getIns().loginMethod(username, psdMD5, level, strCaptchaKey, edtVerifyCode.getText().toString(), new NetCallBackJson(this) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                cancelProgress();
                super.onFailure(statusCode, headers, throwable, errorResponse);
                if (errorResponse != null) {
                    Logger.i(TAG, "fail response:" + errorResponse.toString());
                }
                // Any transport or HTTP failure goes through LOGIN_FAILED, which rebuilds the form
                // and shows the server-failure toast.
                msgHandler.sendEmptyMessage(MsgHandler.LOGIN_FAILED);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                cancelProgress();
                Logger.i(TAG, "response status:" + response.optInt("Status"));
                // The reply travels as msg.obj so dealWithLogin handles it on the handler's
                // thread.
                Message msg = new Message();
                msg.what = MsgHandler.LOGIN_SUCCESS;
                msg.obj = response;
                msgHandler.sendMessage(msg);
            }

        });
        // Set after the request goes out but before its reply is handled, because the reply is
        // queued on msgHandler and processed only after this method returns.
        usernameFinal = username; // 保存用于登录的用户名 提供填充上次的用户名
        psdMD5Final = psdMD5; // 保存用于登录的密码 提供填充上次的密码
    }

    /**
     * 验证用户名
     */
    private boolean isUsernameValid() {
        // Valid only when the trimmed text is non-empty and TxtUtil.isMobile accepts it.
        boolean falg = false;
        String username = this.username.getEditableText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            Toaster.showLong(this, R.string.login_username_empty);
        } else if (!TxtUtil.isMobile(username)) {
            Toaster.showLong(this, R.string.login_username_error);
        } else { // 填写正确
            falg = true;
        }
        return falg;
    }

    /**
     * Only emptiness after trimming is checked. A weak password still goes through, and its level
     * is simply sent along.
     */
    private boolean isPasswordValid() {
        boolean flag = true;
        String psdString = psd.getEditableText().toString().trim();
        if (TextUtils.isEmpty(psdString)) {
            flag = false;
            Toaster.showLong(this, R.string.login_psd_empty);
            return flag;
        }
        return flag;
    }

    private void showLoginProgress() {
        UIUtils.showLoadingProgressDialog(this, R.string.login_process_tip);
    }

    private void cancelProgress() {
        UIUtils.cancelProgressDialog();
    }

    /**
     * Submit logs in only when a server address is configured; otherwise it opens
     * SetServerActivity. Tapping the captcha image fetches a new one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_submit: {
            if (Config.getIns().hasConfigAddress()) {
                attemptLogin(false); // 手动登录
            } else {
                Toaster.showShort(this, R.string.server_address_empty);
                ActivityUtil.startActivity(this, SetServerActivity.class);
            }

        }
            break;

        case R.id.login_register: {
            register();
        }
            break;

        case R.id.login_server_config: {
            configServer();
            break;

        }

        case R.id.verify_code: {
            getVerifyCode();
            break;
        }

        default:
            break;
        }
    }

    private void configServer() {
        ActivityUtil.startActivity(this, SetServerActivity.class);
    }

    private void register() {
        ActivityUtil.startActivity(this, RegisterActivity.class);
    }

    /**
     * Both fields' text is saved and written back in onCreate after the views are bound.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", this.username.getText().toString());
        outState.putString("password", this.psd.getText().toString());
    }

}
