package billing;

import android.app.Activity;
import android.content.Context;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

/**
 * Play billing over BillingProcessor; the store connection opens on initialize(). Where no store
 * service resolves (as under Robolectric) the connection never initializes, isServiceAvailable is
 * false and nothing is purchased.
 */
public class BillingManager {

    /**
     * Receives the billing callbacks: onBillingInitialized, onProductPurchased, onBillingError,
     * onPurchaseHistoryRestored.
     */
    public interface Listener extends BillingProcessor.IBillingHandler {
    }

    private final BillingProcessor processor;

    public BillingManager(Context context, String licenseKey, String merchantId, Listener listener) {
        processor = BillingProcessor.newBillingProcessor(context, licenseKey, merchantId, listener);
    }

    public static boolean isServiceAvailable(Context context) {
        return BillingProcessor.isIabServiceAvailable(context);
    }

    public void initialize() {
        processor.initialize();
    }

    public void release() {
        processor.release();
    }

    public boolean isInitialized() {
        return processor.isInitialized();
    }

    /**
     * Subscriptions can be bought once the store connection is up.
     */
    public boolean isSubscriptionSupported() {
        return processor.isConnected();
    }

    public boolean subscribe(Activity activity, String productId) {
        return processor.subscribe(activity, productId);
    }

    public boolean isValidPurchase(PurchaseInfo details) {
        return processor.isValidPurchaseInfo(details);
    }
}
