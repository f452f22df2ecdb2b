package responses;

/**
 * The server's answer to `invite`: a share token for the user.
 */
public class InviteResponse {
    public String token;
}
