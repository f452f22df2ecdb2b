package responses;

/**
 * The server's answer to `users`: the user and the state of premium and sync.
 */
public class UserResponse {
    public String userUuid;
    public String email;
    public boolean premium;
    /** Epoch milliseconds; 0 when the user has no premium. */
    public long premiumExpiry;
    public boolean syncRequired;
}
