package consent;

/**
 * Stand-in for Google's User Messaging Platform (not served here): told when the consent form is
 * dismissed.
 */
public interface FormDismissedListener {
    void applyConsent();
}
