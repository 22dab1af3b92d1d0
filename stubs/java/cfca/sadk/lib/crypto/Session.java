/*
 * Stand-in for the CFCA crypto library's Session, which can't be had here: a plain handle that
 * JCrypto opens on an initialized device.
 */
package cfca.sadk.lib.crypto;

public class Session {

    Session() {
    }
}
