package consent;

/**
 * Stand-in for Google's User Messaging Platform (not served here): the parameters a consent
 * request is made from.
 */
public final class ConsentParams {
    public boolean tagForUnderAgeOfConsent;
    public ConsentConfig debugSettings;
}
