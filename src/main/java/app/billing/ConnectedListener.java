package app.billing;

/**
 * Told by BillingLifecycle when the billing client has connected to the store.
 */
public interface ConnectedListener {
    void a();
}
