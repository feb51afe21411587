/*
 * Resolves the host name "envisalink" to an IP address string inside a coroutine body, returning
 * either the address or an error text.
 */
package app.alarm;

import java.net.InetAddress;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class EnvisalinkResolver extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new EnvisalinkResolver(continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((EnvisalinkResolver) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        String resolvedIp;
        ResultKt.throwOnFailure(obj);
        // getByName blocks for a DNS or local-network lookup, and Android rejects network work on
        // the main thread, so this body has to run on a background dispatcher.
        try {
            InetAddress inetAddress = InetAddress.getByName("envisalink");
            String ipAddress = inetAddress.getHostAddress();
            resolvedIp = ipAddress;
            System.out.println((Object) ("Hostname: envisalink -> IP: " + ipAddress));
        } catch (Exception e) {
            System.out.println((Object) Intrinsics.stringPlus("Error resolving hostname 'envisalink': ", e.getMessage()));
            // Failures come back as an ordinary string starting with "Error:", never as an
            // exception, so callers tell the cases apart only by the text.
            resolvedIp = "Error: Unable to resolve hostname 'envisalink'";
        }
        return resolvedIp;
    }

    public EnvisalinkResolver(Continuation continuation) {
        super(2, continuation);
    }
}
