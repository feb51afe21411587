package app.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

public abstract class AeadSetup {
  public static final Object LOCK;

  static {
    // Builds the GCM / NoPadding key spec once at class load; the result is not kept.
    new KeyGenParameterSpec.Builder("_androidx_security_master_key_", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build();
    // If the spec build throws, class initialization fails and LOCK never becomes usable.
    LOCK = new Object();
  }
}
