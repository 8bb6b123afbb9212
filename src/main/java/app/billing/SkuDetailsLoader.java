/*
 * Queries product details for a list of ids and hands the results, grouped by product type, to a
 * callback. b stores the callback, builds one subscription-type query per id and passes itself as
 * the response listener; onProductDetailsResponse sorts the answer into two maps and calls the
 * stored callback once.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuDetailsLoader implements ProductDetailsResponseListener {

/**
 * Overwritten by each b call, so a response reaches the latest callback even if it answers an
 * earlier query.
 */
private SkuDetailsCallback skuListener;
    public SkuDetailsLoader() { }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String message = billingResult.getDebugMessage();
        // A non-OK response is dropped without calling the callback.
        if (responseCode ==  BillingClient.BillingResponseCode.OK) {

            Log.i("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + message);

            // Each map stays null until a product of its type appears, so an empty list yields
            // G1(null, null); other types are skipped and a repeated id keeps the last entry.
            Map<String, ProductDetails> inApps = null;
            Map<String, ProductDetails> subs = null;
            for (ProductDetails detail : skuDetailsList) {
                if (detail.getProductType().equals("inapp")) {
                    if (inApps == null) inApps = new HashMap<>();
                    inApps.put(detail.getProductId(), detail);
                } else if (detail.getProductType().equals("subs")) {
                    if (subs == null) subs = new HashMap<>();
                    subs.put(detail.getProductId(), detail);
                }
            }
            skuListener.G1(inApps, subs);

        }
    }

    public void b(BillingClient bc,
                                     List<String> gamePlayIds,
                                     SkuDetailsCallback listener) {
        Log.d("SkuDetails", "querySkuDetails");

        skuListener = listener;
        List<QueryProductDetailsParams.Product> prodList = new ArrayList<>();

        for (int di = 0; di < gamePlayIds.size(); di++)
        {
            QueryProductDetailsParams.Product query = QueryProductDetailsParams.Product.newBuilder().setProductId(gamePlayIds.get(di))
                    .setProductType("subs").build();
            prodList.add(query);
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(prodList).build();
        Log.i("SkuDetails", "querySkuDetailsAsync");
        bc.queryProductDetailsAsync(params, this);
        }
}
