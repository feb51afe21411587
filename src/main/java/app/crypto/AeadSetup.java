package app.crypto;

import io.flutter.view.m_2;

public abstract class AeadSetup {
  public static final Object LOCK;

  static {
    // Builds the GCM / NoPadding key spec once at class load; the result is not kept.
    m_2.d(m_2.c().setBlockModes("GCM").setEncryptionPaddings("NoPadding")).build();
    // If the spec build throws, class initialization fails and LOCK never becomes usable.
    LOCK = new Object();
  }
}
