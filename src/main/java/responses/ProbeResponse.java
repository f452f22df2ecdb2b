package responses;

/**
 * The server's answer to `probe`.
 */
public class ProbeResponse {
    /** The server's clock, epoch milliseconds. */
    public double timestamp;
}
