/*
 * Connects the host SDK's payment protocol to the vivo union SDK. pay turns a JSON parameter
 * string into a VivoPayInfo and starts a vivo payment. The vivo result callback maps each result
 * code to a main/sub status pair and posts it on the main thread to the stored IAPListener. Missed
 * orders take a separate path: the handler installed by registerMissOrder records each returned
 * order in orderMaps by transaction number and reports it to the listener that checkVivoOrder
 * stored. notifyVivoServer then reports an order complete, picking the missed-order flag by
 * whether orderMaps holds that transaction.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.text.TextUtils;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VivoOnlineIAPSdk implements IAPPluginProtocol {

	/**
	 * Receives both the success and the failure callbacks; pay replaces it only with a non-null
	 * listener, so a call without one reuses the previous caller's listener.
	 */
	private IAPListener mPayListener;
	/**
	 * Set only by checkVivoOrder; the missed-order handler reports through it, so orders found
	 * before a listener is stored are recorded in orderMaps but reported to no one.
	 */
	private SpecialMethodListener queryMissOrderListener;

	/**
	 * Maps each vivo result code to a main status: 20000 for success, 20100 for init failure,
	 * partial payment or other errors, 20101 for cancel, 20102 for timeout and 20103 for parameter
	 * errors, with the vivo code kept as the sub status.
	 */
	private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
		@Override
		public void onVivoPayResult(int ret, OrderResultInfo orderResultInfo) {
			GodSDK.getInstance().getDebugger()
					.d("VivoOnlineIAPSdk onVivoPayResult, : " + ret + " ; " + "orderResultInfo: " + orderResultInfo.toString());
			if (ret == VivoOnlineConstants.PayStatus.RESULT_CODE_SUCCESS) {
				// The sub status is 0 here, not the vivo code, so callers can't tell success
				// variants apart.
				responsePaySucceed(0);
			} else {
				// A code outside these cases sends no callback, so the listener hears nothing for
				// it.
				switch (ret) {
					case VivoOnlineConstants.PayStatus.RESULT_CODE_INIT_FAILED:
						responsePayFailed(20100, ret, "初始化失败...");
						break;
					case VivoOnlineConstants.PayStatus.RESULT_CODE_NOT_COMPLETED:
						responsePayFailed(20100, ret, "非足额支付（充值成功，未完成支付）...");
						break;
					case VivoOnlineConstants.PayStatus.RESULT_CODE_TIMEOUT:
						responsePayFailed(20102, ret, "支付结果请求超时...");
						break;
					case VivoOnlineConstants.PayStatus.RESULT_CODE_PARAMS_ERROR:
						responsePayFailed(20103, ret, "参数错误...");
						break;
					case VivoOnlineConstants.PayStatus.RESULT_CODE_OTHER:
						responsePayFailed(20100, ret, "其他错误...");
						break;
					case VivoOnlineConstants.PayStatus.RESULT_CODE_CANCEL:
						responsePayFailed(20101, ret, "取消支付...");
						break;
				}

			}
		}
	};

	/**
	 * Keyed by transNo and filled only by the missed-order handler; nothing here removes entries,
	 * and notifyVivoServer reads it to tell missed orders from normal ones.
	 */
	public Map<String, OrderResultInfo> orderMaps = new HashMap<String, OrderResultInfo>();


	@Override
	public String getPmode() {
		GodSDK.getInstance().getDebugger().i("VivoIAPSdk getPmode");
		return VivoOnlineConstants.PMODE_THIRD;
	}

	@Override
	public String isLoginRequired() {
		GodSDK.getInstance().getDebugger().i("VivoIAPSdk isLoginRequired");
		return null;
	}

	@Override
	public void pay(final Activity activity,
					final String params, final IAPListener listener) {

		// Only a non-null listener replaces the stored one, so results go to the latest caller's.
		if (listener != null) {
			mPayListener = listener;
		}

		GodSDK.getInstance().getDebugger()
				.i("----VivoIAPSdk:args--params:" + params);
		// A missing required key (pname, udesc, pamount, pvivoSignature, pvivoOrder or userId)
		// throws here, and the listener gets a parameter error (20103).
		try {
			JSONObject jsonResult = new JSONObject(params);
			final String productName = jsonResult.getString("pname");
			String productDes = jsonResult.getString("udesc");
			String price = jsonResult.getString("pamount");
			String vivoSignature = jsonResult.getString("pvivoSignature");
			String vivoOrder = jsonResult.getString("pvivoOrder");
			String userId = jsonResult.getString("userId");

			// 0 selects payV2; 1 or 2 selects payNowV2 and passes the same value on; any other
			// value builds the order but starts no payment and sends no callback.
			int paymentType = jsonResult.optInt("paymentType", 0);
			//The param on charge.
			String balance = jsonResult.optString("blance", "");
			String notifyUrl = jsonResult.optString("notifyUrl", "");
			String expireTime = jsonResult.optString("expireTime", "");
			//The param on role_info.
			String vipLevel = jsonResult.optString("vipLevel", "");
			String level = jsonResult.optString("level", "");
			String party = jsonResult.optString("party", "");
			String roleId = jsonResult.optString("roleId", "");
			String roleName = jsonResult.optString("roleName", "");
			String serverName = jsonResult.optString("serverName", "");

			String extInfo = jsonResult.optString("extInfo", "");

			VivoPayInfo payInfo = new VivoPayInfo.Builder()
					.setAppId(VivoOnlineConstants.VIVO_APPID)
					.setCpOrderNo(vivoOrder)
					.setExtInfo(extInfo)
					.setNotifyUrl(notifyUrl)
					.setOrderAmount(price) //金额
					.setProductDesc(productDes) //商品的描述
					.setProductName(productName) // 商品的名称
					.setBalance(balance)
					.setVipLevel(vipLevel)
					.setRoleLevel(level)
					.setParty(party)
					.setRoleId(roleId)
					.setRoleName(roleName)
					.setServerName(serverName)
					.setVivoSignature(vivoSignature)
					.setExpireTime(expireTime)
					.setExtUid(userId)
					.build();

			if (paymentType == 0) {
				VivoUnionSDK.payV2(activity, payInfo, mVivoPayCallback);
			} else if (paymentType == 1 || paymentType == 2) {
				VivoUnionSDK.payNowV2(activity, payInfo, mVivoPayCallback, paymentType);
			}

		} catch (Exception e) {
			GodSDK.getInstance().getDebugger()
					.e("VivoOnlineIAPSdk pay exception: " + e.getMessage());
			responsePayFailed(20103, VivoOnlineConstants.PayStatus.RESULT_CODE_PARAMS_ERROR, "参数错误...");
		}
	}

	public void responsePaySucceed(final int code) {
		// The listener is read when the runnable runs on the main thread, so a pay call that
		// replaces it in between redirects this result to the new listener.
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (mPayListener != null) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(20000);
					status.setSubStatus(code);
					status.setMsg("ViVOnline pay success");
					mPayListener.onPaySuccess(status, getPmode());
				}
			}
		});
	}

	public void responsePayFailed(final int mainCode, final int subCode, final String msg) {
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (mPayListener != null) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(mainCode);
					status.setSubStatus(subCode);
					// The default message carries the sub code, for example "ViVOnline pay
					// failed:-1"; a non-empty msg then replaces it.
					status.setMsg("ViVOnline pay failed:" + subCode);
					if (!TextUtils.isEmpty(msg)) {
						status.setMsg(msg);
					}
					mPayListener.onPayFailed(status, getPmode());
				}
			}
		});
	}

	public void registerMissOrder(Activity activity) {
		GodSDK.getInstance().getDebugger().i("Vivo registerMissOrder called ...");
		VivoUnionSDK.registerMissOrderEventHandler(activity.getApplicationContext(), new MissOrderEventHandler() {
			@Override
			public void process(List data) {
				GodSDK.getInstance().getDebugger().i("未完成订单: " + data);
				// An empty or null list is still reported as success 30000, with no result map, so
				// the game can tell that there is nothing to deliver.
				if (data == null || data.size() == 0) {
					GodSDK.getInstance().getDebugger().i("未查询到需要补单的订单");
					if (queryMissOrderListener != null) {
						responseSpecialMethod(30000, "未查询到需要补单的订单", null, queryMissOrderListener);
					}
				} else {
					// Each order gets its own callback; a list of three orders gives three
					// onCallSuccess calls, each carrying one order's cpOrderNumber and transNo.
					for (int i = 0; i < data.size(); i++) {
						OrderResultInfo orderResultInfo = (OrderResultInfo) data.get(i);
						orderMaps.put(orderResultInfo.getTransNo(), orderResultInfo);

						//拾取关键的补单结果，道具发放信息（游戏拿到后  本地解锁对应是道具即刻吧）
						Map<String, Object> retMap = new HashMap<>();
						//cp 订单号
						retMap.put("cpOrderNumber", orderResultInfo.getCpOrderNumber());
						//交易流水号
						retMap.put("transNo", orderResultInfo.getTransNo());

						if (queryMissOrderListener != null) {
							responseSpecialMethod(30000, "查询到订单成功，游戏需要进行补单", retMap, queryMissOrderListener);
						}
					}
				}
			}
		});
	}

	/**
	 * The listener is stored before the query is sent, so the registerMissOrder handler can report
	 * to it; the activity value is read but not used.
	 */
	public void checkVivoOrder(final Map<String, Object> map, SpecialMethodListener listener) {
		final Activity activity = (Activity) map.get("activity");
		final String userId = (String) map.get("userId");
		GodSDK.getInstance().getDebugger().i("Vivo checkVivoOrder called , userId is: " + userId);
		if (listener != null) {
			queryMissOrderListener = listener;
		}
		VivoUnionSDK.queryMissOrderResult(userId);
	}

	/**
	 * The map must hold a String "transNo" and an Integer "orderState"; a missing orderState
	 * unboxes null and throws NullPointerException, and orderState is only logged.
	 */
	public void notifyVivoServer(final Map<String, Object> map, SpecialMethodListener listener) {
		final String orderNo = (String) map.get("transNo");
		final int orderState = (Integer) map.get("orderState");
		GodSDK.getInstance().getDebugger().i("Vivo notifyVivoServer called ...," + "transNo: " + orderNo + " ;" + "orderState: " + orderState);
		OrderResultInfo orderResultInfo = orderMaps.get(orderNo);

		List<String> list = new ArrayList<String>();
		list.add(orderNo);

		// A transNo found in orderMaps came from the missed-order handler and is reported with the
		// missed-order flag true; any other transNo is reported as a normal order with false. Both
		// branches answer 30000, so the listener gets onCallSuccess.
		if (orderResultInfo != null) {
			GodSDK.getInstance().getDebugger().d("补单流程消耗");
			VivoUnionSDK.reportOrderComplete(list, true);
			responseSpecialMethod(30000, "补单流程消耗:通知Vivo服务器成功", null, listener);
		} else {
			GodSDK.getInstance().getDebugger().d("正常流程消耗");
			VivoUnionSDK.reportOrderComplete(list, false);
			responseSpecialMethod(30000, "正常流程消耗:通知Vivo服务器成功", null, listener);
		}
	}

	/**
	 * Reports only transNos that the missed-order handler recorded, with the caller's flag; an
	 * unknown transNo does nothing and sends no callback.
	 */
	public void notifyVivoServer(String orderNo, Boolean missOrder) {
//		missOrder是否属于补单
		OrderResultInfo orderResultInfo = orderMaps.get(orderNo);
		if (orderResultInfo != null) {
			List<String> list = new ArrayList<String>();
			list.add(orderNo);
			VivoUnionSDK.reportOrderComplete(list, missOrder);
		}
	}

	/**
	 * Sets both main and sub status to statusTag; only 30000 goes to onCallSuccess and anything
	 * else goes to onCallFailed, though every call in this class passes 30000.
	 */
	public void responseSpecialMethod(final int statusTag, final String msg, final Map<String, Object> result, final SpecialMethodListener specialMethodListener) {
		GodSDK.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (specialMethodListener != null) {
					CallbackStatus status = CallbackStatus.obtain();
					status.setMainStatus(statusTag);
					status.setSubStatus(statusTag);
					status.setMsg(msg);
					if (result != null) {
						status.setExtras(result);
					}
					if (statusTag == 30000) {
						specialMethodListener.onCallSuccess(status, result);
					} else {
						specialMethodListener.onCallFailed(status, result);
					}

				}
			}
		});
	}
}
