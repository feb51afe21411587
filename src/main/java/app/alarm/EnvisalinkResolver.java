package app.alarm;

import java.net.InetAddress;

/**
 * Looks up the host name "envisalink" and returns its address as text.
 */
public final class EnvisalinkResolver extends y0.g_2 implements E0.p_2 {
    @Override
    public final w0.e_2 b(Object obj, w0.e_2 continuation) {
        return new EnvisalinkResolver(continuation);
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((EnvisalinkResolver) b((N0.w_2) obj, (w0.e_2) obj2)).j(t0.g_2.a);
    }

    @Override
    public final Object j(Object obj) {
        // Failure is returned, not thrown. Callers must tell an address from the string that
        // starts with "Error:".
        String resolvedIp;
        h0.a_2.I(obj);
        try {
            InetAddress inetAddress = InetAddress.getByName("envisalink");
            String ipAddress = inetAddress.getHostAddress();
            resolvedIp = ipAddress;
            System.out.println((Object) ("Hostname: envisalink -> IP: " + ipAddress));
        } catch (Exception e) {
            System.out.println((Object) H.s_2.s("Error resolving hostname 'envisalink': ", e.getMessage()));
            resolvedIp = "Error: Unable to resolve hostname 'envisalink'";
        }
        return resolvedIp;
    }

    public EnvisalinkResolver(w0.e_2 continuation) {
        super(continuation);
    }
}
