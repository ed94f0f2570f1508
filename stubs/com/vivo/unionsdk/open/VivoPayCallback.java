// Stand-in for vivo's union (sign-in and billing) SDK, which is not available here.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int ret, OrderResultInfo orderResultInfo);
}
