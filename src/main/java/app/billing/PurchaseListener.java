/*
 * Receives single purchases through R0 and raw results with lists through R1.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {
    void R0(Purchase purchases);
    void R1(BillingResult billingResult, List<Purchase> purchases);
}
