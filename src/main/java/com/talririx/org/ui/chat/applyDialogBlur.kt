package com.talririx.org.ui.chat

import android.view.View
import android.view.WindowManager

import androidx.compose.ui.window.DialogWindowProvider

// Blurs whatever lies behind the dialog window, if the view sits in one
internal fun applyDialogBlur(dialogView: View) {
    // Returns without blurring when the parent is not a DialogWindowProvider, so the view does not
    // sit in a dialog window.
    val window = (dialogView.parent as? DialogWindowProvider)?.window ?: return
    window.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)
    // Reassigns the attributes so the window applies the new blur radius; editing the copy alone
    // would not take effect.
    window.attributes = window.attributes.also { it.blurBehindRadius = 60 }
}
