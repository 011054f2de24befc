/*
 * Broadcast receiver that reschedules all alarms through AppUtils with the application context
 * whenever it gets an intent with a non-null action; the action's value is not checked.
 */
package la.bible.catholique.septiemvtmkf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import la.bible.catholique.ParlerLorien;
import la.bible.catholique.viennenflagel.AppUtils;

public class PenduKhxrd extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			AppUtils.INSTANCE.rescheduleAll(ParlerLorien.getAppContext());
		}
	}
}
