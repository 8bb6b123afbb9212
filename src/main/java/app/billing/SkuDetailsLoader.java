package app.billing;

import a1.k_2;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkuDetailsLoader implements k_2 {

private SkuDetailsCallback skuListener;
    public SkuDetailsLoader() { }

    @Override
    public void a(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        int responseCode = billingResult.b();
        String message = billingResult.a();
        if (responseCode ==  BillingClient.BillingResponseCode.OK) {

            Log.i("SkuDetails", "onSkuDetailsResponse: " + responseCode + " " + message);

            Map<String, ProductDetails> inApps = null;
            Map<String, ProductDetails> subs = null;
            for (ProductDetails detail : skuDetailsList) {
                if (detail.c().equals("inapp")) {
                    if (inApps == null) inApps = new HashMap<>();
                    inApps.put(detail.b(), detail);
                } else if (detail.c().equals("subs")) {
                    if (subs == null) subs = new HashMap<>();
                    subs.put(detail.b(), detail);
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
            QueryProductDetailsParams.Product query = QueryProductDetailsParams.Product.a().b(gamePlayIds.get(di))
                    .c("subs").a();
            prodList.add(query);
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.a().b(prodList).a();
        Log.i("SkuDetails", "querySkuDetailsAsync");
        bc.f(params, this);
        }
}
