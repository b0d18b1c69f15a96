package com.fyber.fairbid.ads

import android.app.Activity
import android.content.Intent

import com.fyber.Fyber
import com.fyber.ads.AdFormat
import com.fyber.currency.VirtualCurrencyErrorResponse as CVirtualCurrencyErrorResponse
import com.fyber.currency.VirtualCurrencyResponse
import com.fyber.fairbid.ads.offerwall.OfferWallError
import com.fyber.fairbid.ads.offerwall.OfferWallListener
import com.fyber.fairbid.ads.offerwall.ShowOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyErrorResponse
import com.fyber.fairbid.ads.offerwall.VirtualCurrencyRequestOptions
import com.fyber.fairbid.ads.offerwall.VirtualCurrencySuccessfulResponse
import com.fyber.fairbid.internal.VirtualCurrencySettings
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyConsent
import com.fyber.fairbid.sdk.privacy.OfferWallPrivacyStandard
import com.fyber.offerwall.g5
import com.fyber.offerwall.ge
import com.fyber.offerwall.he
import com.fyber.offerwall.ie
import com.fyber.requesters.OfferWallRequester
import com.fyber.requesters.RequestCallback
import com.fyber.requesters.RequestError
import com.fyber.requesters.VirtualCurrencyCallback
import com.fyber.requesters.VirtualCurrencyRequester
import com.fyber.user.User
import com.fyber.utils.FyberLogger
import com.fyber.utils.StringUtils

import java.util.concurrent.atomic.AtomicBoolean

object OfferWall {

    private val isStarted = AtomicBoolean(false)
    private var userId: String? = null

    private var gdprConsent: OfferWallPrivacyConsent.GDPR? = null
    private var ccpaConsent: OfferWallPrivacyConsent.CCPA? = null

    /**
     * Defines the OfferWall log verbosity
     */
    enum class LogLevel {
        VERBOSE,
        DEBUG,
        INFO,
        WARNING,
        ERROR,
        OFF;

        companion object
    }


    @JvmStatic
    @JvmOverloads
    fun start(
        activity: Activity,
        appId: String,
        offerWallListener: OfferWallListener,
        disableAdvertisingId: Boolean = false,
        virtualCurrencySettings: VirtualCurrencySettings? = null
    ) {
        ie.a().a(activity)
        // Mark the SDK as started before replaying stored consent, so the setConsent and
        // removeConsent calls below apply it at once instead of storing it again. A repeated start
        // leaves the flag true.
        isStarted.compareAndSet(false, true)

        // Consent set before start is replayed here, CCPA first and then GDPR. A
        // clearConsentOnInit flag marks a removal recorded by removeConsent before start.
        ccpaConsent?.let { consent ->
            if (consent.clearConsentOnInit) {
                removeConsent(OfferWallPrivacyStandard.CCPA)
            } else {
                setConsent(consent)
            }
        }
        gdprConsent?.let { consent ->
            if (consent.clearConsentOnInit) {
                removeConsent(OfferWallPrivacyStandard.GDPR)
            } else {
                setConsent(consent)
            }
        }

        // The listeners are stored before Fyber starts. The currency listener is replaced only
        // when settings are given; otherwise any earlier value stays.
        with(ie.b) {
            b_3.set(offerWallListener)
            virtualCurrencySettings?.apply {
                c.set(virtualCurrencyListener)
            }
        }

        val with = Fyber.with(appId, activity)

        virtualCurrencySettings?.apply {
            with.withSecurityToken(token)
        }
        if (disableAdvertisingId) {
            with.withoutAdId()
        }

        // An id given to setUserId before start reaches the SDK here.
        userId?.apply {
            with.withUserId(this)
        }

        with.start()
    }

    /**
     * Requests the OfferWall and, once it is available, starts it from the current foreground [Activity].
     * Listeners are notified with [OfferWallListener.onShow], or with [OfferWallListener.onShowError]
     * if there is no foreground activity or the request fails.
     *
     * @param showOptions options applied to the OfferWall request
     * @param placementId the placement to show, if any
     */
    @JvmStatic
    @JvmOverloads
    fun show(
        showOptions: ShowOptions = ShowOptions(),
        placementId: String? = null
    ) {

        OfferWallRequester.create(object : RequestCallback {
            override fun onAdAvailable(intent: Intent) {
                // Without a foreground activity, the intent is dropped and the listener gets
                // NULL_CONTEXT_REFERENCE instead of onShow.
                ie.a().foregroundActivity?.let {
                    with(ie.b) {
                        val value = this.d.value as he

                        ie.a().a(ge(placementId, value, ie.a()))
                        // onShow fires before the activity is launched.
                        b_3.get()?.onShow(placementId)
                    }

                    it.startActivity(intent)
                } ?: ie.b.b_3.get()?.onShowError(
                    placementId,
                    OfferWallError.NULL_CONTEXT_REFERENCE
                )
            }

            // The show listener gets no callback when no offer is available.
            override fun onAdNotAvailable(adFormat: AdFormat) {
                // no-op
            }

            override fun onRequestError(error: RequestError?) {
                ie.b.b_3.get()?.onShowError(
                    placementId,
                    toOfferWallError(error)
                )
            }
        }).apply {
            placementId?.let { withPlacementId(it) }
            closeOnRedirect(showOptions.closeOnRedirect)
            addParameters(showOptions.customParams)
        }.request(ie.a().applicationContext)
    }

    /**
     * Initiate a request for virtual currency data. This will return values relative to the information backend holds about
     * the current user.
     *
     */
    @JvmStatic
    @JvmOverloads
    fun requestCurrency(
        options: VirtualCurrencyRequestOptions = VirtualCurrencyRequestOptions()
    ) {
        VirtualCurrencyRequester.create(object : VirtualCurrencyCallback {
            override fun onRequestError(requestError: RequestError?) {

                // The currency id in the error comes from the request options, and may be null
                // when none was requested.
                ie.b.c.get()
                    ?.onVirtualCurrencyError(VirtualCurrencyErrorResponse(

                        toOfferWallError(requestError),
                        requestError?.description,
                        options.currencyId
                    ))
            }

            override fun onError(response: CVirtualCurrencyErrorResponse) {

                ie.b.c.get()
                    ?.onVirtualCurrencyError(VirtualCurrencyErrorResponse(
                        toOfferWallError(response.error),
                        response.errorMessage,
                        options.currencyId
                        ))
            }

            // The success response carries the server's currency id, not the one from the options.
            override fun onSuccess(response: VirtualCurrencyResponse) {

                ie.b.c.get()
                    ?.onVirtualCurrencySuccess(VirtualCurrencySuccessfulResponse(
                        response.deltaOfCoins,
                        response.latestTransactionId,
                        response.currencyId,
                        response.currencyName,
                        response.isDefault))
            }
        }).apply {
            options.currencyId?.let { forCurrencyId(it) }
            notifyUserOnReward(options.toastOnReward)
        }.request(ie.a().foregroundActivity)
    }

    /**
     * Maps a request error of the underlying SDK to the matching [OfferWallError].
     */
    private fun toOfferWallError(requestError: RequestError?): OfferWallError =
        when (requestError) {
            // A null error and any error not listed map to UNKNOWN_ERROR.
            RequestError.DEVICE_NOT_SUPPORTED -> OfferWallError.DEVICE_NOT_SUPPORTED
            RequestError.CONNECTION_ERROR -> OfferWallError.CONNECTION_ERROR
            RequestError.SDK_NOT_STARTED -> OfferWallError.SDK_NOT_STARTED
            RequestError.NULL_CONTEXT_REFERENCE -> OfferWallError.NULL_CONTEXT_REFERENCE
            RequestError.SECURITY_TOKEN_NOT_PROVIDED -> OfferWallError.SECURITY_TOKEN_NOT_PROVIDED
            else -> OfferWallError.UNKNOWN_ERROR
        }

    /**
     * Maps a virtual currency error type of the underlying SDK to the matching [OfferWallError].
     */
    private fun toOfferWallError(errorType: CVirtualCurrencyErrorResponse.ErrorType?): OfferWallError =
        when (errorType) {
            // A null error type and any type not listed map to UNKNOWN_ERROR.
            CVirtualCurrencyErrorResponse.ErrorType.ERROR_INVALID_RESPONSE ->
                OfferWallError.INVALID_VIRTUAL_CURRENCY_RESPONSE
            CVirtualCurrencyErrorResponse.ErrorType.ERROR_INVALID_RESPONSE_SIGNATURE ->
                OfferWallError.INVALID_VIRTUAL_CURRENCY_RESPONSE_SIGNATURE
            CVirtualCurrencyErrorResponse.ErrorType.SERVER_RETURNED_ERROR ->
                OfferWallError.VIRTUAL_CURRENCY_SERVER_RETURNED_ERROR
            else -> OfferWallError.UNKNOWN_ERROR
        }

    /**
     * Defines the level of OfferWall SDK logs that will be shown in the Logcat
     */
    @JvmStatic
    fun setLogLevel(level: LogLevel) {
        val loggingLevel: FyberLogger.Level?

        when (level) {
            LogLevel.VERBOSE -> loggingLevel = FyberLogger.Level.VERBOSE
            LogLevel.DEBUG -> loggingLevel = FyberLogger.Level.DEBUG
            LogLevel.INFO -> loggingLevel = FyberLogger.Level.INFO
            LogLevel.WARNING -> loggingLevel = FyberLogger.Level.WARNING
            LogLevel.ERROR -> loggingLevel = FyberLogger.Level.ERROR
            // OFF has no logger level; a null level turns logging off instead of setting a level.
            LogLevel.OFF -> loggingLevel = null
        }

        loggingLevel?.let {
            FyberLogger.enableLogging(true)
            FyberLogger.setLoggingLevel(it)
        } ?: run {
            FyberLogger.enableLogging(false)
        }
    }

    /**
     * Sets the current user id. This value will be passed to the SDK through [Fyber.with]
     * when [start] is called, and is applied right away if the SDK is already started.
     *
     * @param userId the current user id
     */
    @JvmStatic
    fun setUserId(userId: String?) {
        // The id is stored first so that start can use it. A null id clears the stored value and
        // returns without touching the running configuration.
        this.userId = userId

        userId ?: return

        try {
            Fyber.getConfigs()?.d?.let { user ->
                if (StringUtils.nullOrEmpty(userId)) {
                    throw IllegalArgumentException("Invalid userId")
                }
                // A user identical to g5.d means the SDK was not started. The exception is caught
                // below to log a warning, and the stored id is applied on start.
                if (Fyber.getConfigs().d === g5.d) {
                    throw IllegalStateException(RequestError.SDK_NOT_STARTED.description)
                }
                user.b = userId
            }
        } catch (e: IllegalStateException) {
            FyberLogger.w(
                this::class.java.simpleName,
                "The SDK was not started yet, the provided userID value will be used upon the DT OfferWall SDK start."
            )
        }
    }

    /**
     * Returns the user id held by the SDK configuration.
     *
     * Returns null if the SDK has no configuration or no user yet.
     */
    @JvmStatic
    fun getUserId(): String? {
        // This reads the configuration, not the id stored by setUserId, so an id set before start
        // is not returned here.
        Fyber.getConfigs()?.d?.let {
            return it.b
        }
        return null
    }

    /**
     * Use setConsent to forward the user's privacy consent (GDPR or CCPA).
     * If the SDK was not started yet, the consent is stored and applied on [start].
     *
     * @param consent providing information regarding the user privacy consent
     */

    @JvmStatic
    fun setConsent(consent: OfferWallPrivacyConsent) {
        // Before start, only the latest consent per standard is kept, and each call replaces the
        // one before.
        if (isStarted.get()) {
            when (consent) {
                is OfferWallPrivacyConsent.GDPR -> User.setGdprConsent(
                    consent.consentGiven,
                    ie.a().applicationContext
                )

                is OfferWallPrivacyConsent.CCPA -> User.setIabUsPrivacyString(
                    consent.privacyString,
                    ie.a().applicationContext
                )
            }
        } else {
            when (consent) {
                is OfferWallPrivacyConsent.GDPR -> gdprConsent = consent
                is OfferWallPrivacyConsent.CCPA -> ccpaConsent = consent
            }
        }
    }

    /**
     * Use removeConsent to remove the stored consent (if any) for the given privacy standard.
     * If the SDK was not started yet, the consent is cleared on [start].
     *
     */

    @JvmStatic
    fun removeConsent(privacyStandard: OfferWallPrivacyStandard) {
        if (isStarted.get()) {
            when (privacyStandard) {
                OfferWallPrivacyStandard.CCPA -> User.clearIabUsPrivacyString(
                    ie.a().applicationContext
                )
                OfferWallPrivacyStandard.GDPR -> User.clearGdprConsentData(
                    ie.a().applicationContext
                )
                else -> {}
            }
        } else {
            when (privacyStandard) {
                // This records a pending removal. start sees clearConsentOnInit and calls
                // removeConsent, so the other field values are never applied.
                OfferWallPrivacyStandard.CCPA -> ccpaConsent =
                    OfferWallPrivacyConsent.CCPA("", true)
                OfferWallPrivacyStandard.GDPR -> gdprConsent =
                    OfferWallPrivacyConsent.GDPR(false, true)

                else -> {}
            }
        }
    }
}
