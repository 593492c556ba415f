// Stand-in for the ad service's listener of the consent form.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    /** The form is loaded. */
    public abstract void a();

    /** The form is shown. */
    public abstract void b();

    public abstract void onConsentFormError(String reason);

    public abstract void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
