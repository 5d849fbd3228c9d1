/*
 * A FrameLayout subclass that adds nothing but the three standard view constructors, so it can be
 * built in code or inflated from XML.
 */
package com.quatadex.newlawkhayyarok.library

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NewAudioRecordView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}
