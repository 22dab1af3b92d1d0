/*
 * Stand-in for the CFCA crypto library's Session, which can't be had here: a plain handle that
 * names the device it was opened on.
 */
package cfca.sadk.lib.crypto;

public class Session {

    private final String deviceType;

    Session(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
