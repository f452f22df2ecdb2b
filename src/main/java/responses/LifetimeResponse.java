package responses;

/**
 * The server's answer to `lifetime` once it has registered a purchase.
 */
public class LifetimeResponse {
}
