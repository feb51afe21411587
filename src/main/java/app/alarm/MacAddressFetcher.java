package app.alarm;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches page /3 from the host over HTTP and pulls out a 12-digit hex MAC.
 */
public final class MacAddressFetcher extends y0.g_2 implements E0.p_2 {
    public final String $host;
    public final String $auth;

    public MacAddressFetcher(String host, String auth, w0.e_2 continuation) {
        super(continuation);
        this.$host = host;
        this.$auth = auth;
    }

    @Override
    public final w0.e_2 b(Object obj, w0.e_2 continuation) {
        return new MacAddressFetcher(this.$host, this.$auth, continuation);
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((MacAddressFetcher) b((N0.w_2) obj, (w0.e_2) obj2)).j(t0.g_2.a);
    }

    /**
     * Every outcome, failures included, comes back as a string; nothing is thrown.
     */
    @Override
    public final Object j(Object obj) {
        h0.a_2.I(obj);
        try {
            String url = "http://" + this.$host + "/3";
            String credentials = a0.e_2.c(this.$auth);
            U0.y_2 client = new U0.y_2();
            U0.A_2 builder = new U0.A_2();
            builder.d(url);
            builder.b("Authorization", credentials);
            U0.B_2 request = builder.a();
            U0.D_2 response = new Y0.h_2(client, request, false).d();
            if (!response.b()) {
                return "HTTP Error: " + response.e;
            }
            U0.G_2 body = response.h;
            String html;
            if (body != null) {
                html = body.b();
            } else {
                html = null;
            }
            if (html != null && html.length() != 0) {
                // This needs "MAC:", optional whitespace, then exactly 12 hex digits. Only the
                // first match counts, so "MAC: 0011aabbccdd" gives "0011AABBCCDD".
                Matcher matcher = Pattern.compile("MAC:\\s*([0-9A-Fa-f]{12})").matcher(html);
                if (matcher.find()) {
                    String mac = matcher.group(1);
                    a0.e_2.e(mac);
                    String upperCase = mac.toUpperCase(Locale.ROOT);
                    a0.e_2.g(upperCase, "toUpperCase(...)");
                    return M0.h_2.P0(upperCase, ":", "");
                }
                return "MAC not found in HTML";
            }
            // A missing body and an empty body both give "Empty Response".
            return "Empty Response";
        } catch (Exception e) {
            return H.s_2.s("Error: ", e.getMessage());
        }
    }
}
