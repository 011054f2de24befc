/*
 * Broadcast receiver that passes its context to AppUtils.refreshState for every intent it
 * receives, without checking the intent's action.
 */
package la.bible.catholique.septiemvtmkf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import la.bible.catholique.viennenflagel.AppUtils;

public class AmorrhCommis extends BroadcastReceiver {
	private final AppUtils utils = AppUtils.INSTANCE;

	@SuppressLint("UnsafeProtectedBroadcastReceiver")
	@Override
	public void onReceive(Context context, Intent intent) {
		utils.refreshState(context);
	}
}
