/*
 * Keeps the logged-in user's session for the SDK process. One instance is installed with
 * setInstance and fetched through getInstance, and its constructor restores the last user from the
 * "LG_USER_INFO" shared preferences. Each user record is stored as JSON under its open id, with
 * "LAST_OPEN_ID" and "LAST_MOBILE" pointing at the most recent session. updateUser merges a fresh
 * User into the cached fields and writes back only when something differs. Guest accounts are also
 * mirrored, encrypted, to a file on external storage so readUserFromSd can recover them, and
 * strings pushed through onDataReceived are passed on to registered DataChangeListener objects.
 */
package com.ss.union.sdk.article.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.JsBridge;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.data.DataProvider;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.ListenerContainer;
import com.ss.union.gamecommon.util.ActivityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.EncryptUtils;
import com.ss.union.login.sdk.constants.LoginConstants;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.model.UserLoginInfo;
import com.ss.union.sdk.article.base.util.AppVersionUtils;
import com.ss.union.sdk.common.AppInfo;
import com.ss.union.sdk.common.applog.EventReporter;
import com.ss.union.sdk.realname.RealNameManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData implements DataProvider.DataCallback {
    public static final AtomicLong sCounter = new AtomicLong();
    private static AppData sInstance;
    private final AppInfo appInfo;
    /**
     * Receivers of the strings delivered to onDataReceived; null entries are skipped when
     * notifying.
     */
    private final ListenerContainer<DataChangeListener> listeners = new ListenerContainer<>();
    /**
     * Compared against the LGConfig.LoginMode constants by the isNoUseLogin, isLoginSilent and
     * isLoginNormal checks.
     */
    private int loginMode;
    /**
     * Guards init so EventReporter is initialized only on the first call.
     */
    private boolean initialized = false;
    private User user;
    private String openId;
    private String mobile;
    private String token;
    private String loginType;
    private boolean identifyValidated;
    private boolean adult;
    private boolean loggedIn;
    private boolean nightMode = false;
    private boolean showDefaultLogo;
    private boolean showToast;
    private String cachedValue = null;
    /**
     * Source of getPrefs; it is assigned in the constructor before any preference read.
     */
    protected final Context context;

    {
        // Until a user record is loaded, the user counts as identity-validated and not adult, with
        // an empty login type.
        identifyValidated = true;
        loginType = "";
        adult = false;
    }

    public AppData(AppInfo appInfo, int loginMode) {
        this.appInfo = appInfo;
        this.context = appInfo.getContext();
        this.loginMode = loginMode;
        // getPrefs depends on context, so this read must come after the field assignment above; an
        // empty result makes loadUser mark the session logged out.
        openId = getPrefs().getString("LAST_OPEN_ID", "");
        loadUser(openId);
    }

    public User getUser() {
        return user;
    }

    public String getLastMobile() {
        return getPrefs().getString("LAST_MOBILE", "");
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * 判断当前登录类型是否为游客
     */
    public boolean isGuestLogin() {
        // An empty or null login type counts as not guest.
        return !StringUtils.isEmpty(loginType)
                && loginType.equals(LoginConstants.LoginType.LOGIN_TYPE_GUEST.getValue());
    }

    /**
     * 判断用户是否已经完成实名
     */
    public boolean isIdentifyValidated() {
        return identifyValidated;
    }

    public boolean isNoUseLogin() {
        return this.loginMode == LGConfig.LoginMode.NO_USE_LOGIN;
    }

    public boolean isLoginSilent() {
        return this.loginMode == LGConfig.LoginMode.LOGIN_SILENT;
    }

    public boolean isLoginNormal() {
        return this.loginMode == LGConfig.LoginMode.LOGIN_NORMAL;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isShowDefaultLogo() {
        return showDefaultLogo;
    }

    void setShowDefaultLogo(boolean showDefaultLogo) {
        this.showDefaultLogo = showDefaultLogo;
    }

    public static void setInstance(AppData data) {
        if (data == null) {
            throw new IllegalArgumentException("LGAppData can not be null");
        }
        // Replaces any earlier instance; getInstance throws IllegalStateException until this has
        // run, so callers that cannot be sure use hasInstance first.
        sInstance = data;
        if (Logger.isDebug()) {
            Logger.debug("Process", " AppData = " + sInstance.toString() +
                    " pid = " + String.valueOf(android.os.Process.myPid()));
        }
    }


    public static AppData getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("LGAppData not init");
        }
        return sInstance;
    }


    public static boolean hasInstance() {
        return sInstance != null;
    }

    public void loadUser(String openId) {
        // With no open id there is no record key, so nothing is read and user stays as it was.
        if (TextUtils.isEmpty(openId)) {
            Log.e("LGAppLog", "loadData: no user is login");
            loggedIn = false;
            return;
        }
        SharedPreferences preferences = getPrefs();
        // A missing record yields "", which the JSONObject constructor rejects; the catch below
        // then leaves user and loggedIn unchanged.
        String jsonStr = preferences.getString(openId, "");
        try {
            JSONObject json = new JSONObject(jsonStr);
            user = User.parseUser(json);
            // The stored "is_login" flag is only kept when the record also has a login type and a
            // token, checked below.
            loggedIn = json.optBoolean("is_login", false);
            loginType = user.login_type;
            token = user.token;
            mobile = user.mobile;
            identifyValidated = user.is_identify_validated;
            adult = user.is_adult;
            // Records saved without a phone number fall back to the last mobile written by
            // saveUser.
            if (StringUtils.isEmpty(mobile)) {
                mobile = preferences.getString("LAST_MOBILE", "");
                user.mobile = mobile;
            }
            if (StringUtils.isEmpty(loginType) || TextUtils.isEmpty(token)) {
                loggedIn = false;
            }
            // Keeps the User object's own flag in step with the session flag after the token
            // check.
            user.mIsLogin = loggedIn;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void init(Context context) {
        if (Logger.isDebug()) {
            Logger.e("LGAppLog", "" + this);
        }

        if (!initialized) {
            initialized = true;

            initSdk(context);
        }
    }

    private void initSdk(Context context) {
        EventReporter.initialize(context);
    }

    @Override
    public void onDataReceived(String str) {
        notifyListeners(str);
    }


    /**
     * Stored encrypted under "KEY_OAID"; getOaid decrypts the same entry.
     */
    public void saveOaid(String oaid) {
        String encryptedOaid = EncryptUtils.encrypt(oaid, "");
        getPrefs().edit().putString("KEY_OAID", encryptedOaid).apply();
    }

    public String getOaid() {
        String encryptedOaid = getPrefs().getString("KEY_OAID", "");
        // defaultIfEmpty turns a null decrypt result into "", so this never returns null.
        return defaultIfEmpty(EncryptUtils.decrypt(encryptedOaid, ""));
    }

    private String defaultIfEmpty(String oaid) {
        return TextUtils.isEmpty(oaid) ? "" : oaid;
    }

    public JsBridge newGameHelper(Context context) {
        return new JsBridge(this, context);
    }

    public void addListener(DataChangeListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(String jsonStr) {
        for (DataChangeListener listener : listeners) {
            if (listener != null)
                listener.onDataChanged(jsonStr);
        }
    }

    public AlertDialog.Builder createAlertDialogBuilder(Context context) {
        // supportsNightMode returns true, so every builder comes from AppVersionUtils with the
        // current nightMode.
        if (!supportsNightMode()) {
            return new AlertDialog.Builder(context);
        }

        return AppVersionUtils.createAlertDialogBuilder(context, nightMode);
    }


    public boolean isNightMode() {
        return nightMode;
    }

    public AppInfo getAppInfo() {
        if (appInfo == null) {
            Logger.e("AppData", "appContxt not init");
            throw new IllegalStateException("appContxt not init");
        }
        return appInfo;
    }


    /**
     * Merges newUser into the cached session. Token, login type and open id are copied whenever
     * they differ, and an empty incoming value always replaces the cached one and forces a save;
     * mobile is only copied when non-empty, so a login without a phone number keeps the previous
     * one. Example: same token and login type but open id "b" replacing "a" sets openId to "b",
     * and the record is then saved under "b". Null input returns before any change, including the
     * RealNameManager notice.
     */
    public void updateUser(User newUser, boolean isLogin) {
        if (newUser == null) return;

        String newToken = newUser.token;
        boolean needSave = false;

        if (!StringUtils.isEmpty(newToken)) {
            if (!newToken.equals(this.token)) {
                this.token = newToken;
                needSave = true;
            }
        } else {
            this.token = newToken;
            needSave = true;
        }

        String newLoginType = newUser.login_type;
        if (!StringUtils.isEmpty(newLoginType)) {
            if (!newLoginType.equals(loginType)) {
                loginType = newLoginType;
                needSave = true;
            }
        } else {
            loginType = newLoginType;
            needSave = true;
        }

        String newOpenId = newUser.open_id;
        if (!StringUtils.isEmpty(newOpenId)) {
            if (!newOpenId.equals(openId)) {
                openId = newOpenId;
                needSave = true;
            }
        } else {
            openId = newOpenId;
            needSave = true;
        }

        // Receives the incoming open id, empty or not, even when it equals the cached one.
        GameProtectHelper.setUserInfo(newOpenId);

        String newMobile = newUser.mobile;
        if (!StringUtils.isEmpty(newMobile)) {
            if (!newMobile.equals(mobile)) {
                mobile = newMobile;
                needSave = true;
            }
        }

        boolean newIdentifyValidated = newUser.is_identify_validated;
        if (identifyValidated != newIdentifyValidated) {
            identifyValidated = newIdentifyValidated;
            needSave = true;
        }
        boolean newIsAdult = newUser.is_adult;
        if (adult != newIsAdult) {
            adult = newIsAdult;
            needSave = true;
        }
        // loggedIn and the User's flag are set from isLogin before serializing, so a change in
        // only the login flag still shows up in the comparison below.
        loggedIn = isLogin;
        newUser.mIsLogin = isLogin;
        // openId has already been updated, so this compares against the record stored under the
        // new id; any difference in the serialized JSON, even in fields not checked above, forces
        // a save.
        if (!newUser.toJson().toString().equals(getPrefs().getString(openId, ""))) {
            needSave = true;
        }

        // When nothing changed, the cached user object is kept and the new one is dropped.
        if (needSave) {
            this.user = newUser;
            saveUser(newUser);
        }

        // Called after every non-null update, whether or not anything was saved.
        RealNameManager.getInstance().onUserUpdated();
    }

    /**
     * Updates the cached flags even with no user; the record under the current open id is
     * rewritten only when a user is loaded, and "LAST_OPEN_ID" is left as it is.
     */
    public void setAdultAndIdentify(boolean isAdult, boolean identifyValidated) {
        this.adult = isAdult;
        this.identifyValidated = identifyValidated;
        if (user != null) {
            user.is_adult = adult;
            user.is_identify_validated = identifyValidated;
            getPrefs().edit().putString(openId, user.toJson().toString()).apply();
        }
    }

    /**
     * Writes the record under the current openId field, so updateUser must set openId first.
     * Without a context nothing is written, neither preferences nor the external file.
     */
    private void saveUser(User newUser) {
        if (context == null) return;

        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(openId, newUser == null ? "" : newUser.toJson().toString());
        editor.putString("LAST_OPEN_ID", openId);
        if (newUser != null && !StringUtils.isEmpty(newUser.mobile)) {
            editor.putString("LAST_MOBILE", newUser.mobile);
            // For cloud-phone logins the mobile number also maps to the open id, so the account
            // can be looked up by number.
            if (LoginConstants.LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue().equals(newUser.login_type)) {
                editor.putString(newUser.mobile, openId);
            }
        } else if (newUser == null) {
            if (!StringUtils.isEmpty(mobile)) {
                editor.putString(mobile, "");
            }
        }
        editor.apply();

        // saveUserToSd rejects this when the user is null or lacks a token or open id.
        UserLoginInfo loginInfo = new UserLoginInfo(newUser, true);
        saveUserToSd(context, loginInfo);
    }

    /**
     * Writes only when external storage is mounted, the write permission is granted, the info is
     * valid and the login type is guest; any other case returns silently, and write errors are
     * only logged.
     */
    public void saveUserToSd(Context context, UserLoginInfo user) {
        if (!isValidUser(user))
            return;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                ActivityUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // 仅保存游客账号
            if (!LoginConstants.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.user.login_type))
                return;
            try {
                String path = getSdFilePath(context);

                String cipherText = EncryptUtils.encrypt(user.toJson().toString(), "");
                StringUtils.writeToFile(cipherText, path);

                Logger.debug("LGAppLog", "saveUserData2SD():filePath" + path + ",user:" + user.user.nick_name);
            } catch (Exception e) {
                Logger.e("LGAppLog", "Exception:" + e);
            }
        }
    }


    /**
     * Returns null unless storage is mounted, the read permission is granted, the file holds text
     * that decrypts to JSON and the parsed user has a token and open id; exceptions are logged and
     * also give null.
     */
    public UserLoginInfo readUserFromSd(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                ActivityUtils.hasPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            UserLoginInfo user = null;

            Logger.debug("LGAppLog", "readUserDataFromSD()");
            try {
                String path = getSdFilePath(context);
                String jsonStr = null;
                String cipherText = StringUtils.readFromFile(path);
                if (TextUtils.isEmpty(cipherText))
                    return null;
                jsonStr = EncryptUtils.decrypt(cipherText, "");
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONObject userObj = new JSONObject(jsonStr);
                    user = UserLoginInfo.fromJson(userObj);
                    if (isValidUser(user))
                        return user;
                }
            } catch (Exception e) {
                Logger.e("LGAppLog", "Exception:" + Log.getStackTraceString(e));
            }
        }

        return null;
    }

    /**
     * The file name is a hash of the package name plus a fixed suffix, so each host app gets its
     * own file inside the hidden ".light_game" directory at the external storage root.
     */
    private static String getSdFilePath(Context context) {
        String name = context.getPackageName() + "_visitor_account_info";
        name = HashUtils.hash(name);
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                ".light_game" + File.separator + name;
    }

    /**
     * Shared check used both before writing and after reading the external file.
     */
    private static boolean isValidUser(UserLoginInfo user) {
        return user != null && user.user != null && !TextUtils.isEmpty(user.user.token) &&
                !TextUtils.isEmpty(user.user.open_id);
    }


    /**
     * Private preferences file shared by every read and write of user data in this class.
     */
    public SharedPreferences getPrefs() {
        return context.getSharedPreferences("LG_USER_INFO", Context.MODE_PRIVATE);
    }

    private boolean supportsNightMode() {
        return true;
    }

    public boolean isTitleIconEnabled() {
        return true;
    }

    public boolean isBackIconEnabled() {
        return true;
    }

    /**
     * Implemented by consumers registered through addListener; receives the raw string passed to
     * onDataReceived.
     */
    public interface DataChangeListener {
        public void onDataChanged(String jsonStr);
    }

}
