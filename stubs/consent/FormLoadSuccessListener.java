package consent;

/**
 * Stand-in for Google's User Messaging Platform (not served here): told when the consent form has
 * loaded.
 */
public interface FormLoadSuccessListener {
    void onConsentFormLoadSuccess(LoadedConsentForm form);
}
