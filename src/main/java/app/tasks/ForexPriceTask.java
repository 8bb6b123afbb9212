/*
 * Converts a page of issue prices into a local currency on a background thread and hands the
 * formatted list to a PriceCallback. Each constructor casts its Context or Fragment to the
 * callback, stores the exchange rate and starts the task on the thread pool at once, so
 * construction is the only start. computePrices multiplies each non-free edition price by the
 * rate, rounds to two decimals and prefixes the currency symbol. It keeps one entry per issue in
 * input order, together with the request's start and end positions and special-issue flag.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.evrorex.mynewstand.models.ForexPrice;
import com.evrorex.mynewstand.models.GetPriceFromIdentifier;
import com.evrorex.mynewstand.models.GetPriceResult;
import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.SingleIssuePrice;

import java.util.ArrayList;

public class ForexPriceTask extends AsyncTask {

    private PriceCallback listener;

    private ForexPrice forexPrice;

    public ForexPriceTask(Context context, ForexPrice forexPrice, GetPriceFromIdentifier priceFromIdentifier) {
        // The cast throws ClassCastException at construction unless the context implements
        // PriceCallback.
        listener = (PriceCallback) context;
        this.forexPrice = forexPrice;
        // Execution starts inside the constructor, after both fields are set; calling execute
        // again on this instance would throw.
        executeOnExecutor(THREAD_POOL_EXECUTOR, new GetPriceFromIdentifier[]{priceFromIdentifier});
    }

    public ForexPriceTask(Fragment fragment, ForexPrice forexPrice, GetPriceFromIdentifier priceFromIdentifier) {
        listener = (PriceCallback) fragment;
        this.forexPrice = forexPrice;
        executeOnExecutor(THREAD_POOL_EXECUTOR, new GetPriceFromIdentifier[]{priceFromIdentifier});
    }

    protected GetPriceResult computePrices(GetPriceFromIdentifier... params) {
        GetPriceResult getPriceResult;

        // A null request, an empty issue list, a missing rate object or a missing rate string all
        // end in the null return at the bottom.
        if (params[0] != null) {

            ArrayList<Issues> issues = new ArrayList<>(params[0].getIssuesArrayList());

            if (issues.size() > 0) {

                ArrayList<SingleIssuePrice> singleIssuePriceArrayList = new ArrayList<>();

                if (forexPrice != null && forexPrice.getForexPrice() != null) {

                    float forex = Float.parseFloat(forexPrice.getForexPrice());

                    for (Issues issue : issues) {
                        SingleIssuePrice singleIssuePrice = new SingleIssuePrice();

                        // A price containing "FREE", "Free" or "free" is treated as free and gets
                        // an empty price string; every other value must parse as a float.
                        if (!issue.getEditionPrice().contains("FREE") && !issue.getEditionPrice().contains("Free") && !issue.getEditionPrice().contains("free")) {
                            float price = Float.parseFloat(issue.getEditionPrice());
                            float newPrice = price * forex;

                            // Rounds to cents: price 1.234 at rate 2 gives 2.468, times 100 is
                            // 246.8, rounded 247, divided back 2.47; a whole result such as 3.0 is
                            // printed by String.valueOf as "3.0", not "3.00".
                            double forexPriceTronk = Math.round(newPrice * 100.0) / 100.0;

                            String str = String.valueOf(forexPriceTronk);

                            singleIssuePrice.setPrice(forexPrice.getCurrencySymbol() + " " + str);
                            // Both branches set payment through Google to false.
                            singleIssuePrice.setPaymentThroughGoogle(false);
                        } else {
                            singleIssuePrice.setPrice("");
                            singleIssuePrice.setPaymentThroughGoogle(false);
                        }

                        // Every issue adds exactly one entry, so the price list lines up index by
                        // index with the input issues.
                        singleIssuePriceArrayList.add(singleIssuePrice);

                    }

                    getPriceResult = new GetPriceResult();
                    getPriceResult.setStartPosition(params[0].getStartPosition());
                    getPriceResult.setEndPosition(params[0].getEndPosition());
                    getPriceResult.setSpecialIssue(params[0].isSpecialIssue());
                    getPriceResult.setPriceArrayList(singleIssuePriceArrayList);

                    return getPriceResult;
                }
            }
        }
        return null;
    }

    protected void deliverPrices(GetPriceResult result) {
        super.onPostExecute(result);
        // The listener may be null; the result passed to it may also be null.
        if (listener != null) {
            listener.onPriceComputed(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return computePrices((GetPriceFromIdentifier[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverPrices((GetPriceResult) o);
    }

    /**
     * Implemented by the Activity or Fragment passed to a constructor; onPriceComputed runs on the
     * main thread.
     */
    public interface PriceCallback {
        void onPriceComputed(GetPriceResult result);
    }
}
