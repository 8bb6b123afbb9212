package operatorbilling;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the mobile operator's billing service (Gold charged to the phone bill), whose
 * client the registry doesn't serve and whose service can't be reached from here. It charges no
 * one: a request is answered billed only for a product a test's own call has recorded as paid,
 * and each recorded payment answers one request (and is reported to the content server).
 */
public final class OperatorBilling {

    private static final Set<String> recordedPayments = ConcurrentHashMap.newKeySet();

    private OperatorBilling() {
    }

    /** Records a payment for product (a test's call). */
    public static void recordPayment(String product) {
        recordedPayments.add(product);
    }

    /**
     * Asks the operator to bill product to the user; true when it was billed. As the operator
     * does, a billed payment is reported to the content server, which records it for the user.
     */
    public static boolean pay(String product, String userId) {
        if (!recordedPayments.remove(product)) {
            return false;
        }
        try {
            HttpURLConnection report = (HttpURLConnection) new URL("https://services.magazines.example"
                    + "/services/mobile/v4/nl/insert_android_ggle_iap_gold_new.php").openConnection();
            report.setDoOutput(true);
            report.getOutputStream().write(("user_id=" + URLEncoder.encode(userId, "UTF-8") + "&identifier=" + product
                    + "&payment_reciept=operator-" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            report.getResponseCode();
        } catch (IOException e) {
            // Billed all the same; the content server has no record of it.
        }
        return true;
    }
}
