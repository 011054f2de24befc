/*
 * Broadcast receiver that, for any intent with a non-null action, reschedules all alarms and then
 * re-arms the daily verse alarm. It rebuilds the alarm from the saved verTime and verFreq
 * preferences.
 */
package la.bible.catholique.septiemvtmkf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import la.bible.catholique.ParlerLorien;
import la.bible.catholique.viennenflagel.AppUtils;

public class PalaisShumili extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String action = intent.getAction();
		
		if (action != null) {
			final AppUtils utils = AppUtils.INSTANCE;
			utils.rescheduleAll(ParlerLorien.getAppContext());

			// The default time joins AppUtils' two time parts with a colon, so parts 8 and 30 give
			// "8:30"; the frequency falls back to "day".
			String timeStr = preferences.getString("verTime", utils.getDefaultTimeParts()[0] + ":" + utils.getDefaultTimeParts()[1]);
			String frequency = preferences.getString("verFreq", "day");
			utils.scheduleNotification(1, timeStr,
					context, frequency, "septiemvtmkf.InstammScienc", 1, "verTime");		

		}
	}
}
