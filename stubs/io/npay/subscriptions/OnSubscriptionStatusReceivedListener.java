/* Stand-in for the NPay billing SDK's subscription status listener. */
package io.npay.subscriptions;

public interface OnSubscriptionStatusReceivedListener {
    void onSubscriptionStatusReceive(boolean subscriptionStatus);
}
