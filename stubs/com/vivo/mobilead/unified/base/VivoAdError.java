// Stand-in for vivo's ad SDK (not available here): an ad error.
package com.vivo.mobilead.unified.base;

public class VivoAdError {
    public static final int NO_AD_ID = 402;
    public static final int NOT_READY = 403;

    private final int code;
    private final String msg;

    public VivoAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "VivoAdError{code=" + code + ", msg=" + msg + "}";
    }
}
