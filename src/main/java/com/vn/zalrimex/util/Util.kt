package com.vn.zalrimex.util

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * Has no members, so instances carry no state.
 */
class Util

/**
 * Shows the message in a dialog with an OK button.
 */
fun Fragment.alert(message: String) {
    AlertDialog.Builder(requireContext())
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}
