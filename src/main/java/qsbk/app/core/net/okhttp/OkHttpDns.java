package qsbk.app.core.net.okhttp;

import android.net.Uri;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Dns;

/**
 * Resolves through the system. The addresses of white-listed hosts (the app's own domains) are
 * kept, so a later failed lookup of such a host still finds them.
 */
public class OkHttpDns implements Dns {
    private static final Map<String, List<InetAddress>> WHITE = new ConcurrentHashMap<>();

    public static void addDomainWhite(String domain) {
        String host = domain == null ? null : Uri.parse(domain.contains("://") ? domain : "http://" + domain).getHost();
        if (host != null && !WHITE.containsKey(host)) WHITE.put(host, java.util.Collections.emptyList());
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> known = WHITE.get(hostname);
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            if (known != null) WHITE.put(hostname, addresses);
            return addresses;
        } catch (UnknownHostException e) {
            if (known == null || known.isEmpty()) throw e;
            return known;
        }
    }
}
