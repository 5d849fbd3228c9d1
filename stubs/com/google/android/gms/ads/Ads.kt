/*
 * Stand-in for Google Mobile Ads (AdRequest, AdView, InterstitialAd, AdListener, AdLoader), which no
 * registry here serves. An ad service is not rebuilt: this one serves no ad. No interstitial ever
 * loads, a banner stays empty, and an AdLoader tells its listener that it found no ad. Only the
 * members that the app calls are here.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/** A banner slot that stays empty. */
class AdView : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null

    /** No ad is ever loaded. */
    val isLoaded: Boolean
        get() = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}

abstract class AdListener {
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdLoader private constructor(private val adListener: AdListener?) {

    /** No ad service answers: the listener hears at once that no ad was found. */
    fun loadAds(request: AdRequest, maxNumberOfAds: Int) {
        adListener?.onAdFailedToLoad(ERROR_CODE_NO_FILL)
    }

    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null

        /** The listener would get each native ad; none comes. */
        fun forUnifiedNativeAd(listener: (UnifiedNativeAd) -> Unit) = this

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions) = this

        fun build() = AdLoader(adListener)
    }

    private companion object {
        const val ERROR_CODE_NO_FILL = 3
    }
}
