package consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google's User Messaging Platform (not served here): builds the debug settings of a
 * consent request (debug geography, test device ids).
 */
public final class ConsentRequestBuilder {
    public int debugGeography;
    public final List<String> testDeviceIds = new ArrayList<>();

    public ConsentRequestBuilder(Context context) {
    }

    public ConsentConfig build() {
        return new ConsentConfig(debugGeography, new ArrayList<>(testDeviceIds));
    }
}
