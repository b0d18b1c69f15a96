package org.qtproject.qt5.android.bindings;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Asks for the user's consent to ads through Google's User Messaging Platform. Once ads may be
 * requested, doInitAds_ConsentGiven is set and MyFyber.initAds starts the SDK.
 */
public class MyCMP {
	
	public static boolean doInitAds_ConsentGiven = false;
	public static ConsentInformation consentInformation = null;
	
	/**
	 * Updates the consent information of the activity and shows the consent form when it is
	 * required. Consent that is already present lets the ads start within this call.
	 */
	public static void getConsent() {
		final MyQtActivity activity = MyQtActivity.m_instance;
		consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
			() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
				if (formError != null)
					Log.w(MyConstants.LOG_TAG, "Consent form failed: " + formError.getMessage());
				if (consentInformation.canRequestAds())
					initAds();
			}),
			formError -> Log.w(MyConstants.LOG_TAG, "Consent update failed: " + formError.getMessage()));
		
		if (consentInformation.canRequestAds())
			initAds();
	}
	
	private static void initAds() {
		if (doInitAds_ConsentGiven) return;
		doInitAds_ConsentGiven = true;
		MyFyber.initAds();
	}
}
