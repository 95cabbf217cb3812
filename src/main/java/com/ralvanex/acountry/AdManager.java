/*
 * Starts a fixed set of ad and analytics trackers when the app launches, and stops the ones that
 * started when it shuts down. Initialize builds one instance of each IAdService. It starts those
 * whose IsAsyncEmbedded returns true on the calling thread and hands the rest to an AdAsyncTask,
 * which starts them one by one on a background thread. InitService records each service whose
 * StartSession returns true in m_listServices, and Shutdown walks that list to call StopSession
 * and then empties it. Service identifiers come from GameConfig through
 * GetAdsParamsFromServiceType, keyed by ServiceType.
 */
package com.ralvanex.acountry;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.flurry.android.FlurryAgent;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.inmobi.adtracker.androidsdk.IMAdTrackerUtil;
import com.millennialmedia.android.MMBrandedSDK;
import com.tapjoy.TapjoyConnect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class AdManager {

	/**
	 * Tags each service so GetAdsParamsFromServiceType can ask GameConfig for that service's
	 * identifiers.
	 */
	public enum ServiceType {
		IN_MOBI,
		ADS_MOBI,
		AD_FONIC,
		MILLENNIAL,
		FLURRY,
		TAP_JOY,
	};

	/**
	 * Holds up to three identifier strings for one service. They start empty, so a service that
	 * GameConfig does not configure gets empty strings instead of null.
	 */
	public class AdParams {
		public String param_0 = "";
		public String param_1 = "";
		public String param_2 = "";
	}

	// platform verifier, captured before postMessage replaces the default
	private static final HostnameVerifier SYSTEM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Shared base of the concrete services: keeps the ACountry used as the Android context and the
	 * ServiceType used for configuration lookup and error logging.
	 */
	public abstract class AdServiceBase implements IAdService
	{
		protected ACountry mCountry;
		protected ServiceType mServiceType;

		protected AdServiceBase(ACountry country, ServiceType type)
		{
			mCountry = country;
			mServiceType = type;
		}

		void LogErrorStartService(ServiceType type)
		{
			Logger.error("[LogErrorStartService]: can't start ad analytic service " + type);
		}

		/**
		 * Sends postData as a form-encoded POST and returns the HTTP status code, after printing
		 * the response body line by line to standard output. The URL must be https, because any
		 * other scheme gives a connection that is not an HttpsURLConnection and the cast throws
		 * ClassCastException. HttpURLConnection.getInputStream throws an IOException for status
		 * 400 and above, so such codes reach the caller as an exception rather than as the return
		 * value.
		 */
		public int postMessage(String strUrl, byte[] postData) throws IOException {

			URL url = new URL(strUrl);
			// The default verifier is process-wide, so this applies to every HttpsURLConnection
			// created afterwards, not just this one. Its session check defers to the platform
			// verifier held in SYSTEM_HOSTNAME_VERIFIER.
			HttpsURLConnection.setDefaultHostnameVerifier(new HttpHostnameVerifier());
	        HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
	        try {
	            conn.setDoOutput(true);
	            conn.setUseCaches(false);
	            conn.setRequestMethod("POST");
	            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
	            conn.setRequestProperty("Content-Length", Integer.toString(postData.length));
	            OutputStream out = conn.getOutputStream();
	            out.write(postData);
	            out.close();
	            int responseCode = conn.getResponseCode();
	            InputStream responseStream = conn.getInputStream();

	            try (BufferedReader buffRead = new BufferedReader(new InputStreamReader(responseStream))) {
	                String line;
	                while ((line = buffRead.readLine()) != null) {
	                    System.out.println(line);
	                }
	            }
	            return responseCode;
	        } finally {
	            // Runs even when writing or reading throws, so the connection is always released.
	            conn.disconnect();
	        }
		}

	    class HttpHostnameVerifier implements HostnameVerifier {
	        public boolean verify(String url, String cert) {
	            boolean bValid = false;
	            try {
	                InetAddress iaU = InetAddress.getByName(url);
	                InetAddress iaC = InetAddress.getByName(cert);
	                bValid = iaU.equals(iaC);
	            } catch (Exception e) {
	            }
	            return bValid;
	        }
	        public boolean verify(String hostname, SSLSession session) {
	                return SYSTEM_HOSTNAME_VERIFIER.verify(hostname, session);
	        }
	    }
	}

	/**
	 * Contract between AdManager and each tracker. StartSession returns true when the service
	 * should be kept for a later StopSession. IsAsyncEmbedded tells Initialize whether
	 * StartSession runs on the calling thread (true) or is queued on the background AdAsyncTask
	 * (false).
	 */
	public interface IAdService
	{
		boolean StartSession();
		void StopSession();

		boolean IsAsyncEmbedded();
	}

	public class AdServiceInMobi extends AdServiceBase
	{
		protected AdServiceInMobi(ACountry country)
		{
			super(country, ServiceType.IN_MOBI);
		}

		@Override
		public boolean StartSession()
		{
			try {
				IMAdTrackerUtil.setLogLevel(IMAdTrackerUtil.LOG_LEVEL.VERBOSE);
				// param_0 from GameConfig is the key passed to startSession; a start goal is
				// reported right after.
				IMAdTracker.getInstance().startSession(mCountry, GetAdsParamsFromServiceType(mServiceType).param_0);
				IMAdTracker.getInstance().reportGoal("goal_app_start");
			}
			catch (Exception e) {
				LogErrorStartService(mServiceType);
				e.printStackTrace();
			}

			// true is returned even when the calls above threw, so this service is always
			// registered and StopSession runs at Shutdown.
			return true;
		}

		@Override
		public void StopSession() {
			IMAdTracker.getInstance().stopSession();
		}

		@Override
		public boolean IsAsyncEmbedded() { return true; }
	}

	public class AdsMobi extends AdServiceBase
	{
		protected AdsMobi(ACountry country)
		{
			super(country, ServiceType.ADS_MOBI);
		}

		@Override
		public boolean StartSession()
		{
			// Sends a GET ping carrying the app package, the lower-cased telephony device id, the
			// app version and a first-start flag. Returns false only when there is no context or
			// no device id; once an id is found it returns true even if the ping fails.
			boolean    result = false;
			HttpURLConnection conn   = null;
			InputStream bin    = null;
			
			Context context = mCountry;
			if (context == null) {
				Logger.error("[AdsMobi] Received uninitialized context!");
				LogErrorStartService(mServiceType);
			}
			else
			{
				
				String imei = null;			
				// Any exception here, including a SecurityException from getDeviceId when the
				// phone permission is missing, is ignored; only whether imei ended up non-null
				// matters below. The Android ID is read only to log its absence.
				try {
									    
					TelephonyManager tmanager = (TelephonyManager)(context.getSystemService(Context.TELEPHONY_SERVICE));
				    if (tmanager != null)
				    {
				    	imei = tmanager.getDeviceId();
				    	if (imei!=null)
				    		imei = imei.toLowerCase();
				    }	  
				    				    
				    if (imei==null || imei.length()==0)
				    	Logger.error("[AdsMobi] No IMEI/MEID found");
				    
				    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				    if (androidId == null || androidId.length() == 0)
			    		Logger.error("[AdsMobi] No Androi ID found");
				    
				} catch (Exception e) {}
				
				if (imei==null)
					LogErrorStartService(mServiceType);
				else
				{
					try {					
						String packageName = context.getPackageName();					
						PackageManager pm = context.getPackageManager();
						PackageInfo pi = pm.getPackageInfo(packageName, 0);						
						String appPackage = pi.packageName;
						String appVersion = pi.versionName;
						
						SharedPreferences settings = context.getSharedPreferences(appPackage, Context.MODE_PRIVATE);
						// firstping defaults to true and is cleared only after a 200 reply. For
						// example, the first launch sends firststart=true and, if that succeeds,
						// later launches send false; if it fails, the next launch sends true
						// again.
						boolean firststart = settings.getBoolean("firstping", true);
						
						StringBuffer aurl = new StringBuffer("http://soma.smaato.net/oapi/dl.jsp");
						// Package and version are URL-encoded; the device id is appended as read.
						aurl.append("?app=").append(URLEncoder.encode(appPackage, "UTF-8"));
						aurl.append("&ownid=").append(imei);
						aurl.append("&version=").append(URLEncoder.encode(appVersion, "UTF-8"));
						aurl.append("&firststart=").append(firststart);		
										
						String theping = aurl.toString();
						
						Logger.info("[AdsMobi] Download tracking ping: " + theping);
						
						URL url;
						
						url = new URL(theping);
						
						conn = (HttpURLConnection)url.openConnection();
						conn.setRequestMethod("GET");
						// 10000 ms gives a 10 second limit for opening the connection.
						conn.setConnectTimeout(10000);
						conn.connect();
						// For status 400 and above getInputStream throws, so the catch below logs
						// it and the first-ping flag stays set.
						bin = conn.getInputStream();
						
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							if (firststart)
							{
								firststart=false;
								SharedPreferences.Editor editor = settings.edit();									    	   
							    editor.putBoolean("firstping",firststart);								    
							    editor.commit();
							}
						} 
	
					}
					catch (Exception ee) {
						Logger.error("[AdsMobi] " + ee.getMessage());
						LogErrorStartService(mServiceType);
					} finally
					{
						if (bin!=null)
							try { bin.close(); } catch (IOException e) {}
						if (conn!=null)
							conn.disconnect();
					}

					// Reached after the ping attempt whether it succeeded or not.
					result = true;
				}
			}
			
			return result;
		}

		@Override
		public void StopSession() {
		}

		@Override
		public boolean IsAsyncEmbedded() { return false; }
	}

	public class AdFonic extends AdServiceBase
	{
		protected AdFonic(ACountry country)
		{
			super(country, ServiceType.AD_FONIC);
		}

		@Override
		public boolean StartSession()
		{
			// INSTALL_TRACKED in this preferences file is set once a beacon request returns 200,
			// so later launches skip the beacon.
			SharedPreferences prefs = mCountry.getSharedPreferences("com.adfonic", Context.MODE_PRIVATE);
			String installTracked = prefs.getString("INSTALL_TRACKED", null);
			if (installTracked == null)
			{
				final String androidId = Settings.Secure.getString(mCountry.getContentResolver(), Settings.Secure.ANDROID_ID);

				String packageName = mCountry.getPackageName();

				HttpClient httpClient = ACountry.getDefaultHttpClient();
				HttpContext localContext = new BasicHttpContext();
				// The beacon URL carries the package name and the Android ID as two path segments.
				String beaconUrl = String.format("http://tracker.adfonic.net/is/%s/%s",packageName, androidId);
				HttpGet httpGet = new HttpGet(beaconUrl);
				HttpResponse response = null;
				try {
					response = httpClient.execute(httpGet, localContext);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					LogErrorStartService(mServiceType);
				} catch (IOException e) {
					LogErrorStartService(mServiceType);
					e.printStackTrace();
				}
				// An exception leaves response null and also ends here, so a failed request or a
				// non-200 status leaves INSTALL_TRACKED unset, and the beacon is sent again on the
				// next launch.
				if (response != null && response.getStatusLine() != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					SharedPreferences.Editor editPrefs = prefs.edit();
					editPrefs.putString("INSTALL_TRACKED", Boolean.TRUE.toString());
					editPrefs.commit();
				}
				else
				{
					LogErrorStartService(mServiceType);
				}
			}

			// Returns true whether or not the beacon was accepted.
			return true;
		}

		@Override
		public void StopSession() {
		}

		@Override
		public boolean IsAsyncEmbedded() { return false; }
	}

	public class Millennial extends AdServiceBase
	{
		protected Millennial(ACountry country)
		{
			super(country, ServiceType.MILLENNIAL);
		}

		@Override
		public boolean StartSession() {
			// param_0 is reported as the conversion goal id; StopSession has nothing to undo.
			String goalId = GetAdsParamsFromServiceType(mServiceType).param_0;
			MMBrandedSDK.reportConversionWithGoalId(mCountry, goalId);

			return true;
		}

		@Override
		public void StopSession() {
		}

		@Override
		public boolean IsAsyncEmbedded() { return false; }
	}

	public class Flurry extends AdServiceBase
	{
		protected Flurry(ACountry country)
		{
			super(country, ServiceType.FLURRY);
		}

		@Override
		public boolean StartSession() {
			String app_id = GetAdsParamsFromServiceType(mServiceType).param_0;
			// Paired with FlurryAgent.onEndSession in StopSession; returning true keeps this
			// instance in m_listServices so Shutdown makes that call.
			FlurryAgent.onStartSession(mCountry, app_id);

			return true;
		}

		@Override
		public void StopSession() {
			FlurryAgent.onEndSession(mCountry);
		}

		@Override
		public boolean IsAsyncEmbedded() { return true; }
	}

	public class TapJoy extends AdServiceBase
	{
		protected TapJoy(ACountry country)
		{
			super(country, ServiceType.TAP_JOY);
		}

		@Override
		public boolean StartSession() {
			AdParams params = GetAdsParamsFromServiceType(mServiceType);
			// Passes the first two configured strings; param_2 is not passed.
			TapjoyConnect.requestTapjoyConnect(mCountry, params.param_0, params.param_1);

			return true;
		}

		@Override
		public void StopSession() {
		}

		@Override
		public boolean IsAsyncEmbedded() { return false; }
	}

	/**
	 * Returns a new AdParams on each call. When GameConfig.getAdsParamsFromService returns false,
	 * the fields keep their empty defaults and only an info line is logged, so callers still get
	 * non-null strings.
	 */
	public AdParams GetAdsParamsFromServiceType(ServiceType type)
	{
		AdParams params = new AdParams();

		if (!GameConfig.getAdsParamsFromService(type, params))
		{
			Logger.info("[GetAdsParamsFromServiceType]: not implement for type: " + type);
		}
		else
		{
			Logger.info("[GetAdsParamsFromServiceType]: " + type + ": " + params.param_0 + ", " + params.param_1);
		}

		return params;
	}

	private ACountry mCountry;
	/**
	 * Written from the AdAsyncTask background thread and read by Shutdown, so every access holds
	 * the AdManager monitor: the synchronized block in InitService and the synchronized Shutdown.
	 */
	List<IAdService> m_listServices = new ArrayList<IAdService>();

	/**
	 * Background task for services without async handling of their own; Initialize fills it with
	 * add and then calls run once.
	 */
	private class AdAsyncTask extends AsyncTask<IAdService, Void, Void>
	{
		List<IAdService> listAsync = new ArrayList<IAdService>();

		public void add(IAdService service)
		{
			Logger.info("[AdAsyncTask] add " + service.getClass().getName() + " to async task");

			listAsync.add(service);
		}

		/**
		 * AsyncTask.execute may be called only once per task instance and from the main thread;
		 * Initialize makes a new task on each call. With an empty list execute is skipped, so
		 * doInBackground never runs.
		 */
		public void run()
		{
            if (listAsync.isEmpty())
        	{
            	Logger.info("[AdAsyncTask] no ads for async task...");
        	}
        	else
        	{
        		IAdService[] array = listAsync.toArray(new IAdService[listAsync.size()]);
        		Logger.info("[AdAsyncTask] " + array.length + " ads for async task");

        		execute(array);
        	}
		}

		@Override
		protected Void doInBackground(IAdService... params) {

			Logger.info("[AdAsyncTask] run...");

			if (params==null || params.length==0)
			{
				Logger.info("[AdAsyncTask] params is empty.");
			}
			else
			{
				// Services start one after another in the order they were added, so a slow network
				// request in one delays the next.
				for (int i=0; i<params.length; ++i)
				{
					InitService(params[i]);
				}
			}

			return null;
		}
	}

	public void Initialize(final ACountry country) {
		mCountry = country;
				// AdServiceInMobi and Flurry report IsAsyncEmbedded true and start in the loop
				// below; AdsMobi, AdFonic, Millennial and TapJoy start later on the background
				// task, in that order.
				IAdService[] services = {
						new AdServiceInMobi(mCountry),
						new AdsMobi(mCountry),
						new AdFonic(mCountry),
						new Millennial(mCountry),
						new Flurry(mCountry),
						new TapJoy(mCountry)
						};

				AdAsyncTask async = new AdAsyncTask();

				for (int i=0; i<services.length; ++i)
				{
					IAdService service = services[i];
					if (service.IsAsyncEmbedded())
					{
						Logger.info("[AdManager] service [" + service.getClass().getName() + "] is have embedded async feature.");
						InitService(service);
					}
					else
					{
						Logger.info("[AdManager] service [" + service.getClass().getName() + "] is NO have embedded async feature, add to AdAsyncTask.");
						async.add(service);
					}
				}

		        // Started after the loop, so background starts may still be running when
		        // Initialize returns, and they can register after a Shutdown that runs before they
		        // finish.
		        async.run();
	}

	/**
	 * A null service is ignored. A false result or an exception from StartSession is logged and
	 * keeps the service out of m_listServices, so StopSession is never called for it.
	 */
	private void InitService(IAdService service)
	{
		if (service!=null)
		{
			Logger.info("[" + service.getClass().getName() + "] StartSession begin...");

			try {
				if (service.StartSession())
				{
					synchronized (this) { m_listServices.add(service); }
					Logger.info("[" + service.getClass().getName() + "] StartSession end");
				}
				else
				{
					Logger.error("[" + service.getClass().getName() + "] StartSession fail");
				}
			}
			catch (Exception e) {
				Logger.error("[" + service.getClass().getName() + "] StartSession exception:" + e.toString());
			}
		}
	}

	/**
	 * Stops services in the order they registered, and catches each StopSession failure so the
	 * rest still stop. Clearing the list makes a second call do nothing until services start
	 * again.
	 */
	public synchronized void Shutdown() {

		for (int i=0; i<m_listServices.size(); ++i)
		{
			IAdService service = m_listServices.get(i);

			Logger.info("[" + service.getClass().getName() + "] StopSession begin...");

			try {
				service.StopSession();
			}
			catch (Exception e) {
				Logger.error("[" + service.getClass().getName() + "] StopSession exception:" + e.toString());
			}

			Logger.info("[" + service.getClass().getName() + "] StopSession end...");
		}

		m_listServices.clear();
	}
}
