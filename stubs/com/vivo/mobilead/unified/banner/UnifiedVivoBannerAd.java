// Stand-in for vivo's ad SDK (not available here): a load answers later on the main looper with a
// solid blue placeholder strip 50 dp high, or fails for an empty ad id; destroy stops further callbacks.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoBannerAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoBannerAdListener listener;
    private boolean destroyed;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (params.getPositionId() == null || params.getPositionId().isEmpty()) {
                    listener.onAdFailed(new VivoAdError(VivoAdError.NO_AD_ID, "empty ad id"));
                    return;
                }
                final int stripHeight = (int) (50 * activity.getResources().getDisplayMetrics().density);
                // A banner strip: the width it is given, and a banner's own height of 50 dp.
                View view = new View(activity) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                                resolveSize(stripHeight, heightMeasureSpec));
                    }
                };
                view.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
                listener.onAdReady(view);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onAdShow();
                        }
                    }
                });
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
