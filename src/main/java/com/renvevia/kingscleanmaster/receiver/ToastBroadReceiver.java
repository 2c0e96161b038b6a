/*
 * Shows the "content" string extra of each received broadcast as a long toast.
 */
package com.renvevia.kingscleanmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ToastBroadReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String content = intent.getStringExtra("content");
		Toast.makeText(context, content, Toast.LENGTH_LONG).show();
	}
}
