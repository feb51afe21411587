package app.alarm;

import app.bridge.function.TwoArgSuspendFunction;

/**
 * Suspend lambda that fetches the URL over HTTP and returns the response
 * body, or an error text on failure.
 */
public final class HttpFetchContinuation extends y0.g_2 implements TwoArgSuspendFunction {
    public final String url;

    public HttpFetchContinuation(String url, w0.e_2 completion) {
        super(completion);
        this.url = url;
    }

    /**
     * Makes a fresh instance per call, carrying over only url, so runs never share state.
     */
    @Override
    public final w0.e_2 b(Object scope, w0.e_2 completion) {
        return new HttpFetchContinuation(url, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((HttpFetchContinuation) b((N0.w_2) scope, (w0.e_2) completion))
                .j(t0.g_2.a);
    }

    @Override
    public final Object j(Object $result) {
        String result;

        h0.a_2.I($result);

        // Every failure becomes a returned string starting with "Error: ", though a successful
        // body could begin the same way.
        try {
            U0.y_2 client = new U0.y_2();

            U0.A_2 builder = new U0.A_2();
            builder.d(url);
            U0.B_2 request = builder.a();

            U0.D_2 response = new Y0.h_2(client, request, false).d();

            if (response.b()) {
                U0.G_2 body = response.h;
                result = (body != null) ? body.b() : "Error: Empty response body";
            } else {
                result = "Error: HTTP " + response.e + " - " + response.d;
            }
        } catch (Exception e) {
            // Any exception is caught here, so this method returns rather than throws.
            result = H.s_2.s("Error: ", e.getMessage());
        }

        return result;
    }
}
