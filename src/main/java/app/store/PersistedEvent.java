/*
 * Immutable record of a stored event's row id, its transport context and its encoded payload, with
 * value equality over all three.
 */
package app.store;

import transport.EncodedEvent;
import transport.TransportContext;
import transport.TransportContextImpl;

public final class PersistedEvent {
    public final EncodedEvent event;
    public final long id;
    public final TransportContext transportContext;

    public PersistedEvent(long j, TransportContextImpl transportContextImpl, EncodedEvent encodedEvent) {
        this.id = j;
        this.transportContext = transportContextImpl;
        this.event = encodedEvent;
    }

    /**
     * All three fields must be non-null here and in hashCode, since both call methods on the
     * context and the event.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PersistedEvent)) {
            return false;
        }
        PersistedEvent persistedEvent = (PersistedEvent) obj;
        return this.id == persistedEvent.id && this.transportContext.equals(persistedEvent.transportContext) && this.event.equals(persistedEvent.event);
    }

    public final int hashCode() {
        long j = this.id;
        // Mixes the folded id, then the context hash, each step XORed and multiplied by 1000003,
        // then XORs in the event hash last.
        return this.event.hashCode() ^ ((((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("PersistedEvent{id=");
        sb.append(this.id);
        sb.append(", transportContext=");
        sb.append(this.transportContext);
        sb.append(", event=");
        sb.append(this.event);
        sb.append("}");
        return sb.toString();
    }
}
