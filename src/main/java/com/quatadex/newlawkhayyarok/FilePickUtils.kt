package com.quatadex.newlawkhayyarok

import android.content.Context
import android.net.Uri
import java.io.File

object FilePickUtils {

    /**
     * Copies what the uri points at (a gallery pick, a file) into the app's cache and returns that
     * file's path, or "" when the uri can't be read.
     */
    fun getSmartFilePath(context: Context, uri: Uri): String {
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return ""
            val file = File.createTempFile("picked", null, context.cacheDir)
            input.use { source -> file.outputStream().use { source.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            ""
        }
    }
}
