/*
 * Builds a full-screen FrameLayout, reads the ad id from the launching intent and loads a splash
 * ad into that layout, adding the ad's view when it is ready. A failure and the end of the ad's
 * time both finish the activity through close with RESULT_OK, so the caller gets the same result
 * code whether the ad was shown or failed. The ad object lives as long as the activity and is
 * destroyed in onDestroy.
 */
package com.vivo.mobilead;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.lanveria.chinesechess.vivo.Game;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

/**
 * Shows the splash ad for the AdId that Game passes in, then finishes with a result, so that Game
 * goes on when the ad ends or fails.
 */
public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    private FrameLayout container;
    private UnifiedVivoSplashAd splashAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        String adId = getIntent().getStringExtra(Game.AdId_KEY);
        // The ruleId, pid and uid extras are only logged here; AdId is the only one passed to the
        // ad parameters.
        Log.d(TAG, "AdId=" + adId + " ruleId=" + getIntent().getStringExtra(Game.ruleId_KEY)
                + " pid=" + getIntent().getStringExtra(Game.pid_KEY) + " uid=" + getIntent().getStringExtra(Game.uid_key));
        splashAd = new UnifiedVivoSplashAd(this, new AdParams.Builder(adId).build(), new UnifiedVivoSplashAdListener() {
            @Override
            public void onAdReady(View view) {
                container.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow");
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                Log.d(TAG, "onAdFailed: " + vivoAdError);
                close();
            }

            @Override
            public void onAdTimeOver() {
                Log.d(TAG, "onAdTimeOver");
                close();
            }
        });
        splashAd.loadAd();
    }

    private void close() {
        setResult(RESULT_OK);
        finish();
        // Zero for both animation ids drops the exit transition, so the return to the caller is
        // not animated.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // splashAd is assigned in onCreate before loadAd, so it is set here unless its constructor
        // threw.
        splashAd.destroy();
    }
}
