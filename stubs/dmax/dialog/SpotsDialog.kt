/*
 * Stand-in for the spots-dialog library's SpotsDialog, which no registry here serves: a plain
 * progress dialog, a spinner under the title, shown and dismissed like any dialog.
 */
package dmax.dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar

class SpotsDialog(context: Context) : AlertDialog(context) {
    init {
        setView(ProgressBar(context))
    }
}
