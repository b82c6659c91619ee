package consent;

import android.app.Activity;

/**
 * Stand-in for Google's User Messaging Platform (not served here): a loaded consent form. It shows
 * nothing and reports itself dismissed at once, with consent status obtained; it writes no consent
 * strings (IABTCF_*), so the app's own checks of them find no consent given.
 */
public final class LoadedConsentForm {
    private final Runnable onDismissed;

    public LoadedConsentForm(Runnable onDismissed) {
        this.onDismissed = onDismissed;
    }

    public void show(Activity activity, FormDismissedListener listener) {
        onDismissed.run();
        listener.applyConsent();
    }
}
