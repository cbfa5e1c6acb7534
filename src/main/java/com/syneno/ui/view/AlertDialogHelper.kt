/*
 * Builds and shows a two-button dialog from string resource IDs using a custom layout. The title
 * or detail is hidden when its ID is -1. Either button runs its optional callback first and then
 * dismisses the dialog.
 */
package com.syneno.ui.view

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.syneno.R

object AlertDialogHelper {

  fun showAlertDialog(context: Context, titleId:Int, detailId:Int,
                      cancelId:Int, okId:Int, okCallback:(() -> Unit)?,
                      cancelCallback: (() -> Unit)?) {

    val builder = AlertDialog.Builder(context)
    val dialog = builder.create()
    // show runs first so the dialog installs its own content. setContentView afterwards replaces
    // that content with the custom layout.
    dialog.show()
    dialog.window!!.let { window ->
      window.setContentView(R.layout.layout_alert_dialog)
      val title = window.findViewById(R.id.title) as TextView
      val detail = window.findViewById(R.id.detail) as TextView
      val btnCancel = window.findViewById(R.id.btn_cancel) as TextView
      val btnOk = window.findViewById(R.id.btn_ok) as TextView
      if(titleId == -1) title.visibility = View.GONE
      else title.setText(titleId)

      if(detailId == -1) detail.visibility = View.GONE
      else detail.setText(detailId)

      btnCancel.setText(cancelId)
      btnCancel.setOnClickListener {
        cancelCallback?.invoke()
        dialog.dismiss()
      }

      btnOk.setText(okId)
      btnOk.setOnClickListener {
        okCallback?.invoke()
        dialog.dismiss()
      }

      // Back dismisses the dialog without calling cancelCallback, and touches outside do nothing.
      dialog.setCancelable(true)
      dialog.setCanceledOnTouchOutside(false)

    }
  }

}
