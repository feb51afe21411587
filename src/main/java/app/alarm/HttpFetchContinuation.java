/*
 * Fetches one URL with an OkHttp GET and yields the text as the coroutine's result. call goes
 * through create and then invokeSuspend, which runs the request synchronously with no suspension
 * point. A non-2xx status, a missing body or a thrown exception each become a string starting with
 * "Error: " rather than an exception, so callers must check that prefix.
 */
package app.alarm;

import app.bridge.function.TwoArgSuspendFunction;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Suspend lambda that fetches the URL over HTTP and returns the response
 * body, or an error text on failure.
 */
public final class HttpFetchContinuation extends SuspendLambda implements TwoArgSuspendFunction {
    public final String url;

    public HttpFetchContinuation(String url, Continuation completion) {
        super(2, completion);
        this.url = url;
    }

    @Override
    public final Continuation create(Object scope, Continuation completion) {
        return new HttpFetchContinuation(url, completion);
    }

    @Override
    public final Object call(Object scope, Object completion) {
        return ((HttpFetchContinuation) create((CoroutineScope) scope, (Continuation) completion))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        String result;

        // This sits outside the try, so a failed resume value propagates instead of becoming error
        // text.
        ResultKt.throwOnFailure($result);

        try {
            // A new client is built on every run, so no connection pool is shared between fetches.
            OkHttpClient client = new OkHttpClient();

            Request.Builder builder = new Request.Builder();
            builder.url(url);
            Request request = builder.build();

            // execute blocks the calling thread until the response headers arrive or an
            // IOException is thrown.
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                result = (body != null) ? body.string() : "Error: Empty response body";
            } else {
                // For example, a 404 whose reason is Not Found yields "Error: HTTP 404 - Not
                // Found".
                result = "Error: HTTP " + response.code() + " - " + response.message();
                response.close();
            }
        } catch (Exception e) {
            // An invalid url makes builder.url throw IllegalArgumentException, which lands here
            // too; a null exception message gives "Error: null".
            result = Intrinsics.stringPlus("Error: ", e.getMessage());
        }

        return result;
    }
}
