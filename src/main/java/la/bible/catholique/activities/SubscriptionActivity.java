/*
 * Shows the subscription offer and runs the purchase through a BillingManager that this screen
 * creates in onCreate and releases in onDestroy. Results come back through the Listener callbacks:
 * initialization sets a flag that the buy button needs, and a purchase judged valid is stored
 * encrypted in preferences and marked as purchased before the app restarts. The restart works by
 * scheduling LaunchActivity through AlarmManager and then ending the process. A second view opens
 * the store's page for managing this subscription.
 */
package la.bible.catholique.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.PurchaseInfo;

import java.util.Date;

import billing.BillingManager;
import la.bible.catholique.AppState;
import la.bible.catholique.BaseActivity;
import la.bible.catholique.LaunchActivity;
import la.bible.catholique.R;
import la.bible.catholique.premium.PremiumManager;

public class SubscriptionActivity extends BaseActivity implements BillingManager.Listener
{
    /**
     * Static, so it is shared by all instances; it is set in onCreate before either click listener
     * can read it.
     */
    private static String productSku; 
    private String accountId;
    /**
     * Stays false until onBillingInitialized, so buy presses before billing is ready do nothing.
     */
    private boolean subscribed;
    private int fontSize;
    private BillingManager billingProcessor;
    private androidx.appcompat.app.AppCompatActivity hostActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taisez_termine);
        // Resets the shared AppState counter each time this screen is created.
        AppState.counter = 0;
 
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        hostActivity = this;
        helper.setupWindow(context, getWindow());

        if (analytics != null)
        {
            analytics.logScreenView(this, "Subscription");
        }

        // Product Id                       
        productSku = context.getResources().getString(R.string.dsaulesTerrib);

        String merchantId = context.getResources().getString(R.string.odetermiAchev);

        // Is app already purchased
        boolean isPurchased = prefs.getBoolean("isPurchased", false);

        // Is app purchaseable
        boolean isPurchaseable = (prefs.getInt("canbuy", 0) != 0);

        // Account id
        accountId = helper.getUserKey(context);

        // Font size Id
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.irompraiParois)));

        // Stores removeAds as 1 as soon as the screen opens, before any purchase happens.
        prefs.edit().putInt("removeAds", 1).apply();

        // Base-64 encoded RSA public key
        billingProcessor = new BillingManager(context.getApplicationContext(), "YOUR_BASE64_LICENSE_KEY", merchantId, this);
        // Results arrive later through this activity's Listener methods rather than as return
        // values.
        billingProcessor.initialize();

        final Button button = findViewById(R.id.buy);

        // The button stays disabled when a purchase is already recorded or the "canbuy" value is
        // 0.
        if (isPurchased || !isPurchaseable)
        {
            button.setEnabled(false);
        }

        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The processor lives until onDestroy, so the purchase flow (which pauses this
                // screen) can still report its result.
                if (billingProcessor != null && helper.isReady(context))
                {
                    // All four checks must pass (processor not yet released, helper ready, billing
                    // initialized and service available, subscriptions supported), otherwise the
                    // press is silently ignored.
                    if (subscribed && BillingManager.isServiceAvailable(context.getApplicationContext()))
                    {
                        if (billingProcessor.isInitialized() && billingProcessor.isSubscriptionSupported())
                        {
                            billingProcessor.subscribe(hostActivity, productSku);
                        }
                    }
                }
            }
        });

        TextView textView = findViewById(R.id.gbenjamiYhibj);
        // Opens the store's subscription management view for this product and package, so users
        // can change or cancel the subscription.
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (helper.isReady(context))
                {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productSku + "&package=" + context.getPackageName())));
                }
            }
        });
    }

    /**
     * Shows a dialog that cannot be cancelled, whose single button restarts the app so the new
     * purchased state is loaded from the start.
     */
    private void showRestartPrompt()
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.seigne_phelet, null);
        Button restartButton = ll.findViewById(R.id.qsoleiPasteur);

        restartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialog.dismiss();
                Intent restartIntent = new Intent(SubscriptionActivity.this, LaunchActivity.class);
                // Fixed request code; with FLAG_CANCEL_CURRENT, any earlier pending intent with
                // this code and intent is replaced rather than reused.
                int pendingIntentId = 3432456;
                PendingIntent pendingIntent;

                // From Android 12 (API 31) a PendingIntent must declare its mutability, so
                // FLAG_IMMUTABLE is added only there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                {
                    pendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, pendingIntentId, restartIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                else
                {
                    pendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, pendingIntentId, restartIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                }

                AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                if (mgr != null)
                {
                    // Schedules LaunchActivity about 100 ms ahead, so it starts after the process
                    // below has exited.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                }

                // Ends the process right away; if no AlarmManager was returned, the app just
                // closes and nothing is scheduled.
                System.exit(0);
            }
        });

        dialog.setContentView(ll);
        dialog.setCancelable(false);

        // Showing a dialog on an activity that is finishing can fail, so the prompt is skipped
        // then.
        if (hostActivity != null && !hostActivity.isFinishing())
        {
            dialog.show();
        }
    }

    @Override
    public void onDestroy()
    {
        // Setting the field to null after release makes the buy handler's null check skip any
        // later presses.
        if (billingProcessor != null)
        {
            billingProcessor.release();
            billingProcessor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        String multiplier = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(multiplier));
        // Clears the "ExtraData" preference on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBillingInitialized()
    {
        // Only enables the buy button's path; nothing else here reads this flag.
        this.subscribed = true;
    }

    @Override
    public void onProductPurchased(String productId, PurchaseInfo details)
    {
        // A null or invalid purchase goes to the error branch: nothing is stored and a toast is
        // shown.
        if (details != null && billingProcessor.isValidPurchase(details))
        {
            Date purchaseDate = details.purchaseData.purchaseTime;
            long purchaseTime = purchaseDate.getTime();
            String orderId = details.purchaseData.orderId;
            // String.valueOf on the Date gives its text form, while purchaseTimeLong below is the
            // same moment in epoch milliseconds.
            String purchaseTimeMs = String.valueOf(details.purchaseData.purchaseTime);
            String orderDetails = details.responseData;
            String purchaseTimeLong = String.valueOf(purchaseTime);
            String orderPurchaseToken = details.purchaseData.purchaseToken;
            String orderPurchaseState = String.valueOf(details.purchaseData.purchaseState);
            int orderAutoRenewing = (details.purchaseData.autoRenewing ? 1 : 0);
            // Nine fields joined by "|" in the order account, product, order id, time text, time
            // milliseconds, response data, token, state, and autoRenewing as 1 or 0.
            String purchaseInfo = accountId + "|" + productId + "|" + orderId + "|" + purchaseTimeMs + "|" + purchaseTimeLong + "|" + orderDetails + "|" + orderPurchaseToken + "|" + orderPurchaseState + "|" + orderAutoRenewing;

            /* Encrypt and store the purchase details */
            SharedPreferences.Editor editor = prefs.edit();
            // The record is stored only in encrypted form; the key "isPurchased" is also what
            // onCreate reads to disable the button.
            editor.putString("purchaseInfo", helper.encrypt(purchaseInfo));

            /* Is the app purchased */
            editor.putBoolean("isPurchased", true);
            editor.apply();

            // Runs after the preference edits are applied, then the restart prompt follows so the
            // app starts again from LaunchActivity.
            PremiumManager.getInstance().update(context);

            if (analytics != null)
            {
                analytics.logEvent(context, "Subscription", "Result", "Success");
            }

            // Show restart app prompt
            showRestartPrompt();
        }
        else
        {
            if (analytics != null)
            {
                analytics.logEvent(context, "Subscription", "Result", "Error: Invalid market");
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.yfussieZqrpx), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error)
    {
        if (analytics != null)
        {
            // Logs the Throwable's string form, so a null error is logged as "Error: null"; the
            // user sees the same toast as for an invalid purchase.
            analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.yfussieZqrpx), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseHistoryRestored()
    {
    }
}
