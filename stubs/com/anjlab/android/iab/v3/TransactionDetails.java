// Stand-in for the anjlab in-app billing library's record of a purchase.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class TransactionDetails {
    private final Date purchaseTime;

    public TransactionDetails(Date purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public Date GetPurchaseTime() {
        return purchaseTime;
    }
}
