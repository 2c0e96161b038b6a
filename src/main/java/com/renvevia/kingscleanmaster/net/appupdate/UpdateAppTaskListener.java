/*
 * Takes the result of an update-check request through the NetConnectTask.TaskListener callbacks
 * and turns it into UI actions. Each callback only posts a message to a Handler built in the
 * constructor, so dismissing the loading dialog, showing toasts, starting AppUpdateService and
 * showing UpdateDialog all run in handleMessage. A failed parse and a lost network both become the
 * same error message. The notify type picks the path for a found update: notification mode starts
 * the download service at once, and dialog mode asks the user first.
 */
package com.renvevia.kingscleanmaster.net.appupdate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.renvevia.kingscleanmaster.R;
import com.renvevia.kingscleanmaster.data.PreferencesData;
import com.renvevia.kingscleanmaster.net.Constants;
import com.renvevia.kingscleanmaster.net.NetConnectTask;
import com.renvevia.kingscleanmaster.view.UpdateDialog;
import com.belvanex.sdks.optimize.KgLog;

import org.json.JSONException;

/**
 * 升级任务监听器
 */
public class UpdateAppTaskListener implements NetConnectTask.TaskListener {
    
    /**
     * Message code for a parsed response; msg.obj then carries the AppUpdateInfo.
     */
    private final static int MSG_NOTIFY = 0;
    
    /**
     * Message code shared by no network, network failure and unparseable response; it carries no
     * object.
     */
    private final static int MSG_NETWORK_ERROR = 1;
    /**
     * 弹出Notification提醒
     */
    public final static int NOTIFY_TYPE_NOTIFICATION = 0x01;
    
    /**
     * 弹出Dialog提醒
     */
    public final static int NOTIFY_TYPE_DIALOG = 0x02;
    
    /**
     * Compared against NOTIFY_TYPE_NOTIFICATION and NOTIFY_TYPE_DIALOG; with any other value a
     * parsed response only dismisses the loading dialog.
     */
    private int mNotifyType;
    private UpdateDialog updateDialog;
    private Context mContext;
    /**
     * May be null. In dialog mode a null value stops both the update dialog and the already-newest
     * toast.
     */
    private Dialog loadingDialog;
    private Handler mUpdateHandler;

    public UpdateAppTaskListener(Context context, int notifyType, Dialog loadingDialog) {
        this.mNotifyType = notifyType;
        mContext = context;
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the listener must be built on a thread that has one, normally the main thread, for the
        // callbacks' UI work to run there.
        this.mUpdateHandler = new UpdateHandler();
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void onNoNetworking() {
        Message msg = new Message();
        msg.what = MSG_NETWORK_ERROR;
        mUpdateHandler.sendMessage(msg);
        KgLog.d("update","onNoNetworking");
    }

    @Override
    public void onNetworkingError() {
        Message msg = new Message();
        msg.what = MSG_NETWORK_ERROR;
        mUpdateHandler.sendMessage(msg);
        KgLog.d("update","onNetworkingError");

    }

    @Override
    public void onPostExecute(byte[] buf) {
        try {
            // Bytes are decoded with the platform default charset, which is UTF-8 on Android. A
            // JSONException is reported as a failed request, and the last check time stays
            // unchanged.
            AppUpdateInfo updateInfo = new AppUpdateInfo(new String(buf));
            KgLog.d("update","UpdateAppTaskListener---------------onPostExecute ----bytes: "+new String(buf));
            Message msg = new Message();
            msg.what = MSG_NOTIFY;
            msg.obj = updateInfo;
            mUpdateHandler.sendMessage(msg);
            PreferencesData.setLastCheckUpdateTime(mContext, System.currentTimeMillis());
        } catch (JSONException e) {
            KgLog.d("update","UpdateAppTaskListener---------------onPostExecute ----JSONException: "+e.getMessage());
            e.printStackTrace();
            // Routes parse failures through the same path as network loss, so the user sees the
            // no-connection toast for both.
            onNetworkingError();
        }
    }
    
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_NETWORK_ERROR:
                if(loadingDialog!=null){
                	loadingDialog.dismiss();
                }
                // Shown whether or not a loading dialog was supplied.
                Toast.makeText(mContext, mContext.getString(R.string.no_newwork_connection), Toast.LENGTH_SHORT).show();
                break;
            case MSG_NOTIFY:
            	if(loadingDialog!=null){
                	loadingDialog.dismiss();
                }
                AppUpdateInfo info = (AppUpdateInfo)msg.obj;
                String url = info.getDownloadUrl();
                if (mNotifyType == NOTIFY_TYPE_NOTIFICATION) {
                    // A null URL or the literal "NA" means no update; in notification mode nothing
                    // at all is shown in that case.
                    if (url != null && !"NA".equals(url)) {
                        Intent updateIntent = new Intent(mContext,AppUpdateService.class);
                        updateIntent.putExtra("url", url);
                        updateIntent.putExtra("type", Constants.APK_TYPE);
                        // The package size is passed along so the service knows the expected file
                        // length.
                        updateIntent.putExtra("fileLength",info.getPackageSize());
                        // The automatic type sends downloadNow true with only the install
                        // notification. Every other value sends downloadNow false with only the
                        // downloading notification.
                        if(info.getDownloadType() == AppUpdateInfo.DOWNLOAD_TYPE_AUTO){  //如果下载类型为后台下载，进行提示
                            updateIntent.putExtra("downloadNow",true);
                            updateIntent.putExtra("showDownloadingNotification",false);
                            updateIntent.putExtra("showInstallNotification",true);
                            // Only this branch sets installNow; the other branch leaves that extra
                            // out entirely.
                            updateIntent.putExtra("installNow", false);
                        }else{
                            updateIntent.putExtra("downloadNow",false);
                            updateIntent.putExtra("showDownloadingNotification",true);
                            updateIntent.putExtra("showInstallNotification",false);
                        }
                        mContext.startService(updateIntent);
                    }
                } else if (mNotifyType == NOTIFY_TYPE_DIALOG) {
                	// Without a loading dialog, dialog mode ends here silently, even when an
                	// update exists.
                	if(loadingDialog!=null){
                        if (url != null && !"NA".equals(url)) {
                            showUpdateDialog(info);
                        } else {
                            Toast.makeText(mContext, mContext.getResources()
                                    .getString(R.string.already_newest_version), Toast.LENGTH_SHORT).show();
                        }
                	}
                }
            }
        }
    }
    
    /**
     * Builds the update dialog from the reported info. The OK button always sends downloadNow true
     * with the downloading notification, unlike the automatic type in notification mode.
     */
    public void showUpdateDialog(final AppUpdateInfo updateInfo) {
        // The update type from the response is handed to the dialog when it is built.
        updateDialog = new UpdateDialog(mContext, updateInfo.getUpdateType());
        updateDialog.setUpdateInfo(updateInfo.getVersionName(), updateInfo.getPackageSize(), updateInfo.getDetail());
        updateDialog.setBtnOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent updateIntent = new Intent(mContext,AppUpdateService.class);
                updateIntent.putExtra("url", updateInfo.getDownloadUrl());
                updateIntent.putExtra("type", Constants.APK_TYPE);
                updateIntent.putExtra("downloadNow",true);
                updateIntent.putExtra("showDownloadingNotification", true);
                updateIntent.putExtra("showInstallNotification", false);
                updateIntent.putExtra("fileLength", updateInfo.getPackageSize());
                mContext.startService(updateIntent);
                // Dismissing after startService means the dismiss listener runs once the download
                // has been requested.
                updateDialog.dismiss();
            }
        });
        updateDialog.setBtnLaterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	KgLog.d("update","setBtnLaterListener---------");
                updateDialog.dismiss();
            }
        });
        updateDialog.setBtnCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   
            	KgLog.d("update","setBtnCancleListener---------");
                updateDialog.dismiss();
            }
        });
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            	KgLog.d("update","setOnDismissListener--------- updateInfo.getUpdateType: "+updateInfo.getUpdateType());
                updateInfo.getUpdateType();
            }
        });
        // show() can throw, for example when the Context is an Activity that is finishing; the
        // failure is only logged and no dialog appears.
        try {
            updateDialog.show();
        } catch (Exception e) {
        	KgLog.d("update","onPostExecute--------- show dialog exception ----- ");
            e.printStackTrace();
            KgLog.d("update","onPostExecute--------- show dialog exception ----- "+e.getMessage());
        }
    }

}
