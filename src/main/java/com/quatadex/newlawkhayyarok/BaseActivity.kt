package com.quatadex.newlawkhayyarok

import androidx.appcompat.app.AppCompatActivity

/**
 * The parent of every screen of the app.
 */
open class BaseActivity : AppCompatActivity()
