/*
 * Shows vivo reward video ads on request from Lua, either from a queue of preloaded ads matched by
 * scene or by loading one on demand and showing it when ready. preLoadAd starts a load and keeps
 * the ad in preLoadMap under its scene; when the ad is ready it moves into the queue and Lua is
 * told a preload exists. addPreLoadRewardAdView shows and dequeues the first ready ad for the
 * requested scene, and falls back to loadAd when none matches. hasPreloadRewardAd checks the queue
 * for an entry matching all four ids. Each ad's listeners forward SDK and video events to Lua with
 * the ids of their own request.
 */
package com.vivo.mobilead;

import android.util.Log;

import com.lanveria.chinesechess.vivo.Game;
import com.lanveria.entity.core.HandMachine;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

public class ADRewardManager {
    private static final String TAG = "ADRewardManager";

    private static ADRewardManager instance;

    /**
     * Holds the ad most recently created by loadAd; each loadAd call replaces it.
     */
    private UnifiedVivoRewardVideoAd mVivoVideoAd;

    /**
     * Preloaded ads that are ready, in the order they became ready. An entry leaves the queue only
     * when addPreLoadRewardAdView shows it.
     */
    LinkedList<PreloadRewardData> queue = new LinkedList<>();
    /**
     * Preloads still loading, keyed by scene. A key is removed when its ad becomes ready or a
     * newer preload for the same scene starts.
     */
    HashMap<String, UnifiedVivoRewardVideoAd> preLoadMap = new HashMap<>();

    /**
     * These fields describe the ad most recently shown or loaded directly. loadAd's listeners
     * report the values that their own request set.
     */
    private String scene, AdId, pid, ruleId;

    /**
     * A null ad is not queued.
     */
    private void addQueue(UnifiedVivoRewardVideoAd rewardAd, String pid, String AdId, String scene, String ruleId) {
        if (rewardAd == null) {
            Log.d(TAG, "preLoadRewardAd == null");
            return;
        }
        Log.d(TAG, "add preLoadRewardAd AdId=" + AdId + " scene=" + scene);
        // The constructor takes scene, pid, AdId, ruleId, which is a different order from this
        // method's parameters.
        PreloadRewardData data = new PreloadRewardData(scene, pid, AdId, ruleId, rewardAd);
        queue.add(data);
    }

    public static ADRewardManager getADInstance() {
        if (instance == null) {
            instance = new ADRewardManager();
        }
        return instance;
    }

    /**
     * Only the reference is dropped. Queued and loading ads are not destroyed here, and their
     * listeners keep reporting to Lua.
     */
    public static void releaseADInstance() {
        instance = null;
    }

    /**
     * Matches on scene alone and takes the first entry in queue order. For example, with queued
     * scenes ["a", "b", "b"] and param scene "b", the second entry is shown and removed, and the
     * third stays for the next call.
     */
    public void addPreLoadRewardAdView(String param) {
        try {
            JSONObject dataJson = new JSONObject(param);
            String pScene = dataJson.optString("scene", "");
            Log.d(TAG, "queue.size() = " + queue.size());
            boolean hasPreloadAd = false;
            for (int i = 0; i < queue.size(); i++) {
                PreloadRewardData preloadRewardData = queue.get(i);
                // Null entries are skipped rather than ending the search.
                if (preloadRewardData == null) {
                    Log.d(TAG, "preloadRewardData == null");
                    continue;
                }
                if (pScene.equals(preloadRewardData.getScene())) {
                    UnifiedVivoRewardVideoAd preLoadRewardAd = preloadRewardData.getPreLoadRewardAd();
                    // The shown ad's ids are copied into the fields before showing. An entry whose
                    // ad is null still overwrites them, but the search goes on.
                    scene = preloadRewardData.getScene();
                    AdId = preloadRewardData.getAdId();
                    pid = preloadRewardData.getPid();
                    ruleId = preloadRewardData.getRuleId();
                    if (preLoadRewardAd != null) {
                        Log.d(TAG, "show preload ad scene=" + scene + " AdId=" + AdId);
                        hasPreloadAd = true;
                        preLoadRewardAd.showAd(Game.mActivity);
                        // The entry is removed by reference, and the loop breaks right after, so
                        // the index shift caused by the removal never affects the iteration.
                        queue.remove(preloadRewardData);
                        break;
                    }
                }
            }

            if (!hasPreloadAd) {
                Log.d(TAG, "hasPreloadAd = " + hasPreloadAd);
                // Without a ready ad for the scene, the same param is passed to loadAd, which
                // loads the ad and shows it once ready.
                loadAd(param);
            }

        } catch (Exception e) {
            // Invalid JSON ends the call here: nothing is shown and no event reaches Lua.
            e.printStackTrace();
        }
    }

    /**
     * An entry matches only when scene, AdId, pid and ruleId are all equal, with missing keys
     * treated as "". A hit also sends "true" to Lua as the preload status; a miss sends nothing
     * and returns false. A parse failure is ignored and returns false.
     */
    public boolean hasPreloadRewardAd(String pParam) {
        boolean hasPreloadRewardAd = false;
        try {
            JSONObject dataJson = new JSONObject(pParam);
            String pAdId = dataJson.optString("AdId", "");
            String pPid = dataJson.optString("pid", "");
            String pScene = dataJson.optString("scene", "");
            String pRuleId = dataJson.optString("ruleId", "");

            for (int i = 0; i < queue.size(); i++) {
                PreloadRewardData preloadRewardData = queue.get(i);
                if (pScene.equals(preloadRewardData.getScene())) {
                    if (pAdId.equals(preloadRewardData.AdId)) {
                        if (pPid.equals(preloadRewardData.getPid())) {
                            if (pRuleId.equals(preloadRewardData.getRuleId())) {
                                UnifiedVivoRewardVideoAd preLoadRewardAd = preloadRewardData.getPreLoadRewardAd();
                                if (preLoadRewardAd != null) {
                                    Log.d(TAG, "has preload AdId =" + pAdId
                                            + " scene=" + pScene + " pid=" + pPid
                                            + " ruleId=" + pRuleId);
                                    reportPreloadAdStatusToLua("true");
                                    hasPreloadRewardAd = true;
                                    break;
                                }
                            }
                        }
                    }

                }
            }
            if (!hasPreloadRewardAd) {
                Log.d(TAG, "no preload AdId =" + pAdId
                        + " scene=" + pScene + " pid=" + pPid
                        + " ruleId=" + pRuleId);
            }
        } catch (Exception e) {

        }

        return hasPreloadRewardAd;
    }

    /**
     * The fields are overwritten from param before the AdId check, so a request with an empty AdId
     * still replaces them, even though no ad is loaded.
     */
    public void loadAd(String param) {
        try {
            JSONObject jd = new JSONObject(param);
            AdId = jd.optString("AdId", "");
            pid = jd.optString("pid", "");
            scene = jd.optString("scene", "");
            ruleId = jd.optString("ruleId", "");
            if (AdId.equals("")) {
                return;
            }
            // The listeners keep this request's ids and ad, whatever a later load or show sets.
            final String AdId = this.AdId, pid = this.pid, scene = this.scene, ruleId = this.ruleId;
            // A one-element array lets the listener reach an ad that is created after the
            // listener. ad[0] is set in the same statement that constructs the ad, before loadAd
            // runs. If it is still null on ready, onAdFailed is reported instead.
            final UnifiedVivoRewardVideoAd[] ad = new UnifiedVivoRewardVideoAd[1];
            UnifiedVivoRewardVideoAdListener adListener = new UnifiedVivoRewardVideoAdListener() {
                @Override
                public void onAdReady() {
                    Log.d(TAG, "onAdReady");
                    reportToLua(pid, AdId, scene, ruleId, "onAdReady");
                    if (ad[0] != null) {
                        ad[0].showAd(Game.mActivity);
                    } else {
                        Log.d(TAG, "onAdFailed mVivoVideoAd == null");
                        reportToLua(pid, AdId, scene, ruleId, "onAdFailed");
                    }
                }

                @Override
                public void onAdShow() {
                    Log.d(TAG, "onAdShow");
                    reportToLua(pid, AdId, scene, ruleId, "onAdShow");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "onAdClose");
                    // Lua sees the close event as "onVideoClose", not "onAdClose".
                    reportToLua(pid, AdId, scene, ruleId, "onVideoClose");
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    Log.d(TAG, "onAdFailed: " + vivoAdError.toString());
                    reportToLua(pid, AdId, scene, ruleId, "onAdFailed");
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "onAdClick");
                    reportToLua(pid, AdId, scene, ruleId, "onAdClick");
                }

                @Override
                public void onRewardVerify() {
                    Log.d(TAG, "onRewardVerify 视频播放完成发放奖励");
                    // Reward verification reaches Lua as "onVideoCloseAfterComplete", which is the
                    // event that marks the reward as earned.
                    reportToLua(pid, AdId, scene, ruleId, "onVideoCloseAfterComplete");
                }
            };

            // Video playback events are forwarded to Lua under their own callback names.
            MediaListener mediaListener = new MediaListener() {
                @Override
                public void onVideoStart() {
                    Log.d(TAG, "onVideoStart");
                    reportToLua(pid, AdId, scene, ruleId, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    Log.d(TAG, "onVideoPause");
                    reportToLua(pid, AdId, scene, ruleId, "onVideoPause");
                }

                @Override
                public void onVideoPlay() {
                    Log.d(TAG, "onVideoPlay");
                    reportToLua(pid, AdId, scene, ruleId, "onVideoPlay");
                }

                @Override
                public void onVideoCompletion() {
                    Log.d(TAG, "onVideoCompletion");
                    reportToLua(pid, AdId, scene, ruleId, "onVideoCompletion");
                }

                @Override
                public void onVideoError(VivoAdError vivoAdError) {
                    Log.d(TAG, "onVideoError: " + vivoAdError.toString());
                    reportToLua(pid, AdId, scene, ruleId, "onVideoError");
                }

                @Override
                public void onVideoCached() {
                    Log.d(TAG, "onVideoCached");
                    reportToLua(pid, AdId, scene, ruleId, "onVideoCached");
                }
            };

            // Only the reference is cleared. The earlier ad is not destroyed here, and its
            // listeners keep reporting with their own captured ids.
            if (mVivoVideoAd != null) {
                mVivoVideoAd = null;
            }
            AdParams.Builder builder = new AdParams.Builder(AdId);
            mVivoVideoAd = ad[0] = new UnifiedVivoRewardVideoAd(Game.mActivity, builder.build(), adListener);
            mVivoVideoAd.setMediaListener(mediaListener);
            mVivoVideoAd.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once if an exactly matching ready ad is queued; that check also sends "true" to
     * Lua. Otherwise it loads without showing and leaves display to addPreLoadRewardAdView.
     */
    public void preLoadAd(String param) {

        if (hasPreloadRewardAd(param)) {
            Log.i(TAG, "hasPreloadRewardAd:true");
            return;
        }

        try {
            JSONObject jd = new JSONObject(param);
            String adId = jd.optString("AdId", "");
            String pid = jd.optString("pid", "");
            String scene = jd.optString("scene", "");
            String ruleId = jd.optString("ruleId", "");
            if (adId.equals("")) {
                return;
            }
            // A newer preload for the same scene replaces the older one in the map. Each one still
            // queues its own ad when it becomes ready.
            if (preLoadMap.containsKey(scene)) {
                preLoadMap.remove(scene);
            }

            AdParams.Builder builder = new AdParams.Builder(adId);
            // The same one-element array lets onAdReady queue the ad it belongs to; preLoadAd and
            // ad[0] refer to one object.
            final UnifiedVivoRewardVideoAd[] ad = new UnifiedVivoRewardVideoAd[1];
            final UnifiedVivoRewardVideoAd preLoadAd = ad[0] = new UnifiedVivoRewardVideoAd(Game.mActivity, builder.build(), new UnifiedVivoRewardVideoAdListener() {
                @Override
                public void onAdReady() {
                    Log.d(TAG, "onAdReady");
                    reportToLua(pid, adId, scene, ruleId, "onAdReady");
                    // On ready, the ad is queued with this request's ids, its scene is dropped
                    // from the loading map, and Lua is told a preload is available.
                    addQueue(ad[0], pid, adId, scene, ruleId);
                    preLoadMap.remove(scene);
                    reportPreloadAdStatusToLua("true");
                }

                @Override
                public void onAdShow() {
                    Log.d(TAG, "onAdShow");
                    reportToLua(pid, adId, scene, ruleId, "onAdShow");
                }

                @Override
                public void onAdClose() {
                    Log.d(TAG, "onAdClose");
                    reportToLua(pid, adId, scene, ruleId, "onVideoClose");
                }

                @Override
                public void onAdFailed(VivoAdError vivoAdError) {
                    Log.d(TAG, "onAdFailed: " + vivoAdError.toString());
                    reportToLua(pid, adId, scene, ruleId, "onAdFailed");
                }

                @Override
                public void onAdClick() {
                    Log.d(TAG, "onAdClick");
                    reportToLua(pid, adId, scene, ruleId, "onAdClick");
                }

                @Override
                public void onRewardVerify() {
                    Log.d(TAG, "onRewardVerify 视频播放完成发放奖励");
                    reportToLua(pid, adId, scene, ruleId, "onVideoCloseAfterComplete");
                }
            });
            preLoadAd.setMediaListener(new MediaListener() {
                @Override
                public void onVideoStart() {
                    Log.d(TAG, "onVideoStart");
                    reportToLua(pid, adId, scene, ruleId, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    Log.d(TAG, "onVideoPause");
                    reportToLua(pid, adId, scene, ruleId, "onVideoPause");
                }

                @Override
                public void onVideoPlay() {
                    Log.d(TAG, "onVideoPlay");
                    reportToLua(pid, adId, scene, ruleId, "onVideoPlay");
                }

                @Override
                public void onVideoCompletion() {
                    Log.d(TAG, "onVideoCompletion");
                    reportToLua(pid, adId, scene, ruleId, "onVideoCompletion");
                }

                @Override
                public void onVideoError(VivoAdError vivoAdError) {
                    Log.d(TAG, "onVideoError: " + vivoAdError.toString());
                    reportToLua(pid, adId, scene, ruleId, "onVideoError");
                }

                @Override
                public void onVideoCached() {
                    Log.d(TAG, "onVideoCached");
                    reportToLua(pid, adId, scene, ruleId, "onVideoCached");
                }
            });
            preLoadAd.loadAd();
            // The ad is recorded as loading only after loadAd has been called.
            preLoadMap.put(scene, preLoadAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One queue entry: the ids of a preload request together with its ready ad. Only the getters
     * are read in this class.
     */
    public class PreloadRewardData {
        private UnifiedVivoRewardVideoAd mPreLoadVivoVideoAd;
        private String scene;
        private String AdId;
        private String pid;
        private String ruleId;

        public PreloadRewardData(String scene, String pid, String AdId, String ruleId, UnifiedVivoRewardVideoAd rewardAd) {
            this.scene = scene;
            this.pid = pid;
            this.AdId = AdId;
            this.ruleId = ruleId;
            mPreLoadVivoVideoAd = rewardAd;
        }

        public String getAdId() {
            return AdId;
        }

        public String getPid() {
            return pid;
        }

        public UnifiedVivoRewardVideoAd getPreLoadRewardAd() {
            return mPreLoadVivoVideoAd;
        }

        public String getRuleId() {
            return ruleId;
        }

        public String getScene() {
            return scene;
        }

        public void setAdId(String AdId) {
            this.AdId = AdId;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setPreLoadRewardAd(UnifiedVivoRewardVideoAd videoAd) {
            this.mPreLoadVivoVideoAd = videoAd;
        }

        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }


    }

    /***********************回调上传到lua层**************************/
    public void reportPreloadAdStatusToLua(final String hasPreload) {
        // Sends {"hasPreload": value} as the "ADRewardPreloadStatus" event, built inside the
        // runnable passed to runOnLuaThread. The calls in this class pass only "true".
        final JSONObject json = new JSONObject();
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    json.put("hasPreload", hasPreload);
                    HandMachine.getHandMachine().luaCallEvent("ADRewardPreloadStatus", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same JSON shape as the banner report, but sent as the "ADRewardCallback" event. The object
     * is filled inside the runnable, so put and luaCallEvent failures are caught and printed
     * there.
     */
    public void reportToLua(final String pid, final String AdId, final String scene, final String ruleId, final String event) {
        final JSONObject json = new JSONObject();
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    json.put("pid", pid);
                    json.put("AdId", AdId);
                    json.put("scene", scene);
                    json.put("ruleId", ruleId);
                    json.put("event", event);
                    HandMachine.getHandMachine().luaCallEvent("ADRewardCallback", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
