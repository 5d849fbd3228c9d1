/*
 * Stand-in for the native-ad formats of Google Mobile Ads, which no registry here serves: the ad
 * stand-in delivers no native ad, so none of these is ever made by an ad service.
 */
package com.google.android.gms.ads.formats

abstract class UnifiedNativeAd

class NativeAdOptions private constructor() {
    class Builder {
        fun build() = NativeAdOptions()
    }
}
