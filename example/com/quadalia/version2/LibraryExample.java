/*
 * Runs a series of calls against KeyRegistry, AudioTrackPlayer and ActivityWindowFlags under
 * Robolectric, each wrapped in show so that a throw is printed and the run goes on. Every input is
 * built on the spot: a UTF-8 string codec, a channel handler that replies with a greeting, a
 * generation config queued in a holder, an anonymous key manager whose parser is the Bytes
 * message, and an in-memory key store provider. The calls are independent except where one step
 * prepares the next, such as the key stored before the master key is asked for.
 */
package com.quadalia.version2;

import static org.robolectric.Shadows.shadowOf;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.alarm.ActivityWindowFlags;
import app.audio.AudioTrackPlayer;
import app.crypto.KeyRegistry;

import channel.MessageCodec;
import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.H_2;
import com.google.crypto.tink.shaded.protobuf.k_2;
import com.google.crypto.tink.shaded.protobuf.l_2;
import com.google.crypto.tink.shaded.protobuf.p_2;
import common.ChannelHolder;
import common.ChannelSettings;
import config.GenerationConfig;
import keymanager.InternalKeyManager;
import keystore.MemoryKeyStore;
import proto.KeyProto;
import proto.OutputPrefix;
import registry.PrimitiveConstructor;
import registry.PrimitiveRegistry;
import session.AudioSession;
import support.ChannelRegistry;
import wrapper.PrimitiveWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, not a test: uses each public call of the library pieces that the app itself
 * does not call (KeyRegistry, AeadSetup, AudioTrackPlayer, ActivityWindowFlags) once, on input it
 * makes, and prints what each returns or throws.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    @Test
    public void run() throws Exception {
        // A fresh PrimitiveRegistry, so nothing is registered before the first call.
        KeyRegistry registry = new KeyRegistry(new PrimitiveRegistry());
        PrimitiveConstructor constructor = new PrimitiveConstructor(String.class, Integer.class);
        show("registerConstructor", () -> { registry.registerConstructor(constructor); return registry.value; });
        PrimitiveWrapper wrapper = () -> Integer.class;
        show("registerWrapper", () -> { registry.registerWrapper(wrapper); return registry.context; });
        // This is a new constructor for the same String and Integer pair, so a PrimitiveKey built
        // from it equals the first one's. It is a second registration under an equal key, and show
        // prints null only when nothing is thrown.
        show("registerConstructor (clash)", () -> { registry.registerConstructor(new PrimitiveConstructor(String.class, Integer.class)); return null; });
        // A different wrapper object with the same input class, Integer, as the one registered
        // just above.
        show("registerWrapper (clash)", () -> { registry.registerWrapper(() -> Integer.class); return null; });

        KeyRegistry parameters = new KeyRegistry();
        // value has not been set on this instance yet, so show prints what buildParameters gives
        // or throws without a size.
        show("buildParameters (no size)", parameters::buildParameters);
        parameters.value = 32;
        show("buildParameters (size 32)", () -> describe(parameters.buildParameters()));
        // The cast steers overload resolution to a one-argument constructor that accepts Object,
        // rather than the PrimitiveRegistry one used above.
        KeyRegistry legacy = new KeyRegistry((Object) null);
        legacy.value = 16;
        show("buildLegacyParameters (size 16)", () -> describe(legacy.buildLegacyParameters()));

        MessageCodec text = new MessageCodec() {
            public Object decodeMessage(ByteBuffer message) {
                // Consumes the buffer's remaining bytes, so the same buffer decodes only once.
                return StandardCharsets.UTF_8.decode(message).toString();
            }

            public ByteBuffer encodeMessage(Object message) {
                // String.valueOf turns a null message into the text "null" instead of throwing.
                return StandardCharsets.UTF_8.encode(String.valueOf(message));
            }
        };
        // The handler replies with "hello, " plus the message it receives, so "panel" in gives
        // "hello, panel" if KeyRegistry decodes and encodes with text.
        KeyRegistry handler = new KeyRegistry(new ChannelSettings("greetings", text), (message, reply) -> reply.onReply("hello, " + message));
        show("onMessage", () -> {
            // A one-slot array is used because the lambda may capture only effectively final
            // locals. It stays null if no reply arrives before onMessage returns.
            String[] answer = new String[1];
            handler.onMessage(text.encodeMessage("panel"), reply -> answer[0] = (String) text.decodeMessage(reply));
            return answer[0];
        });
        ChannelHolder holder = new ChannelHolder();
        // The instance is discarded; only whatever its constructor does to holder carries on.
        new KeyRegistry(new ChannelRegistry(), holder);
        GenerationConfig config = new GenerationConfig(7);
        // Queued before onReply so the queue is not empty when that runs; printing it afterwards
        // shows what onReply left.
        holder.configurations.add(config);
        show("onReply (settings generation 7)", () -> { new KeyRegistry(holder, config, 11).onReply(null); return holder.configurations; });

        // Only String.class has a factory entry, so the two calls below differ in whether the
        // requested class is found in primitiveFactories.
        InternalKeyManager manager = new InternalKeyManager(Map.of(String.class, "factory")) {
            public B_2 getParser() {
                // An empty Bytes as the parser; its parseFrom returns a new Bytes holding whatever
                // bytes it is handed.
                return new Bytes(new byte[0]);
            }

            public String getKeyType() {
                return "example.Key";
            }

            public OutputPrefix getOutputPrefix() {
                return OutputPrefix.TINK;
            }
        };
        show("KeyRegistry(manager, Integer.class)", () -> new KeyRegistry(manager, Integer.class));
        show("serializeKey", () -> {
            KeyProto key = new KeyRegistry(manager, String.class).serializeKey(new k_2(new byte[] {1, 2, 3}));
            // Prints the key type, the byte count of the serialized value and the output prefix.
            return key.keyType + " " + key.value.toByteArray().length + " bytes " + key.outputPrefix;
        });

        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("example_key", KeyProperties.PURPOSE_ENCRYPT).build();
        Security.addProvider(new MemoryKeyStore()); // Android's key store, as a device has it installed
        show("key store (AeadSetup.LOCK)", () -> {
            // context is cast to KeyStore, so show prints a ClassCastException if it holds
            // anything else.
            KeyStore store = (KeyStore) new KeyRegistry(6, null).context;
            // Stores an AES key under example_key before the master-key call asks for that alias.
            // other_key is never stored, which is the contrast the two calls below show.
            store.setKeyEntry("example_key", new SecretKeySpec(new byte[32], "AES"), null, null);
            return store.getType() + " " + Collections.list(store.aliases());
        });
        show("master key", () -> new KeyRegistry(spec, "example_key").toString());
        KeyGenParameterSpec other = new KeyGenParameterSpec.Builder("other_key", KeyProperties.PURPOSE_ENCRYPT).build();
        show("master key (alias not stored)", () -> new KeyRegistry(other, "other_key").toString());

        AudioTrackPlayer player = new AudioTrackPlayer();
        show("setVolume(0.5)", () -> { player.setVolume(0.5f, true); return player.volume + " = " + player.volumeDb + " dB"; });
        AudioSession.current = new AudioSession();
        // Installed before stop so that any playing-state change stop reports is printed.
        AudioSession.current.listener = playing -> System.out.println("  listener: playing=" + playing);
        player.running = true;
        // An empty-bodied thread, started so that playThread refers to a real thread with no audio
        // running on it.
        player.playThread = new Thread(() -> { });
        player.playThread.start();
        // Returns playThread after stop so the output shows what stop left in the field.
        show("stop", () -> { player.stop(); return player.playThread; });

        // get() without setup(): the activity exists, but none of its lifecycle methods has run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        ActivityWindowFlags.showOverLockScreen(activity);
        ActivityWindowFlags.enableTurnScreenOn(activity);
        show("window flags", () -> "showWhenLocked=" + shadowOf(activity).getShowWhenLocked() + " turnScreenOn=" + shadowOf(activity).getTurnScreenOn());
    }

    private static String describe(Object parameters) throws Exception {
        Class<?> type = parameters.getClass();
        // Reads public fields by reflection, so any class with public keySize and variant prints
        // as Name(keySize, variant). Both parameters classes qualify; any other type makes
        // getField throw NoSuchFieldException, which show prints.
        return type.getName() + "(" + type.getField("keySize").get(parameters) + ", " + type.getField("variant").get(parameters) + ")";
    }

    /**
     * Catches Exception only, so an Error still ends the run; a null result prints as "null".
     */
    private static void show(String call, Callable<Object> body) {
        try {
            System.out.println(call + " -> " + body.call());
        } catch (Exception e) {
            System.out.println(call + " threw " + e);
        }
    }

    // A message that is its bytes.
    private static final class Bytes extends B_2 {
        private final byte[] bytes;

        Bytes(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Returns the byte count whatever the argument is.
         */
        public int c(Object schema) {
            return bytes.length;
        }

        public void g(p_2 output) throws IOException {
            // Writes the held bytes unchanged; for the empty parser that is nothing.
            output.write(bytes);
        }

        public B_2 parseFrom(l_2 serialized) throws H_2 {
            // Copies the serialized bytes into a new Bytes, so parsing what g wrote gives back the
            // same bytes.
            return new Bytes(serialized.toByteArray());
        }
    }
}
