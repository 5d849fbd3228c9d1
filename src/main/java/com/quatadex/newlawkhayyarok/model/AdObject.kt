/*
 * Read-only accessors over a Parse object of class AdObject; each returns the named string field,
 * or null when that field is absent.
 */
package com.quatadex.newlawkhayyarok.model

import com.parse.ParseClassName
import com.parse.ParseObject

@ParseClassName("AdObject")
class AdObject : ParseObject() {

    fun getName(): String? {
        return getString("name")
    }

    fun getDescription(): String? {
        return getString("description")
    }

    fun getImageUrl(): String? {
        return getString("imageUrl")
    }

    fun getUrl(): String? {
        return getString("url")
    }
}
