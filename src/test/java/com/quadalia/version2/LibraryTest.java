/*
 * Unit tests, run under Robolectric for the Android classes they touch, for KeyRegistry built
 * through several of its constructors and for AudioTrackPlayer. KeyRegistry is checked for
 * duplicate registration, parameter building, channel messages, key serialization and its
 * master-key description. AudioTrackPlayer is checked for volume conversion and for stopping its
 * play thread. Each test builds its own objects, and the two that change static state put it back
 * in finally.
 */
package com.quadalia.version2;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.security.keystore.KeyGenParameterSpec;
import app.audio.AudioTrackPlayer;
import app.crypto.KeyRegistry;
import channel.MessageCodec;
import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.H_2;
import com.google.crypto.tink.shaded.protobuf.l_2;
import com.google.crypto.tink.shaded.protobuf.p_2;
import common.ChannelSettings;
import common.KeyVariant;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.crypto.spec.SecretKeySpec;
import keymanager.InternalKeyManager;
import keystore.MemoryKeyStore;
import legacy.Variant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import proto.KeyProto;
import proto.OutputPrefix;
import registry.PrimitiveConstructor;
import registry.PrimitiveRegistry;
import session.AudioSession;
import wrapper.PrimitiveWrapper;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    // Registration: the same object again is fine; one not equal both ways under the same key throws
    @Test
    public void keyRegistryRegistration() throws Exception {
        // One source shared by every registry below; the final checks show that registering into a
        // KeyRegistry never writes into it.
        PrimitiveRegistry source = new PrimitiveRegistry();
        PrimitiveConstructor strict = new PrimitiveConstructor(String.class, Integer.class);
        // Equal to anything, while strict keeps normal equality, so the answer depends on which
        // side is asked.
        PrimitiveConstructor lenient = new PrimitiveConstructor(String.class, Integer.class) {
            public boolean equals(Object other) {
                return true;
            }
        };
        // Both orders throw. Strict then lenient fails because strict.equals(lenient) is false,
        // and lenient then strict fails even though lenient.equals(strict) is true, so equality
        // must hold both ways.
        for (PrimitiveConstructor[] pair : new PrimitiveConstructor[][] {{strict, lenient}, {lenient, strict}}) {
            KeyRegistry registry = new KeyRegistry(source);
            registry.registerConstructor(pair[0]);
            // Registering the very same object again is accepted.
            registry.registerConstructor(pair[0]);
            assertThrows(GeneralSecurityException.class, () -> registry.registerConstructor(pair[1]));
        }
        assertTrue(source.constructors.isEmpty());
        KeyRegistry registry = new KeyRegistry(source);
        PrimitiveWrapper wrapper = () -> String.class;
        registry.registerWrapper(wrapper);
        registry.registerWrapper(wrapper);
        // A second lambda with the same class is a different object and is rejected.
        assertThrows(GeneralSecurityException.class, () -> registry.registerWrapper(() -> String.class));
        assertThrows(NullPointerException.class, () -> registry.registerWrapper(null));
        assertTrue(source.wrappers.isEmpty());
    }

    // Parameters need both a key size and a variant
    @Test
    public void keyRegistryParameters() throws Exception {
        KeyRegistry current = new KeyRegistry();
        // The cast picks the constructor that takes Object, which this test uses for
        // buildLegacyParameters.
        KeyRegistry legacy = new KeyRegistry((Object) null);
        assertEquals("Key size is not set", assertThrows(GeneralSecurityException.class, current::buildParameters).getMessage());
        assertEquals("Key size is not set", assertThrows(GeneralSecurityException.class, legacy::buildLegacyParameters).getMessage());
        // With a size of 16, both builders succeed and fill in a default variant.
        current.value = legacy.value = 16;
        assertEquals(16, (int) current.buildParameters().keySize);
        assertEquals(KeyVariant.DEFAULT, current.buildParameters().variant);
        assertEquals(Variant.DEFAULT, legacy.buildLegacyParameters().variant);
        // Clearing context removes that default variant, so both builders now fail on it.
        current.context = legacy.context = null;
        assertEquals("Variant is not set", assertThrows(GeneralSecurityException.class, current::buildParameters).getMessage());
        assertEquals("Variant is not set", assertThrows(GeneralSecurityException.class, legacy::buildLegacyParameters).getMessage());
    }

    // A message is decoded for the channel and its reply encoded back; a channel that throws replies null
    @Test
    public void keyRegistryMessages() {
        ChannelSettings settings = new ChannelSettings("test", new MessageCodec() {
            public Object decodeMessage(ByteBuffer message) {
                return UTF_8.decode(message).toString();
            }

            public ByteBuffer encodeMessage(Object message) {
                return UTF_8.encode((String) message);
            }
        });
        List<Object> replies = new ArrayList<>();
        // The handler answers "re: hi", which the codec encodes and the reply callback decodes
        // back.
        new KeyRegistry(settings, (message, reply) -> reply.onReply("re: " + message))
                .onMessage(UTF_8.encode("hi"), reply -> replies.add(UTF_8.decode(reply).toString()));
        // The exception does not reach this test; replies::add receives null as the list's second
        // entry.
        new KeyRegistry(settings, (message, reply) -> {
            throw new IllegalStateException();
        }).onMessage(UTF_8.encode("hi"), replies::add);
        assertEquals(Arrays.asList("re: hi", null), replies);
    }

    // A key manager whose keys claim extra bytes beyond what they write
    private static KeyRegistry manager(int extra) {
        // parseFrom keeps the key bytes, c reports their length plus extra, and g writes them all,
        // so extra is how far the claimed size differs from what is written; empty input fails to
        // parse.
        B_2 parser = new B_2() {
            byte[] bytes;

            public int c(Object schema) {
                return bytes.length + extra;
            }

            public void g(p_2 output) throws IOException {
                output.write(bytes);
            }

            public B_2 parseFrom(l_2 data) throws H_2 {
                bytes = data.toByteArray();
                if (bytes.length == 0) {
                    throw new H_2("empty");
                }
                return this;
            }
        };
        // With the key type and output prefix fixed, serializeKey's result depends only on the
        // parser.
        return new KeyRegistry(new InternalKeyManager(Map.of()) {
            public B_2 getParser() {
                return parser;
            }

            public String getKeyType() {
                return "type.example/Key";
            }

            public OutputPrefix getOutputPrefix() {
                return OutputPrefix.RAW;
            }
        }, Void.class);
    }

    // serializeKey: a KeyProto when the key writes its full size; short writes, overflows and bad protos throw
    @Test
    public void keyRegistrySerializeKey() throws Exception {
        l_2 key = new l_2(new byte[] {1, 2, 3});
        // Three bytes claimed and three written, so the KeyProto carries them with the manager's
        // type and prefix.
        KeyProto proto = manager(0).serializeKey(key);
        assertEquals("type.example/Key", proto.keyType);
        assertArrayEquals(new byte[] {1, 2, 3}, proto.value.toByteArray());
        assertEquals(OutputPrefix.RAW, proto.outputPrefix);
        // extra 1 claims 4 bytes but writes 3, leaving the output short.
        assertEquals("Did not write as much data as expected.", assertThrows(IllegalStateException.class, () -> manager(1).serializeKey(key)).getMessage());
        // extra -1 claims 2 bytes, so writing 3 overflows, and the IOException arrives wrapped in
        // a RuntimeException.
        assertTrue(assertThrows(RuntimeException.class, () -> manager(-1).serializeKey(key)).getCause() instanceof IOException);
        // Empty key bytes fail parseFrom, and the H_2 comes back as the cause of a
        // GeneralSecurityException.
        GeneralSecurityException e = assertThrows(GeneralSecurityException.class, () -> manager(0).serializeKey(new l_2(new byte[0])));
        assertEquals("Unexpected proto", e.getMessage());
        assertTrue(e.getCause() instanceof H_2);
    }

    // The master key's description: key-store backed when AndroidKeyStore (the stand-in) holds its alias
    @Test
    public void keyRegistryDescription() throws Exception {
        // Added for this test only; finally removes it by the provider name AndroidKeyStore.
        Security.addProvider(new MemoryKeyStore());
        try {
            ((KeyStore) new KeyRegistry(6, null).context).setKeyEntry("alias", new SecretKeySpec(new byte[32], "AES"), null, null);
            // The entry stored just above under "alias" is what makes this key key-store backed.
            KeyRegistry key = new KeyRegistry(new KeyGenParameterSpec.Builder("alias", 1).build(), "alias");
            assertEquals("MasterKey{keyAlias=alias, isKeyStoreBacked=true}", key.toString());
            // No entry exists under "other", so this key is reported as not key-store backed.
            KeyRegistry other = new KeyRegistry(new KeyGenParameterSpec.Builder("other", 1).build(), "other");
            assertEquals("MasterKey{keyAlias=other, isKeyStoreBacked=false}", other.toString());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }

    // setVolume clamps, converts to dB and scales each channel's gain; stop joins the play thread and
    // reports not playing
    @Test
    public void audioTrackPlayer() {
        AudioTrackPlayer player = new AudioTrackPlayer();
        // Each row is input, expected volume and expected dB. 0.5 gives 20·log10(0.5) ≈ -6.0206
        // dB, and 2 is clamped to 1, giving 0 dB. -1 is clamped to 0 and floored at -120 dB, while
        // 1e-7 is kept but its -140 dB is floored to -120.
        for (float[] c : new float[][] {{0.5f, 0.5f, -6.0206f}, {2, 1, 0}, {-1, 0, -120}, {1e-7f, 1e-7f, -120}}) {
            player.setVolume(c[0], true);
            assertEquals(c[1], player.volume, 0);
            assertEquals(c[2], player.volumeDb, 1e-3);
        }
        // With the second argument false, the dB value is -120 even though the volume is 0.5.
        player.setVolume(0.5f, false);
        assertEquals(-120, player.volumeDb, 0);
        List<Float> gains = new ArrayList<>();
        // A track that records the stereo gains instead of applying them.
        player.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 1024, AudioTrack.MODE_STREAM) {
            @Override
            public int setStereoVolume(float left, float right) {
                gains.addAll(List.of(left, right));
                return SUCCESS;
            }
        };
        player.leftGain = 1;
        player.rightGain = 0.5f;
        // Each channel gets the volume times its own gain, 0.5 × 1 = 0.5 and 0.5 × 0.5 = 0.25,
        // even with the flag false.
        player.setVolume(0.5f, false);
        assertEquals(List.of(0.5f, 0.25f), gains);
        // Cleared so the stop() calls below run without a track.
        player.audioTrack = null;

        // AudioSession.current is static, so it is swapped for a session whose listener records
        // each playing report, and restored in finally.
        AudioSession saved = AudioSession.current;
        List<Boolean> playing = new ArrayList<>();
        AudioSession.current = new AudioSession();
        AudioSession.current.listener = playing::add;
        try {
            // With no play thread, stop() reports nothing.
            player.stop();
            assertTrue(playing.isEmpty());
            // A thread that stays busy for about 50 ms, so stop() has to wait for it to finish.
            long end = System.nanoTime() + 50_000_000;
            Thread thread = new Thread(() -> {
                while (System.nanoTime() < end) {
                    Thread.yield();
                }
            });
            player.playThread = thread;
            player.running = true;
            thread.start();
            player.stop();
            assertFalse(thread.isAlive() || player.running);
            assertNull(player.playThread);
            // Exactly one not-playing report, from the stop that had a thread.
            assertEquals(List.of(false), playing);
        } finally {
            AudioSession.current = saved;
        }
    }
}
