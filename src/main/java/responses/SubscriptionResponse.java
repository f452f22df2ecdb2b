package responses;

/**
 * The server's answer to `subscription` once it has registered a purchase.
 */
public class SubscriptionResponse {
}
