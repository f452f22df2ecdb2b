/*
 * Proxy selector that routes every connection directly. select returns a one-element list holding
 * Proxy.NO_PROXY for any non-null URI and rejects null, and connection failures are ignored.
 */
package proxy;

import kotlin.collections.CollectionsKt;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {
    /**
     * Single shared instance; the private constructor stops other instances being made.
     */
    public static final NoProxySelector INSTANCE = new NoProxySelector();

    private NoProxySelector() {
    }

    @Override
    public List select(URI uri) {
        if (uri != null) {
            return CollectionsKt.listOf(Proxy.NO_PROXY);
        } else {
            throw new IllegalArgumentException("uri must not be null");
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
