/*
 * Resolves host names for OkHttp through the system resolver, then puts every IPv4 address ahead
 * of all other addresses, and each group keeps the resolver's order.
 */
package va;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/** System DNS with the IPv4 addresses first (IPv6-only routes often fail on TV boxes). */
public final class AppDns implements Dns {
    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> all = Dns.SYSTEM.lookup(hostname);
        // Two passes over the same list, e.g. [v6a, v4a, v6b, v4b] becomes [v4a, v4b, v6a, v6b];
        // an UnknownHostException from the system lookup propagates unchanged.
        List<InetAddress> ordered = new ArrayList<>(all.size());
        for (InetAddress address : all) {
            if (address instanceof Inet4Address) {
                ordered.add(address);
            }
        }
        for (InetAddress address : all) {
            if (!(address instanceof Inet4Address)) {
                ordered.add(address);
            }
        }
        return ordered;
    }
}
