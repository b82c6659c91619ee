package consent;

/**
 * Stand-in for Google's User Messaging Platform (not served here): told when the consent
 * information has been updated.
 */
public interface InfoUpdateSuccessListener {
    void onConsentInfoUpdateSuccess();
}
