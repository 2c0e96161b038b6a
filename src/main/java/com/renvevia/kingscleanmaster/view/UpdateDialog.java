/*
 * Presents an app update prompt in a dialog. The constructor binds its views and applies an update
 * type that decides which of the later button, cancel area and force tip are visible. Callers then
 * fill in version, size and release notes and attach button handlers. setSilentUpdateMode switches
 * the wording between a download prompt and an install prompt while respecting a force type set
 * earlier, and touching outside does not close the dialog.
 */
package com.renvevia.kingscleanmaster.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.util.SystemUtil;

public class UpdateDialog extends Dialog {

	private Context con;
	private TextView tv_new_ver_tip;
	private TextView txtVersion;
	private TextView txtSize;
	private TextView txtContent;
	private TextView forceTip;
	private Button btnOk;
	private Button btnLater;
	/** 对话框弹出类型 */
	 private int updateType;
	 
	 public static final int UPDATE_NORMAL_CODE = 1;//正常更新
	 public static final int UPDATE_REC_CODE = 2;//推荐更新
	 public static final int UPDATE_FORCE_CODE = 3;//强制更新
	 /**
	  * Set only by the force type in setUpdateType and read by setSilentUpdateMode.
	  */
	 private boolean isForceUpdate = false;
	 private View btn_cancel_container;

    public UpdateDialog(Context context, int updateType) {
        super(context, R.style.dialog);
        this.con = context;
        this.updateType = updateType;
        setContentView(R.layout.dialog_app_update);
        
        forceTip = (TextView) findViewById(R.id.txt_update_force_tip);
        tv_new_ver_tip = (TextView) findViewById(R.id.tv_new_ver_tip);
        txtVersion = (TextView) findViewById(R.id.txt_update_version);
        txtSize = (TextView) findViewById(R.id.txt_update_size);
        txtContent = (TextView) findViewById(R.id.txt_update_content);
        btnOk = (Button) this.findViewById(R.id.btn_update);
        btnLater = (Button) this.findViewById(R.id.btn_later);
        btn_cancel_container = this.findViewById(R.id.btn_cancel_container);
     // 根据更新类型设定相应视图显示状态
        setUpdateType(updateType);
        setCanceledOnTouchOutside(false);
    }

    public void setUpdateInfo(String version, long size, String content){
    	txtVersion.setText(con.getResources().getString(R.string.updatedialog_version) + version);
    	txtSize.setText(con.getResources().getString(R.string.updatedialog_size) + SystemUtil.dataFormat(size));
    	// Release notes use '|' as a line separator, so "Fixes|Speed" shows on two lines; a null
    	// content throws NullPointerException.
    	txtContent.setText(content.replace("|", "\n"));
    }
    
    public void setUpdateType(int type){
    	// Normal shows the later button and the cancel area, recommended hides only the later
    	// button, and force hides both and shows the force tip. Any other value shows the later
    	// button and leaves the cancel area as laid out.
    	switch (type) {
		case UPDATE_NORMAL_CODE: // 正常更新
			btnLater.setVisibility(View.VISIBLE);
			btn_cancel_container.setVisibility(View.VISIBLE);
			
			break;
		case UPDATE_REC_CODE: // 推荐更新
			btnLater.setVisibility(View.GONE);
			btn_cancel_container.setVisibility(View.VISIBLE);
			break;
		case UPDATE_FORCE_CODE: // 强制更新
			isForceUpdate = true;
			this.forceTip.setVisibility(View.VISIBLE);
			btnLater.setVisibility(View.GONE);
			btn_cancel_container.setVisibility(View.GONE);
			break;
		default:
			btnLater.setVisibility(View.VISIBLE);
			break;
		}
    }
    
    public void setNewVerTip(String tip){
    	tv_new_ver_tip.setText(tip);
    }
    
    /**
     * Reads its strings through the Context parameter, which shadows the field.
     */
    public void setSilentUpdateMode(Context con, boolean isSilentUpdate){
    	
    	if (isSilentUpdate){
    		btnLater.setVisibility(View.GONE);
    		tv_new_ver_tip.setText(con.getResources().getString(R.string.dialog_update_tip_downloaded));
    		btnOk.setText(con.getResources().getString(R.string.dialog_update_install));
    	}else {
			// Outside silent mode the later button comes back unless the force type was applied
			// earlier.
			if (isForceUpdate) {
				btnLater.setVisibility(View.GONE);
			} else {
				btnLater.setVisibility(View.VISIBLE);
			}
    		tv_new_ver_tip.setText(con.getResources().getString(R.string.dialog_update_tip1));
    		btnOk.setText(con.getResources().getString(R.string.dialog_update_btn_up));
    	}
    }
    
    /**
     * Only toggles the later button; isForceUpdate and the cancel area stay as they were.
     */
    public void setisForceUpdateMode(Context con, boolean isForceUpdate){
    	
    	if (isForceUpdate){
    		btnLater.setVisibility(View.GONE);
    	}else {
    		btnLater.setVisibility(View.VISIBLE);
    	}
    }
    
    public void setBtnOkListener(View.OnClickListener onclick){
    	btnOk.setOnClickListener(onclick);
    	// dismiss() runs as soon as the listener is attached, not on tap.
    	dismiss();
    }
    
    public void setBtnLaterListener(View.OnClickListener onclick){
    	btnLater.setOnClickListener(onclick);
    }
    
    public void setBtnCancleListener(View.OnClickListener onclick){
    	// The handler goes on the cancel container, which the force type hides.
    	this.btn_cancel_container.setOnClickListener(onclick);
    }
}
