// Stand-in for vivo's ad SDK (not available here): a load answers ready later on the main looper, or
// fails for an empty ad id; showAd of a loaded ad plays it through: show, video start, completion,
// reward verified, close.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;
    private boolean loaded;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (params.getPositionId() == null || params.getPositionId().isEmpty()) {
                    listener.onAdFailed(new VivoAdError(VivoAdError.NO_AD_ID, "empty ad id"));
                } else {
                    loaded = true;
                    listener.onAdReady();
                }
            }
        });
    }

    /**
     * The activity is not used and nothing appears on screen: start and completion fire at once,
     * whereas the real SDK plays the video in that activity between them.
     */
    public void showAd(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    listener.onAdFailed(new VivoAdError(VivoAdError.NOT_READY, "ad not loaded"));
                    return;
                }
                loaded = false;
                listener.onAdShow();
                if (mediaListener != null) {
                    mediaListener.onVideoStart();
                    mediaListener.onVideoCompletion();
                }
                listener.onRewardVerify();
                listener.onAdClose();
            }
        });
    }
}
