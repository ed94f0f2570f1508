// Stand-in for vivo's union (sign-in and billing) SDK, which is not available here.
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List data);
}
