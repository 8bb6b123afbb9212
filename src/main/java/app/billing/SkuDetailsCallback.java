/*
 * Receives product details split into in-app and subscription maps keyed by product id.
 */
package app.billing;

import com.android.billingclient.api.ProductDetails;

import java.util.Map;

public interface SkuDetailsCallback {

    void G1(Map<String, ProductDetails> inapps,
                                            Map<String, ProductDetails> subs);
}
