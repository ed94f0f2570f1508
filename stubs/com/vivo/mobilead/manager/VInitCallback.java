// Stand-in for vivo's ad SDK (not available here): the init callback.
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
    void failed(VivoAdError vivoAdError);

    void suceess();
}
