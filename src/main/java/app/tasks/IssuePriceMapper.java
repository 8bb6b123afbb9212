/*
 * Maps each Issues item to a SingleIssuePrice labelled "Buy" when it has a non-empty price
 * identifier and a price not marked free, and to an empty label otherwise; the Google payment flag
 * is false in both cases. The output keeps the input's order and length, and a null or empty input
 * gives an empty list.
 */
package app.tasks;

import com.evrorex.mynewstand.models.Issues;
import com.evrorex.mynewstand.models.SingleIssuePrice;

import java.util.ArrayList;

public class IssuePriceMapper {

    public IssuePriceMapper() {
    }

    public ArrayList toSingleIssuePrices(ArrayList issuesList) {
        ArrayList singleIssuePriceList = new ArrayList();
        if (issuesList != null && issuesList.size() > 0) {
            for (Issues issue : (ArrayList<Issues>) issuesList) {
                SingleIssuePrice singleIssuePrice = new SingleIssuePrice();
                // The free test matches "FREE", "Free" or "free" anywhere in the price but no
                // other casing; for example "Free issue" yields "" while "fREE" yields "Buy".
                if (issue.getEditionPriceIdentifier() != null && !issue.getEditionPriceIdentifier().isEmpty() && !issue.getEditionPrice().contains("FREE") && !issue.getEditionPrice().contains("Free") && !issue.getEditionPrice().contains("free")) {
                    singleIssuePrice.setPrice("Buy");
                    singleIssuePrice.setPaymentThroughGoogle(false);
                } else {
                    singleIssuePrice.setPrice("");
                    singleIssuePrice.setPaymentThroughGoogle(false);
                }
                singleIssuePriceList.add(singleIssuePrice);
            }
        }
        return singleIssuePriceList;
    }
}
