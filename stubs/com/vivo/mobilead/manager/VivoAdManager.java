// Stand-in for vivo's ad SDK (not available here): init answers success later on the main looper,
// or failure for an empty media id.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {
    private static final VivoAdManager instance = new VivoAdManager();

    public static VivoAdManager getInstance() {
        return instance;
    }

    public void init(Application application, final VAdConfig config, final VInitCallback callback) {
        System.out.println("[vivo ad] init mediaId=" + config.getMediaId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (config.getMediaId() == null || config.getMediaId().isEmpty()) {
                    callback.failed(new VivoAdError(VivoAdError.NO_AD_ID, "empty media id"));
                } else {
                    callback.suceess();
                }
            }
        });
    }
}
