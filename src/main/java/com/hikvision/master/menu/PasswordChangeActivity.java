/*
 * Lets a user change their password: on creation it takes the user name from the launching intent
 * or from Config, then fetches the platform's minimum password strength in the background. While
 * the new password is typed, its strength is recalculated and drawn. On submit, isEditTextOK
 * checks the three fields and the strength floor before one of two modify requests is sent, chosen
 * by isFromLogin. Network callbacks report progress and errors by posting message codes to the
 * shared MsgHandler. A status of 200 passes the response to saveLoginConfig, which stores the new
 * session in Config and opens the main screen.
 */
package com.hikvision.master.menu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hikvision.master.Config;
import com.hikvision.master.R;
import com.hikvision.master.asynchttp.AsyncHttpExecute;
import com.hikvision.master.asynchttp.NetCallBack;
import com.hikvision.master.base.BaseActivity;
import com.hikvision.master.login.bussiness.FetchPswdLevelResponse;
import com.hikvision.master.login.bussiness.PswdLevelBusiness;
import com.hikvision.master.main.MainActivity;
import com.hikvision.master.util.ActivityUtil;
import com.hikvision.master.util.JSONUtil;
import com.hikvision.master.util.Logger;
import com.hikvision.master.util.StringUtil;
import com.hikvision.master.util.Toaster;
import com.hikvision.master.util.UIUtils;
import com.hikvision.master.widget.PasswordLevelView;
import com.hikvision.master.ys7.buiness.EZVIZAccountBusiness;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordChangeActivity extends BaseActivity {

    private static final String TAG = PasswordChangeActivity.class
            .getSimpleName();
    /**
     * Message codes read by MsgHandler; the values only need to differ from each other within this
     * class.
     */
    private final int GET_PLATFORM_PSWD_LEVEL_SUCCESS = 4;
    private final int CANCEL_LOGIN_PROGRESS = 5;

    private final int CHANGE_PSWD_SUCCESS = 17;
    private final int CHANGE_PSWD_FAIL = 18;
    private final int DIALOG_SHOW = 19;
    /**
     * Created during field initialisation, so the no-argument Handler constructor binds it to the
     * looper of the thread that builds the activity.
     */
    private final MsgHandler mHandler = new MsgHandler();

    /**
     * Stays true only when the intent carries KEY_USER_NAME; the submit handler reads it to choose
     * between the two modify requests.
     */
    private boolean isFromLogin = true;

    /**
     * 编辑框
     */
    private EditText mCurrentPswd, mNewPswd, mNewPswdConfirm;
    private TextView txtBottomPswdInfo;

    private TextView pswdLevelTextView;
    private PasswordLevelView pswdLevelView;

    /**
     * 编辑框中的内容
     */
    private String strOriginPswd, strNewPswd, strNewPswdConfirm,
            strUserName;

    /**
     * 当前平台密码强度等级
     */
    private int curPlatformPswdLevel;

    public static final String KEY_USER_NAME = "KEY_USER_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pelnezo_more_change_pswd);
        // An extra that is present but empty still leaves isFromLogin true, while the name itself
        // falls back to Config on the next statement.
        if (getIntent().hasExtra(KEY_USER_NAME))
            strUserName = getIntent().getStringExtra(KEY_USER_NAME);
        else
            isFromLogin = false;

        strUserName = TextUtils.isEmpty(strUserName) ? Config.getIns()
                .getUsername() : strUserName;

        initView();

        // Runs after initView so the views MsgHandler writes to already exist; until a reply
        // arrives, curPlatformPswdLevel stays 0 and submit checks against that.
        getPlatformPswdLevel();
    }

    /**
     * @category 界面初始化部分信息，加载监听器
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.title_title);
        mTitle.setText(R.string.tx_pswd_change);

        mBack = findViewById(R.id.title_back);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightImg = (ImageView) findViewById(R.id.title_ic_right);
        mRightImg.setImageResource(R.drawable.iv_done);
        View operation = findViewById(R.id.title_operation);
        operation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Validation also copies the trimmed field text into the str fields that both
                // request methods read, so it must run before either request.
                if (isEditTextOK()) {
                    // Posted rather than shown directly, so the loading dialog goes through the
                    // same handler that later dismisses it.
                    mHandler.sendEmptyMessage(DIALOG_SHOW);
                    if (isFromLogin) {
                        modifyPasswordAndLogin();
                    } else
                        modifyPassword();
                }
            }
        });

        txtBottomPswdInfo = (TextView) findViewById(R.id.txt_pswd_level_info);
        mCurrentPswd = (EditText) findViewById(R.id.edt_pswd_origin);
        mNewPswd = (EditText) findViewById(R.id.edt_pswd_new);
        pswdLevelView = (PasswordLevelView) findViewById(R.id.level_pswd);
        pswdLevelTextView = (TextView) findViewById(R.id.txt_level_pswd_name);
        mNewPswdConfirm = (EditText) findViewById(R.id.edt_pswd_new_repeat);
        mNewPswd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Recomputed on every keystroke from both the user name and the text; the level
                // stored in pswdLevelView is what isEditTextOK later compares with the platform
                // minimum.
                PasswordLevelView.Level pswdLevel = PswdLevelBusiness.getIns()
                        .calculatePswdLevel(strUserName, s.toString());
                pswdLevelView.updateLevel(pswdLevel);
                // The level label starts hidden and is revealed on the first edit of the new
                // password.
                if (View.GONE == pswdLevelTextView.getVisibility()) {
                    pswdLevelTextView.setVisibility(View.VISIBLE);
                }
                pswdLevelTextView.setText(pswdLevel.levelString);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 请求获取平台密码强度等级
     */
    private void getPlatformPswdLevel() {
        RequestParams params = new RequestParams();
        params.put("mimeType", "json");
        String url = Config.getIns().getPasswordLevel();
        Logger.i(TAG, "url--->" + url + "?" + params.toString());
        // The shared NetCallBack base runs first in each override; only a successful, parseable
        // reply updates the level.
        AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(mActivity) {

            @Override
            public void onFailure(int statusCode, Header[] headers, String res,
                    Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Logger.i(TAG, "onFailure response--->" + res);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                Logger.i(TAG, "onSuccess response--->" + responseString);

                FetchPswdLevelResponse response = null;
                try {
                    // Malformed JSON leaves response null, so no handler message is sent and the
                    // bottom hint keeps its layout text.
                    Type type = new TypeToken<FetchPswdLevelResponse>(){}.getType();
                    Gson gson = new Gson();
                    response = gson.fromJson(responseString, type);
                } catch (Exception e) {
                    Logger.i(TAG, e.getMessage());
                    e.printStackTrace();
                }

                // Only status 200 counts; if Params is missing, the level keeps its previous value
                // but the hint is still refreshed.
                if (null != response &&
                        200 == response.getStatus()) {
                    FetchPswdLevelResponse.Params paramBean = response.getParams();
                    if (null != paramBean) {
                        curPlatformPswdLevel = paramBean.getPlatformPasswordLevel();
                    }
                    mHandler.sendEmptyMessage(GET_PLATFORM_PSWD_LEVEL_SUCCESS);
                }
            }
        });
    }

    /**
     * 从 http(s)://ip:port 格式中获取 ip 地址
     *
     * @param mServAddr
     * @return String ip
     */
    private String getLoginAddr(String mServAddr) {
        String ip = null;
        if (!StringUtil.isStrEmpty(mServAddr)) {
            int index1 = mServAddr.lastIndexOf("/");
            if (index1 != -1) {
                int index2 = mServAddr.lastIndexOf(":");
                if (index2 == -1)
                    ip = mServAddr.substring(index1 + 1);
                else {
                    ip = mServAddr.substring(index1 + 1, index2);
                }
            }
        }
        return ip;
    }

    /**
     * 从登录界面进入时，修改密码后直接登录
     */
    protected void modifyPasswordAndLogin() {

        // Builds the same parameter set as modifyPassword but needs no session ID, since the user
        // may not be logged in yet.
        RequestParams params = new RequestParams();

        params.put("mimeType", "json");
        params.put("userName", strUserName);
        // Both passwords go through StringUtil.MD5Encrypt; the plain text is not added to the
        // request.
        params.put("oldPassword", StringUtil.MD5Encrypt(strOriginPswd));
        params.put("newPassword", StringUtil.MD5Encrypt(strNewPswd));
        // Sends the platform minimum fetched earlier, not the strength of the typed password.
        params.put("passwordLevel", curPlatformPswdLevel);
        params.put("mac", Config.getMac());
        params.put("loginAddr", Config.getIns().getServerAddress());

        String url = Config.getIns().getModifyPassWord();
        Logger.i("debug", "url--->" + url);

        AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(mActivity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res,
                    Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Logger.i(TAG, "onFailure response--->" + res);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, "onSuccess response--->" + response);

                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    // Defaults to failure; only the 200 branch overwrites what.
                    msg.what = CHANGE_PSWD_FAIL;
                    int status = obj.getInt("Status");
                    // 208 and 231 show the server's Description, 209 shows a local string, and any
                    // other status posts a failure with no "info", so the handler only dismisses
                    // the dialog.
                    switch (status) {
                    case 200:
                        msg.what = CHANGE_PSWD_SUCCESS;
                        // Success is posted before saveLoginConfig so that dismissing the dialog
                        // is queued before navigation and finish.
                        mHandler.sendMessage(msg);
                        saveLoginConfig(obj);
                        break;
                    case 208:
                        String content = obj.getString("Description");
                        bundle = new Bundle();
                        bundle.putString("info", content);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        break;
                    case 209:
                        bundle.putString(
                                "info",
                                getResources().getString(
                                        R.string.login_modify_pswd_err_209));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        break;
                    case 231:
                        String description = obj
                                .getString("Description");
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("info", description);
                        msg.setData(bundle2);
                        mHandler.sendMessage(msg);
                        break;
                    default:
                        mHandler.sendMessage(msg);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used when the screen was not opened from login, so an existing session is required; with an
     * empty session ID the user gets a toast and no request is sent.
     */
    protected void modifyPassword() {
        String sessionID = Config.getIns().getSessionID();
        if (StringUtil.isStrEmpty(sessionID)) {
            Toaster.showShort(mActivity.getApplicationContext(),
                    mActivity.getApplicationContext().getString(
                            R.string.txtExceptionOper));
            return;
        }

        RequestParams params = new RequestParams();

        params.put("mimeType", "json");
        params.put("userName", strUserName);
        params.put("oldPassword", StringUtil.MD5Encrypt(strOriginPswd));
        params.put("newPassword", StringUtil.MD5Encrypt(strNewPswd));
        params.put("passwordLevel", curPlatformPswdLevel);
        params.put("mac", Config.getMac());
        params.put("loginAddr", Config.getIns().getServerAddress());

        String url = Config.getIns().getModifyPassWord();
        Logger.i("debug", "url--->" + url);
        AsyncHttpExecute.getIns().execute(url, params, new NetCallBack(mActivity) {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res,
                    Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                Logger.i(TAG, "onFailure response--->" + res);
                // A transport failure posts a bare failure code: the dialog is dismissed but no
                // toast is shown because there is no "info".
                mHandler.sendEmptyMessage(CHANGE_PSWD_FAIL);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess(statusCode, headers, response);
                Logger.i(TAG, "onSuccess response--->" + response);

                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // Same status handling as modifyPasswordAndLogin: failure by default, replaced
                // only by 200.
                msg.what = CHANGE_PSWD_FAIL;
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("Status");
                    switch (status) {
                    case 200:
                        msg.what = CHANGE_PSWD_SUCCESS;
                        mHandler.sendMessage(msg);
                        saveLoginConfig(obj);
                        break;
                    case 208:
                        String content = obj.getString("Description");
                        bundle = new Bundle();
                        bundle.putString("info", content);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        break;
                    case 209:
                        bundle.putString(
                                "info",
                                getResources().getString(
                                        R.string.login_modify_pswd_err_209));
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        break;
                    case 231:
                        String description = obj.getString("Description");
                        // Here the Description reuses the bundle created above; the result matches
                        // the 208 branch.
                        bundle.putString("info", description);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        break;
                    default:
                        mHandler.sendMessage(msg);
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param jsonObject
     * @category 保存登录成功后数据到 Config 并跳转
     */
    private void saveLoginConfig(JSONObject jsonObject) {
        // Everything is read from the "Params" object; if it or the "version" array is missing,
        // the JSONException is caught, any setters already run keep their values, and no
        // navigation happens.
        try {
            JSONObject jsonParams = jsonObject.getJSONObject("Params");
            Config config = Config.getIns();

            config.setUsername(strUserName);
            // Stores the hashed new password and enables auto-login, so the next start can sign in
            // with the changed credentials.
            config.setPassword(StringUtil.MD5Encrypt(strNewPswd));
            config.setAutoLogin(true);
            config.setServerAddrs(Config.getIns().getServerAddress());
            config.setUserID(JSONUtil.getValue(jsonParams, "userId", ""));
            config.setSessionID(JSONUtil.getValue(jsonParams, "sessionID", ""));
            config.setUserAuthority(JSONUtil.getValue(jsonParams, "userAuthority", -1));
            config.setUserRealname(JSONUtil.getValue(jsonParams, "personName", ""));
            config.setUserRoom(JSONUtil.getValue(jsonParams, "roomAdress", ""));
            config.savePersonPoto(JSONUtil.getValue(jsonParams, "photo", ""));
            config.setYinShiAccount(JSONUtil.getValue(jsonParams, "name", ""));
            // The stored level is recalculated from the field's current text rather than read from
            // pswdLevelView.
            PasswordLevelView.Level pswdLevel = PswdLevelBusiness.getIns().calculatePswdLevel(
                    strUserName, mNewPswd.getText().toString());
            Config.getIns().setPswLevel(pswdLevel.level);

            JSONArray versionArray = jsonParams.getJSONArray("version");
            // Entries with a missing or negative subSystemCode are skipped; codes 3, 6 and 9 only
            // ever set their flags to true, and this loop never clears a flag.
            for (int index = 0; index < versionArray.length(); index++) {
                JSONObject version = versionArray.getJSONObject(index);
                int code = JSONUtil.getValue(version, "subSystemCode", -1);
                if (code < 0)
                    continue;
                switch (code) {
                case 3:
                    config.setAppoinmentAvaiable(true);
                    break;

                case 6:
                    config.setParkAvaiable(true);
                    break;

                case 9:
                    config.setLivekAvaiable(true);
                    break;
                default:
                    break;
                }
            }
            // 存储 token 串值配置
            String yinshiStr = JSONUtil.getValue(jsonParams, "ezvizToken", "");
            // The value is stored as a string first; only a non-empty value is then read again as
            // a JSON object and passed to dealWithBOND. If that value is not an object,
            // getJSONObject throws and the navigation below is skipped.
            config.setYinShiToken(yinshiStr);
            if (yinshiStr != null && yinshiStr.length() > 0) {
                JSONObject jsonYinShiStr = jsonParams.getJSONObject("ezvizToken");
                EZVIZAccountBusiness.getInstance().dealWithBOND(jsonYinShiStr);
            }
            // Navigation and finish come last, so they happen only if every preceding read
            // succeeded.
            ActivityUtil.startActivity(mActivity, MainActivity.class);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @category 提交时检验密码输入框中的内容是否合法，主要是除了检验原始密码、新密码和确认密码的输入内容是否均不为空,还检验新密码和确认密码的一致性
     */
    private boolean isEditTextOK() {

        // Checks run in a fixed order (all filled, new fields match, strength floor), and only the
        // first failing check shows a toast.
        boolean flag = false;
        // Trimming means leading and trailing spaces are dropped from what is checked and from
        // what is sent.
        strOriginPswd = mCurrentPswd.getText().toString().trim();
        strNewPswd = mNewPswd.getText().toString().trim();
        strNewPswdConfirm = mNewPswdConfirm.getText().toString().trim();

        if (strOriginPswd.isEmpty() || strNewPswd.isEmpty()
                || strNewPswdConfirm.isEmpty()) {
            Logger.i(TAG, "strOriginPswd.isEmpty() || strNewPswd.isEmpty() || strNewPswdConfirm.isEmpty()");
            Toaster.showShort(PasswordChangeActivity.this,
                    R.string.change_pswd_not_input);
        } else if (!strNewPswd.equals(strNewPswdConfirm)) {
            Logger.i(TAG, "not the same new pawd!");
            Toaster.showShort(PasswordChangeActivity.this,
                    R.string.change_pswd_new_pswd_not_same);
        } else if (pswdLevelView.getCurrentLevel() < curPlatformPswdLevel) {
            Logger.i(TAG, "pswd level < curPlatformPswdLevel!");
            Toaster.showShort(
                    PasswordChangeActivity.this,
                    String.format(
                            getResources().getString(
                                    R.string.change_pswd_level_toast),
                            PswdLevelBusiness.getIns().getLevelStrByValue(
                                    curPlatformPswdLevel)));
        } else {
            flag = true;
        }
        return flag;
    }

    @SuppressLint("HandlerLeak")
    private class MsgHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case GET_PLATFORM_PSWD_LEVEL_SUCCESS:
                int levelStrResID = -1;
                // Platform levels 0, 1 and 2 map to the low, mid and high hints; any other value
                // falls back to the low hint.
                switch (curPlatformPswdLevel) {
                case 0:
                    levelStrResID = R.string.change_pswd_info_low;
                    break;
                case 1:
                    levelStrResID = R.string.change_pswd_info_mid;
                    break;
                case 2:
                    levelStrResID = R.string.change_pswd_info_high;
                    break;
                default:
                    levelStrResID = R.string.change_pswd_info_low;
                    break;
                }
                txtBottomPswdInfo.setText(getResources().getString(
                        levelStrResID));
                break;
            case CANCEL_LOGIN_PROGRESS:
                UIUtils.cancelProgressDialog();
                break;
            case CHANGE_PSWD_SUCCESS:
                UIUtils.cancelProgressDialog();
                break;
            case CHANGE_PSWD_FAIL:
                UIUtils.cancelProgressDialog();
                Bundle bundle = msg.getData();
                // "info" is set only for statuses 208, 209 and 231; without it, a failure just
                // closes the dialog.
                String text = (null == bundle) ? null : (String) bundle.get("info");
                if (null != text) {
                    Toaster.showShort(mActivity, text);
                }
                break;
            // Sent from the submit click once validation passes, before either request starts.
            case DIALOG_SHOW:
                UIUtils.showLoadingProgressDialog(mActivity,
                        R.string.change_pswd_uploading);
                break;

            default:
                break;
            }
        }
    }

}
