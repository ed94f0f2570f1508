// Stand-in for vivo's union (sign-in and billing) SDK, which is not available here.
package com.vivo.unionsdk.open;

/**
 * A vivo order: vivo's transaction number (null while unpaid) and the game's order number.
 */
public class OrderResultInfo {
    private final String transNo;
    private final String cpOrderNumber;

    public OrderResultInfo(String transNo, String cpOrderNumber) {
        this.transNo = transNo;
        this.cpOrderNumber = cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    @Override
    public String toString() {
        return "OrderResultInfo{transNo=" + transNo + ", cpOrderNumber=" + cpOrderNumber + "}";
    }
}
