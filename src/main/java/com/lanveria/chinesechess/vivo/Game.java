/*
 * Connects a vivo-channel game activity to its account, payment and ad SDKs and reports the
 * results to the Lua side. On creation it installs one FlavorsManager.Flavor callback object that
 * handles vivo login, real-name lookup, payment parameters, order recovery, server notification,
 * reward and banner ads, and cold-start splash ads, sending its results to Lua through
 * runOnLuaThread, dict_set_string and luaCallEvent. A listener registered with AppHotStart in
 * onCreate, and removed in onDestroy, can open a separate hot-start splash activity. Cold and hot
 * splash ads each keep a per-day play counter in their own SharedPreferences file, capped by
 * dayTimes and dayTimesHot.
 */
package com.lanveria.chinesechess.vivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lanveria.chinesechess.base.GameBase;
import com.lanveria.common.FlavorsManager;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.GodSDKAccount;
import com.lanveria.godsdk.core.GodSDKIAP;
import com.lanveria.hotStart.AppHotStart;
import com.lanveria.made.AppActivity;
import com.vivo.mobilead.ADBannerViewManager;
import com.vivo.mobilead.ADRewardManager;
import com.vivo.mobilead.SplashActivity;
import com.vivo.mobilead.SplashHotStartActivity;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Game extends GameBase {
	/**
	 * Intent extra keys that carry the ad configuration to a splash activity; cold and hot splash
	 * use the same keys but fill them from different fields.
	 */
	public static final String AdId_KEY = "AdId_Key";
	public static final String ruleId_KEY = "ruleId_Key";
	public static final String pid_KEY = "pid_Key";
	public static final String uid_key = "uid_Key";
	private static final String GodSDKTag = "GodSDKTag";

	/**
	 * Called by AppHotStart when the app returns to the foreground. The hot-start splash is only
	 * considered when the resumed activity is a Game, and it is launched from mActivity rather
	 * than from the activity argument.
	 */
	AppHotStart.Listener appHotStartListener = new AppHotStart.Listener() {// 热启动时
		@Override
		public void onHotStart(Activity activity) {

			Log.d("onHotStart", "onHotStart");
			// Without this return a hot-start splash could be stacked on top of a splash ad that
			// is already showing.
			if(activity instanceof SplashActivity)// 开屏广告走自己的展示，不需要跳转
				return;
			if (activity instanceof Game)// 非游戏界面不需要展示
				startHotSplashActivity(mActivity);

		}
	};

	/**
	 * Registers a single anonymous Flavor. Every callback in it reaches Lua through mActivity and
	 * this activity's ad fields, so it must be in place before the base class starts using
	 * FlavorsManager.
	 */
	private void initFlavor() {
		FlavorsManager.getInstance()
				.setFlavorInterface(new FlavorsManager.Flavor() {
					/**
					 * Vivo sdk 登陆成功返回数据处理
					 * 
					 * @param data
					 * @param channelAlias
					 */
					@Override
					public void vivoLoginSuccess(final CallbackStatus data,
							String channelAlias) {
						// Other channel aliases are ignored. If the extras are missing or hold a
						// non-String value, the exception is caught and only printed, so Lua
						// receives no user info.
						if ("vivo_online".equals(channelAlias)) {
							try {
								Map<String, Object> extras = data.getExtras();
								String userName = (String) extras
										.get("userName");
								String openId = (String) extras.get("openId");
								String token = (String) extras
										.get("accessToken");

								// The token reaches Lua as "authToken" although the SDK supplies
								// it as "accessToken". A null value leaves its key out, because
								// JSONObject.put with null removes the mapping.
								final JSONObject jsonObject = new JSONObject();
								jsonObject.put("openId", openId);
								jsonObject.put("authToken", token);

								jsonObject.put("userName", userName);
								// 将id和签名返回给游戏h5
								mActivity.runOnLuaThread(new Runnable() {
									@Override
									public void run() {
										// The same JSON is stored in the "VIVOUser" dictionary and
										// sent as the "VIVOuserInfo" event, so Lua can either read
										// it later or react at once.
										AppActivity
												.dict_set_string("VIVOUser",
														"msg",
														jsonObject.toString());

										HandMachine
												.getHandMachine()
												.luaCallEvent("VIVOuserInfo",
														jsonObject.toString());
									}
								});

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void setHotSplashSpace(long space) {
						// The spacing value is passed to AppHotStart unchanged; this code does not
						// check its unit or range.
						AppHotStart.get(mActivity).setSpace(space);

					}

					/**
					 * 接收h5需要显示激励视频广告的事件
					 * 
					 * @param msg
					 */
					@Override
					public void showRewardAd(Message msg) {
						// The "data" string from the message bundle goes to the ad manager
						// unparsed.
						String data = msg.getData().getString("data");
						ADRewardManager.getADInstance().loadAd(data);
					}

					/**
					 * 初始化广告SDK,在有需要显示广告的地方都必须初始化sdk
					 */
					@Override
					public void initVivoADSDK() {
						// The custom controller returns null for IMEI and location while allowing
						// every permission flag. The init result is only logged and nothing
						// records it, so the ad calls in this class do not check whether init
						// succeeded.
						VAdConfig adConfig = new VAdConfig.Builder()
								.setMediaId("YOUR_VIVO_MEDIA_ID")
								// 此mediaID可以在申请的广告位中找到，是申请的广告位的父布局的media ID
								.setDebug(false)
								.setCustomController(new VCustomController() {
									@Override
									public String getImei() {
										return null;
									}

									@Override
									public VLocation getLocation() {
										return null;
									}

									@Override
									public boolean isCanPersonalRecommend() {
										return true;
									}

									@Override
									public boolean isCanUseApplist() {
										return true;
									}

									@Override
									public boolean isCanUseImsi() {
										return true;
									}

									@Override
									public boolean isCanUseLocation() {
										return true;
									}

									@Override
									public boolean isCanUsePhoneState() {
										return true;
									}

									@Override
									public boolean isCanUseWriteExternal() {
										return true;
									}
								}).build();
						VivoAdManager.getInstance().init(
								mActivity.getApplication(), adConfig,
								new VInitCallback() {
									@Override
									public void failed(VivoAdError vivoAdError) {
										Log.e("SDKInit", "failed: "
												+ vivoAdError.toString());
									}

									@Override
									public void suceess() {
										Log.d("SDKInit", "suceess");
									}
								});
					}

					/**
					 * 显示Banner广告
					 * 
					 * @param msg
					 */
					@Override
					public void showBannerAd(Message msg) {
						String data = msg.getData().getString("data");
						ADBannerViewManager.getADInstance().newADBannerView(
								data);
					}

					/**
					 * 是支付成功后，通知vivo服务器 跟随支付接口返回的参数
					 * 
					 * @param json
					 */
					@Override
					public void notifyVivoServer(String json) {
						try {
							// For example {"orderNumber":"A1","cpOrderNumber":"C1"} produces
							// {transNo:"A1", orderState:1}. If either key is absent, getString
							// throws, the catch prints the error and no notification is sent.
							JSONObject order = new JSONObject(json);
							String orderNumber = order
									.getString("orderNumber");
							// 缺少cpOrderNumber时不通知
							order.getString("cpOrderNumber");

							HashMap<String, Object> param = new HashMap<>();
							param.put("transNo", orderNumber);
							param.put("orderState", 1);
							Log.d("notifyVivoServer", "orderNumber = "
									+ orderNumber);
							// The listener is null, so success or failure of the notification is
							// never reported back.
							GodSDKIAP.getInstance().callSpecialMethod("889",
									"notifyVivoServer", param, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					/**
					 * 登录失败时把错误信息通知给游戏
					 * 
					 * @param status
					 * @param channelAlias
					 */
					@Override
					public void onLoginFailed(CallbackStatus status,
							String channelAlias) {
						// If a put fails, the catch only prints the error, and the partly filled
						// JSON is still sent as "LoginFail".
						final JSONObject json = new JSONObject();
						try {
							json.put("loginTag", channelAlias);
							json.put("msg", status.getMsg());
							json.put("mainStatus", status.getMainStatus());
							json.put("subStatus", status.getSubStatus());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mActivity.runOnLuaThread(new Runnable() {
							@Override
							public void run() {
								HandMachine
										.getHandMachine()
										.luaCallEvent("LoginFail",
												json.toString());
							}
						});
					}

					@Override
					public void onSplashActivityResult(int requestCode,
							int resultCode, Intent data) {
						// 101 is the request code used by startSplashActivity, so this fires
						// "CheckVersion" once the cold-start splash closes. resultCode and data
						// are ignored, so a failed or skipped ad still continues the startup flow.
						if (requestCode == 101) {
							mActivity.runOnLuaThread(new Runnable() {
								@Override
								public void run() {
									HandMachine
											.getHandMachine()
											.luaCallEvent("CheckVersion", "");
								}
							});
						}
					}

					@Override
					public void preloadRewardAd(Message msg) {

						// Preloading and showing are two separate calls: preLoadAd fetches the ad
						// for the data string, and showPreloadRewardAd later shows the prepared ad
						// view.
						String data = msg.getData().getString("data");
						ADRewardManager.getADInstance().preLoadAd(data);
					}

					@Override
					public void showPreloadRewardAd(Message msg) {
						String data = msg.getData().getString("data");
						ADRewardManager.getADInstance()
								.addPreLoadRewardAdView(data);
					}

					@Override
					public boolean isNeedJump(Activity activity) {
						// The date key has day granularity in the device's default time zone. Each
						// call that passes the enabled check uses up one play, so the method
						// should be called once per splash decision.
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						String s = df.format(new Date());
						SharedPreferences sp = activity
								.getSharedPreferences(
										"vivoSplash",
										Context.MODE_PRIVATE);
						// 上次播放的时间
						String dateStr = sp.getString("date", "");
						int count = sp.getInt("count", 0);
						boolean needJump = false;
						Log.d("isNeedJump", "dateStr:" + dateStr + " count:"
								+ count);
						Log.d("isNeedJump", "AdId: " + AdId + " isOpen:"
								+ isOpen + " dayTimes:" + dayTimes);
						// Nothing is read or written while the ad is off or AdId is empty, so the
						// counter resumes from its stored state once the ad is enabled again.
						if (isOpen != 0 && !AdId.equals("")) {
							// With dayTimes 2 on one day, the calls give count 1 (true), 2 (true),
							// then 2 (false). On a new day the else branch resets count to 1 and
							// returns true without comparing against dayTimes.
							if (s.equals(dateStr)) {

								if (count < dayTimes) {
									count++;
									needJump = true;
								}
							} else {
								count = 1;
								needJump = true;

							}
							Log.d("isNeedJump", "date:" + s + " count:"
									+ count);

							// The date and count are written even when needJump is false. commit
							// writes synchronously, so a second call made right away sees the new
							// count.
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("date", s);
							edit.putInt("count", count);
							edit.commit();

						}
						return needJump;
					}

					@Override
					public boolean isSupportedMobile() {
						return true;
					}

					@Override
					public void startScheme(String json) {
						try {
							// A missing "scheme" key makes getString throw. That error, and any
							// failure to start the ACTION_VIEW intent, is caught and only printed.
							String scheme = new JSONObject(json)
									.getString("scheme");
							if (scheme != null && !scheme.equals("")) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(scheme));
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void startSplashActivity(Activity activity) {
						// isNeedJump is evaluated first on every call, so a daily play is counted
						// even if a later condition blocks the launch.
						boolean isNeedJump = isNeedJump(activity);
						boolean isSupportedMobile = isSupportedMobile();
						if (isNeedJump && isSupportedMobile
								&& !AdId.equals("")) {
							Intent intent = new Intent(activity,
									SplashActivity.class);
							intent.putExtra(AdId_KEY, AdId);
							intent.putExtra(ruleId_KEY, ruleId);
							intent.putExtra(pid_KEY, pid);
							intent.putExtra(uid_key, uid);
							// The splash is started from this Game with request code 101 so that
							// onSplashActivityResult continues the flow.
							// overridePendingTransition(0, 0) removes the switch animation.
							startActivityForResult(intent, 101);
							activity.overridePendingTransition(0, 0);
						} else {
							// When no splash is shown, "CheckVersion" fires at once, so Lua gets
							// that event whichever branch is taken.
							mActivity.runOnLuaThread(new Runnable() {
								@Override
								public void run() {
									HandMachine
											.getHandMachine()
											.luaCallEvent("CheckVersion", "");
								}
							});
						}
					}

					@Override
					public void onGodSDKInitSuccess(CallbackStatus status) {
						// Each level is null-checked, so an init status without extras or without
						// a "channel" entry does nothing. Only "vivo_online" calls
						// setVivoPassPrivacy, and no result listener is attached.
						if (status != null) {
							Map<String, Object> extras = status.getExtras();
							if (extras != null) {
								if (extras.containsKey("channel")) {
									String channel = (String) extras
											.get("channel");
									if ("vivo_online".equals(channel)) {
										Map<String, Object> param = new HashMap<String, Object>();
										param.put("activity", mActivity);
										GodSDKAccount.getInstance()
												.callSpecialMethod(
														"vivo_online",
														"setVivoPassPrivacy",
														param, null);
									}
								}
							}
						}
					}

					/**
					 * 获取Vivo SDK的实名认证信息
					 * 
					 * @param mLanveriaActivity
					 */
					@Override
					public void vivoGetRealNameInfo(Activity mLanveriaActivity) {
						// The call is made only if the account SDK reports the method as
						// supported. Otherwise Lua gets no "VIVORealNameInfo" event, and the
						// failure callback below sends nothing either.
						if (GodSDKAccount
								.getInstance()
								.isSupportMethod("vivo_online", "getRealNameInfo")) {
							Map<String, Object> param = new HashMap<String, Object>();
							param.put("activity", mLanveriaActivity);
							GodSDKAccount.getInstance().callSpecialMethod(
									"vivo_online", "getRealNameInfo", param,
									new SpecialMethodListener() {
										@Override
										public void onCallFailed(
												CallbackStatus status,
												Map<String, Object> result) {
										}

										@Override
										public void onCallSuccess(
												CallbackStatus status,
												Map<String, Object> result) {
											// Both values are unboxed from the result map before
											// the try block, so they must be present with Boolean
											// and Integer types.
											boolean isRealName = (boolean) result
													.get("isRealName");
											int age = (int) result.get("age");

											final JSONObject jsonObject = new JSONObject();
											try {
												// Both flags are sent as 1/0 integers. For example,
												// a verified user aged 17 gives
												// {"isRealName":1,"isAdulthood":0}, and age 18 or
												// more sets isAdulthood to 1.
												if (isRealName) {
													jsonObject.put("isRealName",
															1);
												} else {
													jsonObject.put("isRealName",
															0);
												}
												if (age >= 18) {
													jsonObject.put(
															"isAdulthood", 1);
												} else {
													jsonObject.put(
															"isAdulthood", 0);
												}
												mActivity.runOnLuaThread(new Runnable() {
													@Override
													public void run() {
														AppActivity
																.dict_set_string(
																		"VIVORealNameInfo",
																		"msg",
																		jsonObject.toString());

														HandMachine
																.getHandMachine()
																.luaCallEvent(
																		"VIVORealNameInfo",
																		jsonObject
																				.toString());
													}
												});
											} catch (Exception e) {
											}
										}
									});
						}
					}

					@Override
					public Map<String, Object> vivoPay(String uid, int money,
							final JSONObject orderInfo,
							Map<String, Object> param, Activity mLanveriaActivity) {
						// All getString calls run before any put. If one key is missing, the catch
						// prints the error and the caller's map comes back unchanged, with none of
						// these entries.
						try {
							String transNo = orderInfo.getString("transNo");
							String vivoSignature = orderInfo
									.getString("vivoSignature");
							String productName = orderInfo
									.getString("productName");
							String productDes = orderInfo
									.getString("productDes");
							String amount = orderInfo.getString("price");
							String sitemid = orderInfo.getString("sitemid");
							String appid = orderInfo.getString("appId");
							String notifyUrl = orderInfo.getString("notifyUrl");
							// 从服务器拿到的参数
							param.put("pname", productName);
							param.put("udesc", productDes);
							param.put("pamount", amount);
							param.put("appid", appid);// Vivo分配的id
							param.put("pvivoSignature", vivoSignature);
							param.put("pvivoOrder", transNo);
							param.put("userId", sitemid);// vivo账号
							param.put("notifyUrl", notifyUrl);
							param.put("paymentType", 0);
							param.put("pmode", String.valueOf(money));

						} catch (Exception e) {
							e.printStackTrace();
						}
						return param;
					}

					@Override
					public void closeBannerAd() {
						// Closing the banner releases the banner manager's instance.
						ADBannerViewManager.getADInstance().releaseADInstance();
					}

					/**
					 * 查询需要补单的vivo订单，查到后把单号通知给游戏
					 */
					@Override
					public void checkVivoOrder(String json,
							final Activity mLanveriaActivity) {

						// A missing "uid" makes getString throw, and the catch prints the error
						// without querying the SDK. The activity and uid are passed to the "889"
						// IAP channel.
						try {
							JSONObject jsonObj = new JSONObject(json);
							String vivoUid = jsonObj.getString("uid");
							Map<String, Object> params = new HashMap<String, Object>();
							if (vivoUid != null) {
								Log.d("checkVivoOrder", "uid =" + vivoUid);
							}
							params.put("activity", mLanveriaActivity);
							params.put("userId", vivoUid);
							GodSDKIAP.getInstance().callSpecialMethod("889",
									"checkVivoOrder", params,
									new SpecialMethodListener() {

										@Override
										public void onCallSuccess(
												CallbackStatus status,
												Map<String, Object> params) {
											Log.d("checkVivoOrder",
													"onCallSuccess");
											try {

												Log.d("checkVivoOrder",
														"onCallSuccess status = "
																+ status);
												Map<String, Object> map = status
														.getExtras();
												if (map != null) {
													// vivo的cp单号
													String cpOrderNumber = (String) map
															.get("cpOrderNumber");
													// vivo单单号
													String orderNumber = (String) map
															.get("transNo");
													// Lua is told only when both the cp order number and
													// the vivo transNo are present. If either is
													// missing, nothing is sent and nothing is logged.
													if (cpOrderNumber != null
															&& orderNumber != null) {

														// The SDK's "transNo" is renamed "orderNumber" here,
														// the same field name that notifyVivoServer later
														// reads when the game confirms the order.
														final JSONObject jsonObject = new JSONObject();
														jsonObject.put(
																"cpOrderNumber",
																cpOrderNumber);
														jsonObject.put(
																"orderNumber",
																orderNumber);

														mActivity
																.runOnLuaThread(new Runnable() {
																	@Override
																	public void run() {
																		AppActivity
																				.dict_set_string(
																						"VivoAdditionOrder",
																						"msg",
																						jsonObject
																								.toString());
																		HandMachine
																				.getHandMachine()
																				.luaCallEvent(
																						"VivoAdditionOrder",
																						jsonObject
																								.toString());
																	}
																});
													}
												} else {// 表示没有查询到需要补单的订单号
													Log.d("checkVivoOrder",
															"表示没有查询到需要补单的订单号");
												}

											} catch (Exception e) {
												Log.d("checkVivoOrder",
														"checkVivoOrder发生异常");
												e.printStackTrace();
											}
										}

										@Override
										public void onCallFailed(
												CallbackStatus status,
												Map<String, Object> params) {
											// 回调失败只记录日志
											Log.d("checkVivoOrder",
													"onCallFailed status ="
															+ status);
										}

									});
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
				});
	}

	/**
	 * Uses the same counting rules as isNeedJump, but with the "vivoHotSplash" file and the
	 * hot-start fields. Cold and hot splash plays are therefore capped separately on the same day.
	 */
	public boolean isHotSplashJump(Activity activity) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String s = df.format(new Date());
		SharedPreferences sp = activity.getSharedPreferences("vivoHotSplash", Context.MODE_PRIVATE);
		// 上次播放的时间
		String dateStr = sp.getString("date", "");
		int count = sp.getInt("count", 0);
		boolean needJump = false;
		Log.d("isNeedJump", "dateStr:" + dateStr + " count:" + count);
		Log.d("isNeedJump", "AdIdHot: " + AdIdHot + " isOpenHot:" + isOpenHot
				+ " dayTimesHot:" + dayTimesHot);
		// When hot splash is off or AdIdHot is empty, the stored counter is left untouched and
		// false is returned.
		if (isOpenHot != 0 && !AdIdHot.equals("")) {
			if (s.equals(dateStr)) {

				if (count < dayTimesHot) {
					count++;
					needJump = true;
				}
			} else {
				count = 1;
				needJump = true;

			}
			Log.d("isNeedJump", "date:" + s + " count:" + count);

			SharedPreferences.Editor edit = sp.edit();
			edit.putString("date", s);
			edit.putInt("count", count);
			edit.commit();

		}
		return needJump;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initFlavor runs before super.onCreate, so the flavor interface is already registered
		// while the base class's onCreate executes.
		initFlavor();
		super.onCreate(savedInstanceState);
		// The listener is an inner object that holds this activity. The matching removeListener in
		// onDestroy stops AppHotStart from calling back into a destroyed activity.
		AppHotStart.get(this).addListener(appHotStartListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppHotStart.get(this).removeListener(appHotStartListener);
	}

	/**
	 * isHotSplashJump is called first and uses up a daily play. The hot-start splash opens with
	 * plain startActivity, so unlike the cold-start path it sends no result and no "CheckVersion"
	 * event afterwards.
	 */
	public void startHotSplashActivity(Activity activity) {
		boolean needJump = isHotSplashJump(activity);
		if (needJump && !AdIdHot.equals("")) {
			Intent intent = new Intent(activity, SplashHotStartActivity.class);
			intent.putExtra(AdId_KEY, AdIdHot);
			intent.putExtra(ruleId_KEY, ruleIdHot);
			intent.putExtra(pid_KEY, pidHot);
			intent.putExtra(uid_key, uidHot);
			startActivity(intent);
			activity.overridePendingTransition(0, 0);
		}
	}
}
