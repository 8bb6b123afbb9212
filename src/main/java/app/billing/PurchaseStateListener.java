/*
 * Takes a billing result and a boolean flag from BillingLifecycle's purchase callbacks.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface PurchaseStateListener {
    void a(BillingResult billingResult, boolean active);
}
