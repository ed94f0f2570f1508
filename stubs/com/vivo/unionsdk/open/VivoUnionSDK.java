// Stand-in for vivo's union (sign-in and billing) SDK, which is not available here. There is no vivo
// account service: login answers with the account set by setAccount (or the system property
// vivo.account = "userName,openId,authToken,isRealName,age"), else with a login cancel. There is no
// payment: payV2 and payNowV2 answer unpaid (-1) unless a test set the next answer. Every answer comes
// later on the main looper, never inside the call that asked.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VivoUnionSDK {
    private static final int UNPAID = -1;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static String[] account = parseAccount(System.getProperty("vivo.account"));
    private static boolean loggedIn;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;
    private static int nextPayAnswer = UNPAID;
    private static int orderSeq;
    /** Paid orders not yet reported complete, by user. */
    private static final Map<String, List<OrderResultInfo>> unfinished = new HashMap<>();
    /** Orders reported complete: transNo to its missOrder flag. */
    public static final Map<String, Boolean> completedOrders = new LinkedHashMap<>();

    private static String[] parseAccount(String value) {
        return value == null ? null : value.split(",");
    }

    /** The vivo account that signs in next; null userName for none. */
    public static void setAccount(String userName, String openId, String authToken, boolean isRealName, int age) {
        account = userName == null ? null
                : new String[]{userName, openId, authToken, String.valueOf(isRealName), String.valueOf(age)};
    }

    /** The user signs out in vivo's own screens. */
    public static void signOut() {
        if (loggedIn) {
            loggedIn = false;
            post(new Runnable() {
                @Override
                public void run() {
                    accountCallback.onVivoAccountLogout(0);
                }
            });
        }
    }

    /** The answer of the next payV2 or payNowV2: 0 paid, else a failure code. Tests only. */
    public static void setNextPayAnswer(int ret) {
        nextPayAnswer = ret;
    }

    private static void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static void log(String msg) {
        System.out.println("[VivoUnionSDK] " + msg);
    }

    /**
     * Only logs the arguments and sets up no state, unlike the real SDK, where this call
     * initializes the service that sign-in and payment go through.
     */
    public static void initSdk(Context context, String appId, boolean debug, VivoConfigInfo configInfo) {
        log("initSdk appId=" + appId + " debug=" + debug + " passPrivacy=" + configInfo.isPassPrivacy());
    }

    public static void onPrivacyAgreed(Activity activity) {
        log("onPrivacyAgreed");
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        final String[] user = account;
        post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    accountCallback.onVivoAccountLoginCancel();
                } else {
                    loggedIn = true;
                    accountCallback.onVivoAccountLogin(user[0], user[1], user[2]);
                }
            }
        });
    }

    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        final String[] user = account;
        post(new Runnable() {
            @Override
            public void run() {
                if (user == null || user.length < 5) {
                    callback.onGetRealNameInfoFailed();
                } else {
                    callback.onGetRealNameInfoSucc(Boolean.parseBoolean(user[3]), Integer.parseInt(user[4]));
                }
            }
        });
    }

    /** There is no channel file in this build, so the channel info is empty. */
    public static void getChannelInfo(final ChannelInfoCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onReadResult("");
            }
        });
    }

    /**
     * Only logs the role; nothing is sent on, unlike the real SDK, which reports it to vivo.
     */
    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        log("reportRoleInfo " + roleInfo);
    }

    public static void jumpTo(VivoConstants.JumpType jumpType) {
        log("jumpTo " + jumpType);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        pay(payInfo, callback);
    }

    public static void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int payType) {
        pay(payInfo, callback);
    }

    private static void pay(final VivoPayInfo payInfo, final VivoPayCallback callback) {
        final int ret = nextPayAnswer;
        nextPayAnswer = UNPAID;
        log("pay " + payInfo + " -> " + ret);
        post(new Runnable() {
            @Override
            public void run() {
                OrderResultInfo order = new OrderResultInfo(ret == 0 ? "vivo" + (++orderSeq) : null,
                        payInfo.getCpOrderNo());
                if (ret == 0) {
                    List<OrderResultInfo> orders = unfinished.get(payInfo.getExtUid());
                    if (orders == null) {
                        orders = new ArrayList<>();
                        unfinished.put(payInfo.getExtUid(), orders);
                    }
                    orders.add(order);
                }
                callback.onVivoPayResult(ret, order);
            }
        });
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void queryMissOrderResult(final String userId) {
        post(new Runnable() {
            @Override
            public void run() {
                List<OrderResultInfo> orders = unfinished.get(userId);
                missOrderHandler.process(orders == null ? new ArrayList<OrderResultInfo>() : new ArrayList<>(orders));
            }
        });
    }

    public static void reportOrderComplete(List<String> transNos, boolean missOrder) {
        log("reportOrderComplete " + transNos + " missOrder=" + missOrder);
        for (String transNo : transNos) {
            completedOrders.put(transNo, missOrder);
            for (List<OrderResultInfo> orders : unfinished.values()) {
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).getTransNo().equals(transNo)) {
                        orders.remove(i);
                    }
                }
            }
        }
    }
}
