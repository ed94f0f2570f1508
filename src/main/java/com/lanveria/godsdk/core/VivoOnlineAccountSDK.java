/*
 * Adapts VivoUnionSDK account, real-name, channel and role calls to AccountPluginProtocol,
 * reporting results to an AccountListener or a SpecialMethodListener. Login is asynchronous: login
 * only starts the SDK flow, and the outcome arrives through mVivoAccountCallback, which
 * registerVivoAccountCallback hands to the SDK. That callback stores the openId as userId, the
 * authToken as accessToken and all three login values in loginInfos. It then forwards a status
 * pair through responseAccountToLua, which picks the listener method by main status. isLogined,
 * the token getters and getLoginExtraInfos read that shared state back, and logout and the logout
 * callback clear it.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.AccountListener;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VivoOnlineAccountSDK implements AccountPluginProtocol {
    /**
     * The openId from the last login callback: null before any login and empty after logout.
     * Writes go through setUserId under mutex, and isLogined treats null and empty alike as logged
     * out.
     */
    private String userId;
    /**
     * The authToken from the last login, cleared to empty by logout or the logout callback.
     */
    private String accessToken;
    /**
     * Only the first non-null listener given to login or logout is kept; later ones are ignored,
     * and every account status goes to this one.
     */
    private AccountListener mAccountListener;
    /**
     * Passed as the tag argument on every AccountListener call made by responseAccountToLua.
     */
    public static final String LOGIN_TAG = "vivo_online";

    /**
     * Holds userName, openId and accessToken from the last login; the logout callback sets it to
     * null, after which getLoginExtraInfos returns an empty map.
     */
    public JSONObject loginInfos;

    /**
     * Guards writes to userId and accessToken and the read of userId in getUserID.
     */
    private Object mutex = new Object();

    public AccountListener getAccountListener() {
        return mAccountListener;
    }

    @Override
    public void login(final Activity activity, AccountListener listener) {
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK login....");
        if (this.mAccountListener == null) {
            this.mAccountListener = listener;
        }
        // With a null activity the listener is still stored, but the SDK login call is skipped.
        if (activity != null) {
            VivoUnionSDK.login(activity);
        }
    }

    @Override
    public void switchAccount(final Activity activity, AccountListener listener) {
    }

    /**
     * Clears only the local userId and accessToken, so isLogined turns false; loginInfos is kept
     * and no listener is called here.
     */
    @Override
    public void logout(Activity activity, AccountListener listener) {
        if (this.mAccountListener == null) {
            this.mAccountListener = listener;
        }
        //需根据业务需求手动清除用户认证信息，使用户回到登录界面。
        setUserId("");
        setAccessToken("");
    }

    /**
     * vivo帐号注册监听
     */
    public void registerVivoAccountCallback(final Activity activity) {
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK registerVivoAccountCallback....");
        // In this class only mVivoAccountCallback fills userId, accessToken and loginInfos from a
        // login, so the registration below is what links SDK login results to this state.
        if (activity == null) {
            GodSDK.getInstance().getDebugger().i("params activity is null ,just return...");
            return;
        }
        VivoUnionSDK.registerAccountCallback(activity, mVivoAccountCallback);
    }

    /**
     * Vivo 账号登录回调
     */
    private VivoAccountCallback mVivoAccountCallback = new VivoAccountCallback() {
        // 帐号登录信息回调函数(账号相关登录信息）
        // username:登录的用户名openid:帐号唯一标识authtoken:帐号认证信息
        @Override
        public void onVivoAccountLogin(String userName, String openId, String authToken) {
            GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK onVivoAccountLogin, userName: " + userName + " ;openId: " + openId);
            // These keys become both the keys of loginInfos and the extras of the success status,
            // e.g. openId "abc" is stored as userId "abc" and as {"openId":"abc"} in loginInfos.
            Map<String, String> map = new HashMap<String, String>();
            map.put("userName", userName);

            map.put("openId", openId);
            setUserId(openId);
            map.put("accessToken", authToken);
            setAccessToken(authToken);

            // Replaced as a whole on each login, so it always reflects the latest account.
            loginInfos = new JSONObject(map);
            // Main and sub status 10000 make responseAccountToLua call onLoginSuccess with this
            // map as extras.
            responseAccountToLua(10000, 10000, map);
        }

        // 帐号登出回调函数
        @Override
        public void onVivoAccountLogout(int requestCode) {
            GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK onVivoAccountLogout, requestCode: " + requestCode);
            // 10200 selects onLogoutSuccess, with the SDK's requestCode passed on as sub status;
            // the listener is notified first and the fields cleared afterwards.
            responseAccountToLua(10200, requestCode, null);
            setUserId("");
            setAccessToken("");
            loginInfos = null;
        }

        // Vivo 帐号登录取消回调
        @Override
        public void onVivoAccountLoginCancel() {
            // A cancelled login is a login failure (10100) with sub status 10101.
            responseAccountToLua(10100, 10101, null);

        }
    };

    @Override
    public boolean isFloatViewRequired() {
        return true;
    }

    @Override
    public String getLoginTag() {
        return LOGIN_TAG;
    }

    @Override
    public void showFloatView(Activity activity) {
    }

    @Override
    public void hideFloatView(Activity activity) {
    }

    @Override
    public String getUserID(Activity activity) {
        GodSDK.getInstance().getDebugger().i("VivoOnlineAccountSDK getUserID...");
        // Reading under the same lock as setUserId makes a value written by a callback on another
        // thread visible here.
        synchronized (mutex) {
            return this.userId;
        }
    }

    @Override
    public boolean isLogined(Activity activity) {
        // Null and empty both count as logged out, covering the state before the first login and
        // after logout sets the id to "".
        return !TextUtils.isEmpty(getUserID(activity));
    }

    @Override
    public boolean isSupportSwitchAccount() {
        return false;
    }

    @Override
    public boolean isSupportLogout() {
        return false;
    }

    //获取登录信息
    public Map<String, Object> getLoginExtraInfos(final Activity activity) {
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK getLoginExtraInfos...");
        // Copies each key of loginInfos into a new map as a string; with no login yet, or after
        // the logout callback, the map comes back empty.
        Map<String, Object> map = new HashMap<>();
        try {
            if (loginInfos != null) {
                JSONArray jsonArray = loginInfos.names();
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String key = jsonArray.getString(i);
                        // Keys come from names(), so each lookup hits an existing key; if a
                        // JSONException is still thrown, the entries copied so far are returned.
                        String value = loginInfos.getString(key);
                        map.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK getLoginExtraInfos:" + map);
        return map;
    }

    /**
     * Same copy as the one-argument overload; the listener is never called, and the map is only
     * returned.
     */
    public Map<String, Object> getLoginExtraInfos(final Activity activity, final SpecialMethodListener listener) {
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK getLoginExtraInfos...");
        Map<String, Object> map = new HashMap<>();
        try {
            if (loginInfos != null) {
                JSONArray jsonArray = loginInfos.names();
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        String key = jsonArray.getString(i);
                        String value = loginInfos.getString(key);
                        map.put(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK getLoginExtraInfos:" + map);
        return map;
    }

    //获取AccessToken
    public String getAccessToken(Activity activity) {
        // Returns the token without taking mutex: null before any login, empty after logout.
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK getAccessToken...");
        return accessToken;
    }

    //获取AccessToken
    public String getVivoAccessToken(final Map<String, Object> params, final SpecialMethodListener listener) {
        // Same value as getAccessToken; params and listener are not read.
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK getVivoAccessToken...");
        return accessToken;
    }


    //设置隐私权限
    public void setVivoPassPrivacy(final Map<String, Object> params, final SpecialMethodListener listener) {
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK setVivoPassPrivacy....");
        // params must hold an Activity under "activity", or the cast throws ClassCastException.
        Activity activity = (Activity) params.get("activity");
        VivoUnionSDK.onPrivacyAgreed(activity);
    }

    public void getVivoChannelInfo(Map<String, Object> params, final SpecialMethodListener listener) {
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK getVivoChannelInfo....");
        // The listener gets onCallSuccess with main and sub status 30000 and the raw string under
        // "result", both in the extras and in the result map.
        VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
            @Override
            public void onReadResult(String s) {
                GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK getVivoChannelInfo onReadResult: " + s);
                CallbackStatus subStatus = CallbackStatus.obtain();
                subStatus.setMainStatus(30000);
                subStatus.setSubStatus(30000);
                subStatus.setMsg("onReadResult:" + s);
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("result", s);
                subStatus.setExtras(resultMap);
                listener.onCallSuccess(subStatus, resultMap);
            }
        });
    }

    public void reportVivoUserInfo(final Map<String, Object> params, final SpecialMethodListener listener) {
        GodSDK.getInstance().getDebugger().d("VivoOnlineAccountSDK reportVivoUserInfo...");
        // Each field defaults to "" when its key is absent, and any value that is present must be
        // a String or the cast throws.
        String roleId = "";
        String roleName = "";
        String level = "";
        String serverId = "";
        String serverName = "";
        if (params.containsKey("level")) {
            level = (String) params.get("level");
        }
        if (params.containsKey("roleId")) {
            roleId = (String) params.get("roleId");
        }
        if (params.containsKey("roleName")) {
            roleName = (String) params.get("roleName");
        }
        if (params.containsKey("serverName")) {
            serverName = (String) params.get("serverName");
        }
        if (params.containsKey("serverId")) {
            serverId = (String) params.get("serverId");
        }
        GodSDK.getInstance().getDebugger().d("VivoUserInfo:  roleId: " + roleId + " ;roleName: " + roleName + " ;level: " + level + " ;serverId: " + serverId + " ;serverName: " + serverName);
        // The constructor takes roleId, level, roleName, serverId, serverName, which differs from
        // the order the params are read above.
        VivoRoleInfo roleInfo = new VivoRoleInfo(roleId, level, roleName, serverId, serverName);
        VivoUnionSDK.reportRoleInfo(roleInfo);
    }

    public void getRealNameInfo(final Map<String, Object> params, final SpecialMethodListener listener) {
        Activity activity = (Activity) params.get("activity");
        // Returns without calling the SDK or the listener when either is missing, so the caller
        // gets no reply at all.
        if (activity == null || listener == null) {
            GodSDK.getInstance().getDebugger().i("getRealNameInfo , activity is null or listener is null");
            return;
        }
        VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                GodSDK.getInstance().getDebugger().d("onGetRealNameInfoSucc, isRealName: " + isRealName + " ;age: " + age);
                CallbackStatus subStatus = CallbackStatus.obtain();
                // Success reports 30000/30000 with isRealName as a Boolean and age as an Integer,
                // e.g. (true, 20) gives {isRealName=true, age=20}.
                subStatus.setMainStatus(30000);
                subStatus.setSubStatus(30000);
                subStatus.setMsg("onGetRealNameInfoSucc，isRealName: " + isRealName + " ;age: " + age);
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("isRealName", isRealName);
                resultMap.put("age", age);
                listener.onCallSuccess(subStatus, resultMap);
            }

            @Override
            public void onGetRealNameInfoFailed() {
                GodSDK.getInstance().getDebugger().d("onGetRealNameInfoFailed..... ");
                CallbackStatus subStatus = CallbackStatus.obtain();
                // Failure uses the same 30000/30000 and a null result, so callers can tell the
                // cases apart only by onCallFailed versus onCallSuccess.
                subStatus.setMainStatus(30000);
                subStatus.setSubStatus(30000);
                subStatus.setMsg("getRealNameInfo...");
                listener.onCallFailed(subStatus, null);
            }
        });
    }

    /**
     * Turns a main/sub status pair into one AccountListener call, run in a Runnable given to
     * GodSDK.runOnMainThread; e.g. (10100, 10101) builds msg "account code main:10100;sub:10101"
     * and calls onLoginFailed.
     */
    public void responseAccountToLua(final int mainStatus, final int subStatus, final Map<String, String> result) {
        GodSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The listener is checked inside the Runnable, so with none stored the status is
                // dropped without any call.
                if (mAccountListener != null) {
                    CallbackStatus callbackStatus = CallbackStatus.obtain();
                    callbackStatus.setMainStatus(mainStatus);
                    callbackStatus.setSubStatus(subStatus);
                    callbackStatus.setMsg("account code main:" + mainStatus + ";sub:" + subStatus);
                    // Extras are set only when a map is given; the logout and cancel callbacks
                    // pass null.
                    if (result != null) {
                        callbackStatus.setExtras(result);
                    }
                    switch (mainStatus) {
                        case 10000:
                            mAccountListener.onLoginSuccess(callbackStatus, getLoginTag());
                            break;
                        case 10100:
                            mAccountListener.onLoginFailed(callbackStatus, getLoginTag());
                            break;
                        case 10200:
                            mAccountListener.onLogoutSuccess(callbackStatus, getLoginTag());
                            break;
                        case 10300:
                            mAccountListener.onLogoutFailed(callbackStatus, getLoginTag());
                            break;
                        case 10400:
                            mAccountListener.onSwitchAccountSuccess(callbackStatus, getLoginTag());
                            break;
                        case 10500:
                            mAccountListener.onSwitchAccountFailed(callbackStatus, getLoginTag());
                            break;
                        case 10600:
                            mAccountListener.onSDKLogout(callbackStatus, getLoginTag());
                            break;
                        case 10700:
                            mAccountListener.onSDKLogoutSuccess(callbackStatus, getLoginTag());
                            break;
                        case 10800:
                            mAccountListener.onSDKLogoutFailed(callbackStatus, getLoginTag());
                            break;
                        case 11000:
                            mAccountListener.onSDKSwitchAccountSuccess(callbackStatus, getLoginTag());
                            break;
                        case 11100:
                            mAccountListener.onSDKSwitchAccountFailed(callbackStatus, getLoginTag());
                            break;
                        // Any other main status is ignored and no listener method runs.
                        default:
                            break;
                    }
                }
            }
        });
    }

    public void openGameForum(Map<String, Object> map, SpecialMethodListener specialMethodListener) {
        // Neither argument is read, and the listener is never called.
        VivoUnionSDK.jumpTo(VivoConstants.JumpType.FORUM);
    }

    /**
     * 查询实名制信息
     *
     * @param map                   "activity":Activity
     * @param specialMethodListener
     */
    public void fillRealNameInfo(Map<String, Object> map, final SpecialMethodListener specialMethodListener) {
        Activity activity = (Activity) map.get("activity");
        // A null listener is tolerated here, because fillRealNameCallback checks it before
        // replying.
        VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                String msg = isRealName ? "用户已实名制" : "用户未实名制";
                GodSDK.getInstance().getDebugger().i(msg);
                // Code 0 for a user who is verified, 1 for one who is not.
                fillRealNameCallback(isRealName ? 0 : 1, msg, specialMethodListener);
            }

            @Override
            public void onGetRealNameInfoFailed() {
                GodSDK.getInstance().getDebugger().i("实名制失败");
                // Code 2 marks a failed query, yet it still arrives through onCallSuccess, so
                // callers must read resultCode.
                fillRealNameCallback(2, "实名制失败", specialMethodListener);
            }
        });
    }

    /**
     * Reports resultCode both as the sub status and under "resultCode" in the extras, always with
     * main status 30000 and always through onCallSuccess; a null listener makes this a no-op.
     */
    private void fillRealNameCallback(int resultCode, String resultMsg, SpecialMethodListener specialMethodListener) {
        if (specialMethodListener != null) {
            Map<String, Object> resultMap = new HashMap<>();
            CallbackStatus subStatus = CallbackStatus.obtain();
            subStatus.setMainStatus(30000);
            subStatus.setSubStatus(resultCode);
            resultMap.put("resultCode", resultCode);
            resultMap.put("resultMsg", resultMsg);
            subStatus.setExtras(resultMap);
            subStatus.setMsg(resultMsg);
            specialMethodListener.onCallSuccess(subStatus, resultMap);
        }
    }

    /**
     * Locked so that getUserID on another thread sees the value written by a login or logout
     * callback.
     */
    public void setUserId(String s) {
        synchronized (mutex) {
            this.userId = s;
        }
    }

    public String getUserId(String s) {
        return s;
    }

    public void setAccessToken(String s) {
        synchronized (mutex) {
            this.accessToken = s;
        }
    }
}
