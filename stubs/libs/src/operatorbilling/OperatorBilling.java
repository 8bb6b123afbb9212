package operatorbilling;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the mobile operator's billing service (Gold charged to the phone bill), whose
 * client the registry doesn't serve and whose service can't be reached from here. It charges no
 * one: a request is answered billed only for a product a test's own call has recorded as paid,
 * and each recorded payment answers one request.
 */
public final class OperatorBilling {

    private static final Set<String> recordedPayments = ConcurrentHashMap.newKeySet();

    private OperatorBilling() {
    }

    /** Records a payment for product (a test's call). */
    public static void recordPayment(String product) {
        recordedPayments.add(product);
    }

    /** Asks the operator to bill product; true when it was billed. */
    public static boolean pay(String product) {
        return recordedPayments.remove(product);
    }
}
