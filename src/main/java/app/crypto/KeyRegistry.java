/*
 * Holds two untyped slots, value and context, whose meaning is chosen by kind, which each
 * constructor sets. Depending on kind, an instance describes a master key alias, a
 * size-and-variant parameter builder, a pair of primitive registration maps, a byte buffer for
 * serialization, or a message channel handler. onMessage decodes a buffer with the settings codec
 * and passes it to the channel along with a kind-12 instance that wraps the reply callback. That
 * instance's onReply encodes the result through the settings reached via its context. Methods cast
 * the slots without checking kind, so each must be called only on an instance of the matching
 * kind.
 */
package app.crypto;

import wrapper.PrimitiveWrapper;

import common.KeyParameters;
import common.KeyVariant;
import common.ChannelHolder;
import common.ChannelSettings;

import registry.PrimitiveKey;

import proto.OutputPrefix;
import proto.KeyProto;

import support.ChannelRegistry;
import support.KeyFactoryHolder;

import messaging.ReplyCallback;

import com.google.crypto.tink.shaded.protobuf.B_2;
import com.google.crypto.tink.shaded.protobuf.H_2;
import com.google.crypto.tink.shaded.protobuf.k_2;
import com.google.crypto.tink.shaded.protobuf.l_2;
import com.google.crypto.tink.shaded.protobuf.p_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

import keymanager.InternalKeyManager;

import config.GenerationConfig;

import channel.MessageCodec;
import channel.BasicChannel;
import channel.ReplyListener;
import channel.BinaryHandler;


import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Log;

// Multi-purpose holder; the role of value and context depends on kind.
public final class KeyRegistry implements ReplyListener, BinaryHandler {
  public static KeyFactoryHolder cipherHolder;
  /**
   * toString and onReply branch on this; every other method assumes its kind without checking it.
   */
  public int kind;
  public Object value;
  public Object context;

  /**
   * Starts a kind-4 builder with the size unset and the variant set to KeyVariant.DEFAULT, so
   * buildParameters throws until value holds an Integer.
   */
  public KeyRegistry() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    this(4, (Object) null);
    this.kind = 4;
  }

  /**
   * Used on a kind-3 instance whose value is the key manager. Parses the serialized bytes with the
   * manager's parser, writes them back into a kind-9 buffer sized from the parsed message, and
   * builds a KeyProto from the manager's key type, those bytes and its output prefix. The proto is
   * returned only if the check after writing passes, otherwise IllegalStateException. An
   * IOException becomes a RuntimeException, and an H_2 becomes a GeneralSecurityException.
   */
  public final KeyProto serializeKey(l_2 serialized) throws GeneralSecurityException {
    B_2 parsed;
    try {
      parsed = new serial.SerializerFactory(5, ((InternalKeyManager) this.value).getParser()).parse(serialized);
      z_2 builder = KeyProto.newBuilder();
      String keyType = ((InternalKeyManager) this.value).getKeyType();
      builder.f();
      KeyProto.setKeyType((KeyProto) builder.c, keyType);
      try {
        int size = parsed.c((Object) null);
        KeyRegistry output = new KeyRegistry(size, 0);
        parsed.g((p_2) output.value);
        if (((p_2) output.value).d - ((p_2) output.value).e == 0) {
          k_2 bytes = new k_2((byte[]) output.context);
          builder.f();
          KeyProto.setValue((KeyProto) builder.c, bytes);
          OutputPrefix prefix = ((InternalKeyManager) this.value).getOutputPrefix();
          builder.f();
          KeyProto.setOutputPrefix((KeyProto) builder.c, prefix);
          return (KeyProto) builder.c();
        }
        throw new IllegalStateException("Did not write as much data as expected.");
      } catch (IOException e) {
        throw new RuntimeException(parsed.d("ByteString"), e);
      }
    } catch (H_2 e) {
      throw new GeneralSecurityException("Unexpected proto", e);
    }
  }

  /**
   * Used on a kind-13 instance: value is the channel and context the settings. The reply callback
   * is wrapped in a kind-12 instance pointing back here, so onReply can reach the codec. A
   * RuntimeException while decoding or handling is logged under the channel name and answered with
   * a null reply.
   */
  @Override
  public final void onMessage(ByteBuffer byteBuffer, ReplyCallback replyCallback) {
    try {
      BasicChannel basicChannel = (BasicChannel) this.value;
      basicChannel.handle(((MessageCodec) ((ChannelSettings) this.context).codec).decodeMessage(byteBuffer), new KeyRegistry(this, (Object) replyCallback, 12));
    } catch (RuntimeException e) {
      Log.e("BasicMessageChannel#" + (String) ((ChannelSettings) this.context).name, "Failed to handle message", e);
      replyCallback.reply((ByteBuffer) null);
    }
  }

  /**
   * Kind 4: returns KeyParameters from the Integer size in value and the KeyVariant in context.
   * The size is checked first, so if both are missing the error names the size.
   */
  public final KeyParameters buildParameters() throws GeneralSecurityException {
    Integer num = (Integer) this.value;
    if (num == null) {
      throw new GeneralSecurityException("Key size is not set");
    } else if (((KeyVariant) this.context) != null) {
      return new KeyParameters(num, (KeyVariant) this.context);
    } else {
      throw new GeneralSecurityException("Variant is not set");
    }
  }

  /**
   * Kind 9: allocates a size-byte array kept in context and wraps it in value; serializeKey writes
   * through value and then reads the array. A negative size throws NegativeArraySizeException.
   */
  public KeyRegistry(int size) {
    this.kind = 9;
    byte[] buffer = new byte[size];
    this.context = buffer;
    this.value = new p_2(buffer, size);
  }

  /**
   * The second int is ignored; it only separates this overload from the others.
   */
  public KeyRegistry(int size, int unused) {
    this(size);
    this.kind = 9;
  }

  @Override
  public final String toString() {
    switch (this.kind) {
      case 0:
        boolean backed = false;
        StringBuilder builder = new StringBuilder("MasterKey{keyAlias=").append((String) this.value).append(", isKeyStoreBacked=");
        if (Build.VERSION.SDK_INT >= 23) {
          try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            instance.load((KeyStore.LoadStoreParameter) null);
            backed = instance.containsAlias((String) this.value);
          } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException unused) {
            // reported as not key store backed
          }
        }
        return builder.append(backed).append("}").toString();
      default:
        return super.toString();
    }
  }

  @Override
  public final void onReply(Object obj) {
    // Kind 11 removes its config generation from the holder's queue and logs when entries remain.
    // Every other kind is treated as the kind-12 reply wrapper: value is the caller's callback,
    // and context is the kind-13 handler whose settings codec encodes obj.
    switch (this.kind) {
      case 11:
        ((ConcurrentLinkedQueue) ((ChannelHolder) this.context).configurations).remove((GenerationConfig) this.value);
        if (!((ConcurrentLinkedQueue) ((ChannelHolder) this.context).configurations).isEmpty()) {
          Log.e("SettingsChannel", "The queue becomes empty after removing config generation " + String.valueOf(((GenerationConfig) this.value).generation));
          return;
        }
        return;
      default:
        ((ReplyCallback) this.value).reply(((MessageCodec) ((ChannelSettings) ((KeyRegistry) this.context).context).codec).encodeMessage(obj));
        return;
    }
  }

  /**
   * Stores all three fields as given, with no checks. onMessage uses it for kind 12, and the
   * settings/channel constructor uses it for kind 13.
   */
  public KeyRegistry(Object context, Object value, int kind) {
    this.kind = kind;
    this.context = context;
    this.value = value;
  }

  public KeyRegistry(Object spec, String keyAlias) {
    this.kind = 0;
    this.value = keyAlias;
    // Below API 23 the spec is dropped and context stays null; on newer versions a spec of another
    // type throws ClassCastException.
    this.context = Build.VERSION.SDK_INT >= 23 ? (KeyGenParameterSpec) spec : null;
  }

  public KeyRegistry(ZipFile zipFile, ZipEntry zipEntry) {
    this.kind = 2;
    this.value = zipFile;
    this.context = zipEntry;
  }

  /**
   * Kind 8 copy: new HashMaps, so later registrations do not change the source registry's maps,
   * though the entries themselves are shared.
   */
  public KeyRegistry(registry.PrimitiveRegistry primitiveRegistry) {
    this.kind = 8;
    this.value = new HashMap(primitiveRegistry.constructors);
    this.context = new HashMap(primitiveRegistry.wrappers);
  }

  public KeyRegistry(InternalKeyManager internalKeyManager, Class cls) {
    this.kind = 3;
    // Accepted only when the manager has a factory for cls or cls is Void; otherwise
    // IllegalArgumentException is thrown before value and context are set.
    if (!((Map) internalKeyManager.primitiveFactories).keySet().contains(cls) && !Void.class.equals(cls)) {
      throw new IllegalArgumentException("Given internalKeyMananger " + internalKeyManager.toString() + " does not support primitive class " + cls.getName());
    }
    this.value = internalKeyManager;
    this.context = cls;
  }

  public KeyRegistry(ChannelRegistry channelRegistry, ChannelHolder channelHolder) {
    this.kind = 14;
    this.value = channelRegistry;
    this.context = channelHolder;
    // Replaces any earlier callback on the holder with a new SerializerFactory built around this
    // instance.
    channelHolder.callback = new serial.SerializerFactory(22, this);
  }

  /**
   * Kind 8, keyed by key type plus primitive type. Registering an equal constructor again does
   * nothing. Equality is checked in both directions, so an equals that holds only one way still
   * throws. An unseen key is added.
   */
  public final void registerConstructor(registry.PrimitiveConstructor primitiveConstructor) throws GeneralSecurityException {
    PrimitiveKey primitiveKey = new PrimitiveKey(primitiveConstructor.keyType, primitiveConstructor.primitiveType);
    if (((Map) this.value).containsKey(primitiveKey)) {
      registry.PrimitiveConstructor existing = (registry.PrimitiveConstructor) ((Map) this.value).get(primitiveKey);
      if (!existing.equals(primitiveConstructor) || !primitiveConstructor.equals(existing)) {
        throw new GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: " + primitiveKey);
      }
    } else {
      ((Map) this.value).put(primitiveKey, primitiveConstructor);
    }
  }

  /**
   * Kind 8: follows the same duplicate rule as registerConstructor, keyed by the wrapper's input
   * class. A null wrapper is rejected before any lookup.
   */
  public final void registerWrapper(PrimitiveWrapper primitiveWrapper) throws GeneralSecurityException {
    if (primitiveWrapper != null) {
      Class inputClass = primitiveWrapper.getInputClass();
      if (((Map) this.context).containsKey(inputClass)) {
        PrimitiveWrapper existing = (PrimitiveWrapper) ((Map) this.context).get(inputClass);
        if (!existing.equals(primitiveWrapper) || !primitiveWrapper.equals(existing)) {
          throw new GeneralSecurityException("Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type" + inputClass);
        }
      } else {
        ((Map) this.context).put(inputClass, primitiveWrapper);
      }
    } else {
      throw new NullPointerException("wrapper must be non-null");
    }
  }

  /**
   * Kind-13 message handler for onMessage: the settings go in context and the channel in value.
   */
  public KeyRegistry(ChannelSettings settings, BasicChannel channel) {
    this(settings, channel, 13);
    this.kind = 13;
  }

  /**
   * Kind-5 legacy builder with the size unset and the variant set to legacy.Variant.DEFAULT.
   */
  public KeyRegistry(Object unused) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    this(5, (Object) null);
    this.kind = 5;
  }

  /**
   * Shared setup for kinds 4, 5, 6 and 8; any other kind gets a ReentrantLock in value and a
   * LinkedHashMap in context.
   */
  public KeyRegistry(int kind, Object unused) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
    this.kind = kind;
    switch (kind) {
      case 4:
        this.value = null;
        this.context = KeyVariant.DEFAULT;
        return;
      case 5:
        this.value = null;
        this.context = legacy.Variant.DEFAULT;
        return;
      case 6:
        this.value = null;
        this.context = null;
        Object lock = AeadSetup.LOCK;
        // Kind 6 opens AndroidKeyStore into context. Below API 23, or if getInstance or load
        // fails, the constructor throws IllegalStateException, so no instance is returned.
        if (Build.VERSION.SDK_INT >= 23) {
          try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            this.context = instance;
            instance.load((KeyStore.LoadStoreParameter) null);
            return;
          } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
          }
        } else {
          throw new IllegalStateException("need Android Keystore on Android M or newer");
        }
      case 8:
        this.value = new HashMap();
        this.context = new HashMap();
        return;
      default:
        this.value = new ReentrantLock();
        this.context = new LinkedHashMap();
        return;
    }
  }

  /**
   * Kind-5 counterpart of buildParameters, producing legacy.KeyParameters; the size is checked
   * before the variant.
   */
  public final legacy.KeyParameters buildLegacyParameters() throws GeneralSecurityException {
    Integer num = (Integer) this.value;
    if (num == null) {
      throw new GeneralSecurityException("Key size is not set");
    } else if (((legacy.Variant) this.context) != null) {
      return new legacy.KeyParameters(num, (legacy.Variant) this.context);
    } else {
      throw new GeneralSecurityException("Variant is not set");
    }
  }
}
