package com.obrotro.av.app.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface IBillingAPI {
    /**
     * Binds the service.
     * @param ctx Context (likely either Activity or Service) in which
     * to bind the service.
     * @param oil Return listener to execute in response to the
     * success or failure of server bind.
     * @return True if new initialization command (though possibly
     * still asynchronous) was issued.
     */
    public boolean initializeAsync(Context ctx, OnInitializedListener oil);

    /**
     * Releases the service.
     */
    public void release();

    /**
     * Handle processing of pause event -- the hosting activity has
     * entered the <code>onPause</code> event.
     * @param act Host activity in which the event is handled.
     */
    public void handleActivityPause(Activity act);

    /**
     * Handle processing of post-resume event -- the hosting activity
     * has entered (or re-entered) the <code>onResume</code> event.
     * @param act Host activity in which the event is handled.
     */
    public void handleActivityPostResume(Activity act);

    /**
     * Streamlined purchase flow for uniquely-purchasable in-app
     * products.
     * @param act Calling activity.
     * @param productCode Product code for purchase.
     * @param requestCode Request code to associate with this purchase.
     * @param oprfl Listener probably implemented by the host activity
     * to provide data on the conclusion of the purchase transaction.
     * @return True if the purchase command could be issued.
     */
    public boolean initiateProductPurchase(Activity act, String productCode,
                                           int requestCode,
                                           OnPurchaseFinishedListener oprfl);

    /**
     * Streamlined purchase flow for subscription in-app products.
     * @param act Calling activity.
     * @param productCode Product code for purchase.
     * @param requestCode Request code to associate with this purchase.
     * @param oprfl Listener probably implemented by the host activity
     * to provide data on the conclusion of the purchase transaction.
     * @return True if the purchase command could be issued.
     */
    public boolean initiateSubscriptionPurchase(Activity act, String productCode,
                                                int requestCode,
                                                OnPurchaseFinishedListener oprfl);

    /**
     * Cancels a subscription purchase.
     * @param act Calling activity.
     * @param productCode Product code of the subscription.
     * @param productToken Purchase token of the subscription.
     * @param payload Developer payload.
     * @param requestCode Request code to associate with this cancellation.
     * @param oSCL Listener notified of the outcome.
     * @return True if the cancel command could be issued.
     */
    public boolean cancelSubscriptionPurchase(Activity act, String productCode,
            String productToken, String payload, int requestCode,
            OnCancelSubscriptionListener oSCL);

    /**
     * Query whether in-app billing service is initialized and available
     * @return True if in-app billing is ready to process requests.
     */
    public boolean isInitialized();

    /**
     * Lets the hosting activity pass on its calls to onActivityResult.
     * @param act Calling parent activity.
     * @param requestCode The requestCode value originally specified in the 
     * initiate*Purchase flow.
     * @param resultCode Activity-style result code for the transaction in question.
     * @param data Intent data from onActivityResult.
     * @return True if this was a code assigned to the billing service and the data was consumed.
     */
    public boolean handleActivityResult(Activity act, int requestCode, int resultCode, Intent data);

    /**
     * Result class used by the billing listeners.
     */
    public static abstract class Result {
        /**
         * Constructor
         * @param code Result code (may be negative or
         * application-specific).
         * @param msg Message string appropriate to <code>code</code>
         */
        public Result(int code, String msg) {
            _code = code;
            _message = msg;
        }

        /**
         * Convenience method for quick test of success/failure of the
         * underlying operation corresponding to this Result.
         * @return True if the result is deemed to be successful.
         */
        public abstract boolean isSuccess();

        /**
         * Convenience method for quick test of success/failure of the
         * underlying operation corresponding to this Result.  This is
         * the inverse of isSuccess.
         * @return False if the result is deemed to be successful.
         */
        public abstract boolean isFailure();

        /**
         * Status/result code.
         */
        protected int _code = 0;
        
        /**
         * Getter for retrieving the status/result code.
         * @return The status/result code.
         */
        public int getCode() {
            return _code;
        }
        
        /**
         * Message string associated with the result.
         */
        String _message = null;
        
        /**
         * Getter for retrieving the status/result message.
         * @return The message string associated with the result.
         */
        public String getMessage() { 
            return _message; 
        }
    }
    
    public static interface OnInitializedListener {
        public void onInitialized(Result pInitializationResult, List<String> inventoryList);
    }

    public static interface OnPurchaseFinishedListener {
        public void onPurchaseFinished(Result pPurchaseResult, String productCode, String receipt);
        public void onGooglePlaySelected(String productCode);
        public void onDismissed(int requestCode, String productCode);
    }
    
    public static interface OnCancelSubscriptionListener {
        public void onSubscriptionCancel(String subscriptionId, String subscriptionToken);
        public void onSubscriptionCancelError(String subscriptionId, String subscriptionToken, String payload);
    }
}
