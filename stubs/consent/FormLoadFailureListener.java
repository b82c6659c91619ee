package consent;

/**
 * Stand-in for Google's User Messaging Platform (not served here): told when the consent form
 * could not load.
 */
public interface FormLoadFailureListener {
    void onConsentFormLoadFailure(ConsentError error);
}
