/*
 * Fetches page "/3" from a host over HTTP with Basic authorization and pulls a twelve-digit
 * hexadecimal MAC address out of the returned HTML. Every outcome, failures included, comes back
 * as a string: the MAC, "HTTP Error: <code>", "MAC not found in HTML", "Empty Response" or "Error:
 * <message>".
 */
package app.alarm;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class MacAddressFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $host;
    public final String $auth;

    public MacAddressFetcher(String host, String auth, Continuation continuation) {
        super(2, continuation);
        this.$host = host;
        this.$auth = auth;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new MacAddressFetcher(this.$host, this.$auth, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((MacAddressFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            String url = "http://" + this.$host + "/3";
            String credentials = BasicAuthKt.basicAuthHeader(this.$auth);
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.header("Authorization", credentials);
            Request request = builder.build();
            // execute blocks until the response headers arrive, so this body has to run off the
            // main thread; a new client is built for every fetch.
            Response response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                // The response is closed before returning so its connection is released; its
                // status code stays readable afterwards, giving for example "HTTP Error: 401".
                response.close();
                return "HTTP Error: " + response.code();
            }
            ResponseBody body = response.body();
            String html;
            if (body != null) {
                // string() reads the whole body and closes it, which also releases a successful
                // response.
                html = body.string();
            } else {
                html = null;
            }
            if (html != null && html.length() != 0) {
                // The pattern wants "MAC:", optional whitespace and exactly twelve hex digits;
                // find takes the first match, so "MAC: 00a1b2c3d4e5" yields "00A1B2C3D4E5".
                Matcher matcher = Pattern.compile("MAC:\\s*([0-9A-Fa-f]{12})").matcher(html);
                if (matcher.find()) {
                    String mac = matcher.group(1);
                    Intrinsics.checkNotNull(mac);
                    String upperCase = mac.toUpperCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                    return StringsKt.replace(upperCase, ":", "", false);
                }
                return "MAC not found in HTML";
            }
            return "Empty Response";
        } catch (Exception e) {
            // Intrinsics.stringPlus prints a null message as "null", giving "Error: null".
            return Intrinsics.stringPlus("Error: ", e.getMessage());
        }
    }
}
