package consent;

import java.util.List;

/**
 * Stand-in for Google's User Messaging Platform (not served here): the debug settings of a consent
 * request.
 */
public final class ConsentConfig {
    public final int debugGeography;
    public final List<String> testDeviceIds;

    ConsentConfig(int debugGeography, List<String> testDeviceIds) {
        this.debugGeography = debugGeography;
        this.testDeviceIds = testDeviceIds;
    }
}
