/*
 * Builds a message dialog from a DialogParam. It inflates a layout, fills in the title, message,
 * OK button text and OK click listener from the parameter, and applies its cancel flag. The Dialog
 * is returned unshown, so the caller must call show().
 */
package com.bridalia.app.v2.utils.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalia.app.R;

public class V4DialogUtil {

    /**
     * okBtn is reassigned on every createMessageDialog call, so it refers to the button of the
     * most recently built dialog.
     */
    private static Button cancelBtn, okBtn;

    public static Dialog createMessageDialog(DialogParam param){

        View dialogView = LayoutInflater.from(param.getContext())
                .inflate(R.layout.v4_message_dialog, null);
        LinearLayout dialog_view_msg = (LinearLayout) dialogView.findViewById(R.id.dialog_view_msg);
        TextView dialog_txt_title = (TextView) dialogView.findViewById(R.id.dialog_txt_title);
        // A null or empty title leaves the layout's own title text in place.
        if(param.getTitle()!=null && !"".equals(param.getTitle()))
            if(dialog_txt_title!=null) dialog_txt_title.setText(param.getTitle());
        TextView dialog_txt_msg = (TextView) dialogView.findViewById(R.id.dialog_txt_msg);
        dialog_txt_msg.setText(String.valueOf(param.getMsg()));

        okBtn = (Button) dialogView.findViewById(R.id.dialog_btn_ok);
        if(param.getOkBtnStr()!=null && !"".equals(param.getOkBtnStr()))
            okBtn.setText(param.getOkBtnStr());
        // Nothing here dismisses the dialog on click; the listener from the parameter must do that
        // if needed.
        okBtn.setOnClickListener(param.getOkBtnClickListener());

        Dialog confirmDialog = new Dialog(param.getContext(),
                R.style.custom_dialog_style);
        // The one isCancelable flag governs both cancelling by the back key and cancelling by a
        // touch outside the dialog.
        confirmDialog.setCancelable(param.isCancelable());
        confirmDialog.setCanceledOnTouchOutside(param.isCancelable());
        confirmDialog.setContentView(dialog_view_msg, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return confirmDialog;

    }
}
