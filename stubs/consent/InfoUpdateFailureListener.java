package consent;

/**
 * Stand-in for Google's User Messaging Platform (not served here): told when the consent
 * information could not be updated.
 */
public interface InfoUpdateFailureListener {
    void onConsentInfoUpdateFailure(ConsentError error);
}
