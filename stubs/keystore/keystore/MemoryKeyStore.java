// Stand-in for Android's key store, the device service that the "AndroidKeyStore" JCA provider
// reaches: a provider serving a KeyStore of that type, kept in memory and shared by every
// getInstance as on a device. It holds secret keys only; it is not loaded from or stored to streams.
package keystore;

import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.SecretKey;

/**
 * Keys live only in this JVM's static map: they are shared by every test in it and lost when it
 * exits, unlike a device's key store, which keeps them across restarts.
 */
public final class MemoryKeyStore extends Provider {
    // alias -> key and the date it was stored
    static final Map<String, Map.Entry<Key, Date>> KEYS = new ConcurrentHashMap<>();

    public MemoryKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for Android's key store");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Spi.class.getName(), null, null));
    }

    public static final class Spi extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) throws IOException {
            if (stream != null) {
                throw new IOException("this key store is not loaded from a stream");
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("this key store is not stored to a stream");
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Private keys with a certificate chain are refused here; Android's key store also
            // holds those.
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("only secret keys are kept here");
            }
            KEYS.put(alias, Map.entry(key, new Date()));
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("only secret keys are kept here");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("only secret keys are kept here");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Map.Entry<Key, Date> entry = KEYS.get(alias);
            // The stored key object itself is returned, raw bytes included; Android's key store
            // gives back a key whose material it never exposes.
            return entry == null ? null : entry.getKey();
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Map.Entry<Key, Date> entry = KEYS.get(alias);
            return entry == null ? null : entry.getValue();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // Always false here; Android's key store can also hold trusted certificate entries.
            return false;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }
}
