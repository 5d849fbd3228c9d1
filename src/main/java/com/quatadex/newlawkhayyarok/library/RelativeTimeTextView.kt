package com.quatadex.newlawkhayyarok.library

import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows a moment relative to now, such as "5 minutes ago".
 */
class RelativeTimeTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * referenceTime is in milliseconds since the epoch.
     */
    fun setReferenceTime(referenceTime: Long) {
        text = DateUtils.getRelativeTimeSpanString(
            referenceTime,
            System.currentTimeMillis(),
            DateUtils.MINUTE_IN_MILLIS
        )
    }
}
