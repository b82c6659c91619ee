package consent;

/**
 * Stand-in for Google's User Messaging Platform (not served here): the parameters of a consent
 * information update.
 */
public final class ConsentRequest {
    public final boolean tagForUnderAgeOfConsent;
    public final ConsentConfig debugSettings;

    public ConsentRequest(ConsentParams params) {
        this.tagForUnderAgeOfConsent = params.tagForUnderAgeOfConsent;
        this.debugSettings = params.debugSettings;
    }
}
