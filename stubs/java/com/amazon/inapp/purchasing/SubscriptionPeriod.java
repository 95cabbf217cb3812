/* Stand-in for Amazon IAP's SubscriptionPeriod (see PurchasingManager); an open one has no end date. */
package com.amazon.inapp.purchasing;

import java.util.Date;

public class SubscriptionPeriod {
    private final Date startDate;
    private final Date endDate;

    SubscriptionPeriod(Date startDate, Date endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }
}
