package com.quatadex.newlawkhayyarok.dialog

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quatadex.newlawkhayyarok.R

/**
 * One text field with done and cancel. The listener decides when the dialog closes: done hands
 * over the typed text and the dialog, which stays open until the listener dismisses it.
 */
class EditDialog : DialogFragment() {

    interface EditDialogListener {
        fun done(text: String, dialog: EditDialog)
        fun cancel(dialog: EditDialog)
    }

    companion object {
        fun newInstance() = EditDialog()
    }

    // Set before the dialog is shown, and applied when its views are made.
    private var fieldInputType = InputType.TYPE_CLASS_TEXT
    private var fieldHint: String? = null
    private var fieldText: String? = null
    private var listener: EditDialogListener? = null

    fun setInputType(inputType: Int) {
        fieldInputType = inputType
    }

    fun setTextInputLayoutHint(hint: String) {
        fieldHint = hint
    }

    fun setTextInputLayoutText(text: String) {
        fieldText = text
    }

    fun setListener(listener: EditDialogListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_edit, container, false)
        val editText = view.findViewById<TextInputEditText>(R.id.textInputEditText)
        view.findViewById<TextInputLayout>(R.id.textInputLayout).hint = fieldHint
        editText.inputType = fieldInputType
        editText.setText(fieldText)

        view.findViewById<MaterialButton>(R.id.doneButton).setOnClickListener {
            listener?.done(editText.text?.toString() ?: "", this)
        }
        view.findViewById<MaterialButton>(R.id.cancelButton).setOnClickListener {
            listener?.cancel(this)
        }
        return view
    }
}
