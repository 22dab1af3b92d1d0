/*
 * Stand-in for the CFCA crypto library's JCrypto, which can't be had here: a plain stand-in that
 * only hands out sessions. The signing itself is done in BouncyCastle by SignVerUtils.
 */
package cfca.sadk.lib.crypto;

import java.util.HashSet;
import java.util.Set;

public class JCrypto {

    private static final JCrypto INSTANCE = new JCrypto();

    private final Set<String> devices = new HashSet<>();

    public static JCrypto getInstance() {
        return INSTANCE;
    }

    public synchronized boolean initialize(String deviceType, Object param) {
        devices.add(deviceType);
        return true;
    }

    public synchronized Session openSession(String deviceType) {
        if (!devices.contains(deviceType)) {
            throw new IllegalStateException("device not initialized: " + deviceType);
        }
        return new Session();
    }
}
