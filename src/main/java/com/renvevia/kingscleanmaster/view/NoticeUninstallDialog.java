/*
 * Shows an uninstall notice in a dialog styled with R.style.dialog. The caller fills in its title,
 * tip text, confirm label and button handlers after construction, and touching outside does not
 * close it.
 */
package com.renvevia.kingscleanmaster.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;

public class NoticeUninstallDialog extends Dialog {
	
	private TextView tv_new_ver_tip;
	private TextView dialog_title;
	private Context con;
	private Button btnOk;
	private Button btnLater;
	
	public NoticeUninstallDialog(Context context) {
		super(context, R.style.dialog);
		this.con = context;
		setContentView(R.layout.dialog_notice_uninstall);
		tv_new_ver_tip = (TextView)findViewById(R.id.tv_new_ver_tip);
		dialog_title = (TextView)findViewById(R.id.dialog_title);
		btnOk = (Button) this.findViewById(R.id.btn_confirm);
		btnLater = (Button) this.findViewById(R.id.btn_cancel);
        // Only outside touches are disabled; the back key still cancels the dialog.
        setCanceledOnTouchOutside(false);
	}
	
	public void setDialogTitle (String str){
		dialog_title.setText(str);
	}

	
	public void setTips(CharSequence tips){
		tv_new_ver_tip.setText(tips);
	}
	
	public void setBtnOkListener(View.OnClickListener onclick){
		btnOk.setOnClickListener(onclick);
		// dismiss() runs as soon as the listener is attached, not when the button is pressed.
		dismiss();
	}
	
	public void setBtnOkText(String text){
		btnOk.setText(text);
	}
	
	public void setBtnLaterListener(View.OnClickListener onclick){
		btnLater.setOnClickListener(onclick);
	}

}
