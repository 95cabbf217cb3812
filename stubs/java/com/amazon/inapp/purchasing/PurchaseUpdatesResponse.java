/* Stand-in for Amazon IAP's purchase updates answer (see PurchasingManager): one page of a user's history. */
package com.amazon.inapp.purchasing;

import java.util.Set;

public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final String userId;
    private final PurchaseUpdatesRequestStatus status;
    private final Set<Receipt> receipts;
    private final Set<String> revokedSkus;
    private final Offset offset;
    private final boolean more;

    PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus status,
            Set<Receipt> receipts, Set<String> revokedSkus, Offset offset, boolean more) {
        this.requestId = requestId;
        this.userId = userId;
        this.status = status;
        this.receipts = receipts;
        this.revokedSkus = revokedSkus;
        this.offset = offset;
        this.more = more;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserId() {
        return userId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return status;
    }

    public Set<Receipt> getReceipts() {
        return receipts;
    }

    public Set<String> getRevokedSkus() {
        return revokedSkus;
    }

    public Offset getOffset() {
        return offset;
    }

    public boolean isMore() {
        return more;
    }

    @Override
    public String toString() {
        return "PurchaseUpdatesResponse(" + requestId + ", " + userId + ", " + status + ", offset " + offset + ")";
    }
}
