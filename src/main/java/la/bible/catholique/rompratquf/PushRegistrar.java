/*
 * Sends the device's push token and a profile of the install to the app's server on a background
 * thread. register starts a RegisterTask. Its doInBackground builds a JSON body from AppUtils
 * values, the BiblePreferences file and the default locale. It POSTs that body to an endpoint
 * derived from the cjugemRespec string and returns the response body or null. onPostExecute then
 * hands that value to the TokenCallback on the main thread.
 */
package la.bible.catholique.rompratquf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Locale;

import la.bible.catholique.ParlerLorien;
import la.bible.catholique.R;
import la.bible.catholique.viennenflagel.AppUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public enum PushRegistrar {
	INSTANCE;
	void register(String regId, final TokenCallback tokenCallback) {
		RegisterTask registerTask = new RegisterTask(regId, tokenCallback);
		// AsyncTask.execute runs tasks one at a time on a shared background thread, so this
		// registration waits behind any other queued task.
		registerTask.execute();
	}

	static class RegisterTask extends AsyncTask<String, Void, String> {
		private final String regId;
		private final TokenCallback callback;

		RegisterTask(String regId, final TokenCallback tokenCallback) {
			this.regId = regId;
			callback = tokenCallback;
		}

		/**
		 * params is unused; the token comes from the constructor. Returns null when the JSON
		 * cannot be built or sending fails, and otherwise the response body if it can be read.
		 */
		protected String doInBackground(String... params) {
			String resp = null;
			Context context = ParlerLorien.getAppContext();	
			final AppUtils utils = AppUtils.INSTANCE;
			final SharedPreferences settings = context.getSharedPreferences("BiblePreferences", 0);
			String data = settings.getString("purchaseInfo", "");
			int remAds = settings.getInt("removeAds", 0);


			final String baseServer = context.getResources().getString(R.string.cjugemRespec);

			String url = baseServer + "push";
			if (!(url.endsWith("\\") || url.endsWith("/"))) url += "/";
			if (!url.startsWith("http://") && !url.startsWith("https://")) url = "https://" + url;
			JSONObject obj = new JSONObject();
			try {
				obj.put("gcm_regid", this.regId);
				obj.put("name", utils.getAppName());
				obj.put("package", context.getPackageName());
				obj.put("version", utils.getVersion());
				obj.put("language", Locale.getDefault().toString());
				obj.put("country", utils.getCountry(context));
				obj.put("ver_code", utils.getVersionCode(context));				
				obj.put("ver_name", utils.getVersionName(context));
				obj.put("source", utils.getSource(context));
				obj.put("billing", data);
				obj.put("fb", utils.getSocialStatus(1, context));
				obj.put("tw", utils.getSocialStatus(2, context));
				obj.put("ig", utils.getSocialStatus(3, context));
				obj.put("wa", utils.getSocialStatus(4, context));
				obj.put("ch", utils.getSocialStatus(5, context));
				obj.put("ads", remAds);
				obj.put("uid", utils.getUserKey(context));
				// installRef defaults to the string "0" when no referrer was stored.
				String installRef = settings.getString("installRef", "0");
				obj.put("ref", installRef);
				// Both flags are sent as the integers 1 or 0.
				obj.put("debug", (utils.isDebug(context)) ? 1 : 0);
				obj.put("emulator", (utils.isEmulator(context)) ? 1 : 0);

			} catch (Exception e) {
				// Any failure while filling the object abandons the request; the callback still
				// runs, with null.
				e.printStackTrace();
				return null;
			}

			try {		
				BasicHttpParams httpParams = new BasicHttpParams();
				// Allows 10 seconds to connect and 10 seconds between data packets; a timeout
				// throws and ends in the outer catch.
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				HttpConnectionParams.setSoTimeout(httpParams, 10000);
				HttpClient client = new DefaultHttpClient(httpParams);
				StringEntity entity = new StringEntity(obj.toString());
				entity.setContentType(new BasicHeader("Content-Type", "application/json"));
				url = url + "api-user/";


				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(entity);
				HttpResponse response = client.execute(httpPost);

				// A failure while reading the body leaves resp null but still reaches the normal
				// return.
				try {
					resp = EntityUtils.toString(response.getEntity());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return resp;
			}

			return resp;

		}


		/**
		 * Runs on the main thread; result is null whenever doInBackground failed, so the callback
		 * must accept null.
		 */
		protected void onPostExecute(String result) {		
				callback.onResult(result);
		}
	}

}
