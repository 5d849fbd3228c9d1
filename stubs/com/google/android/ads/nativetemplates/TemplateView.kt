/*
 * Stand-in for the native-ad template view of Google Mobile Ads, which no registry here serves. The
 * ad stand-in delivers no native ad, so this view never has one to show.
 */
package com.google.android.ads.nativetemplates

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd

class TemplateView : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setNativeAd(nativeAd: UnifiedNativeAd) {}
}
