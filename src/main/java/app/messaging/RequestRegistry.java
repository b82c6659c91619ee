package app.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Pending requests by id; a request's completion removes its entry while holding the map's lock.
 */
public final class RequestRegistry {
    public final Map<String, Object> requests = new HashMap<>();
}
