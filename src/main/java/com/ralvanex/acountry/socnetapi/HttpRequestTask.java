/*
 * Wraps every outcome of a background GET in a JSONResponce, so doInBackground never hands an
 * exception on: the error code is 0 only when a 200 answer parsed as a JSON object.
 */
package com.ralvanex.acountry.socnetapi;

import android.os.AsyncTask;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Globals;
import com.ralvanex.acountry.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * A GET of execute's URL to the game's server, in the background, through the activity's default
 * HTTP client. onPostExecute gets the JSON object answered with code 0; a failed request gives
 * sqc_network_error_general_failure, an answer other than 200 OK
 * sqc_network_error_service_unavailable, both without JSON.
 */
public class HttpRequestTask extends AsyncTask<String, Void, JSONResponce> {

	@Override
	protected JSONResponce doInBackground(String... urls) {
		// Only the first URL passed to execute is fetched; any further ones are ignored.
		String url = urls[0];
		// the query holds the player's token: only the address is logged
		Logger.info("[HttpRequestTask] GET " + url.split("\\?")[0]);
		try {
			DefaultHttpClient client = ACountry.getDefaultHttpClient();
			HttpResponse response = client.execute(new HttpGet(url));
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check so that a non-200 answer can be logged
			// together with it.
			String body = EntityUtils.toString(response.getEntity());
			if (status != HttpStatus.SC_OK) {
				Logger.error("[HttpRequestTask] answer " + status + ": " + body);
				return new JSONResponce(null, Globals.sqc_network_error_service_unavailable);
			}
			// A 200 body that is not a JSON object throws here and ends with the general failure
			// code, the same as a network error.
			return new JSONResponce(new JSONObject(body), 0);
		} catch (Exception e) {
			Logger.error("[HttpRequestTask] request failed: " + e);
			return new JSONResponce(null, Globals.sqc_network_error_general_failure);
		}
	}
}
