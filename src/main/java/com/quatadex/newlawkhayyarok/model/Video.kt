/*
 * Maps the Parse "Video" class to read-only properties, each reading one string field by its key
 * and giving null when that field is absent.
 */
package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("Video")
class Video : ParseObject() {
    val KEY_IMAGE_URL = "thumbnailUrl"
    val KEY_URL = "url"
    val KEY_TITLE = "title"
    val KEY_VIEW_COUNT = "viewCount"

    val imageUrl: String?
        get() = getString(KEY_IMAGE_URL)

    val url: String?
        get() = getString(KEY_URL)

    val title: String?
        get() = getString(KEY_TITLE)

    val viewCount: String?
        get() = getString(KEY_VIEW_COUNT)
}
