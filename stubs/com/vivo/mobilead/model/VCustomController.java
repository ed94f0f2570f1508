// Stand-in for vivo's ad SDK (not available here): what the app lets the ad SDK read.
package com.vivo.mobilead.model;

public abstract class VCustomController {
    public abstract String getImei();

    public abstract VLocation getLocation();

    public abstract boolean isCanPersonalRecommend();

    public abstract boolean isCanUseApplist();

    public abstract boolean isCanUseImsi();

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWriteExternal();
}
