/*
 * Pairs a backend name with an extra string; compared by identity, as it defines no equals.
 */
package app.store;

public final class TransportKey {
    public final String backendName;
    public final String extra;

    public TransportKey(String str, String str2) {
        this.backendName = str;
        this.extra = str2;
    }
}
