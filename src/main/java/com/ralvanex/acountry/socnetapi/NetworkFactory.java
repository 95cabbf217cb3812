package com.ralvanex.acountry.socnetapi;

import android.content.Intent;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Creates the adapter of each network the game asks for, and packs profiles into the JSON the game
 * reads. The adapter in a sign-in flow is the current one: the activity's resume and results go to it.
 */
public class NetworkFactory {
	private final ACountry mActivity;
	private boolean mUseDevServer = false;
	private NetworkAdapter mCurrent = null;

	public NetworkFactory(ACountry activity) {
		mActivity = activity;
	}

	/**
	 * @param network "gp" Google Play Games
	 * @return null for a network that has no adapter here
	 */
	public NetworkAdapter createAdapter(String network, boolean useDevServer) {
		Logger.info("[NetworkFactory] createAdapter: " + network + " dev server: " + useDevServer);
		mUseDevServer = useDevServer;
		if ("gp".equals(network)) {
			return new GooglePlayServicesAdapter(mActivity, this);
		}
		Logger.error("[NetworkFactory] no adapter for network: " + network);
		return null;
	}

	boolean useDevServer() {
		return mUseDevServer;
	}

	void setCurrent(NetworkAdapter adapter) {
		mCurrent = adapter;
	}

	public void onResume() {
		if (mCurrent != null) {
			mCurrent.onResume();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mCurrent != null) {
			mCurrent.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * One JSON object per profile (UserProfile.toJSON); null entries are left out.
	 */
	public JSONArray packUserProfiles(List<UserProfile> profiles) throws JSONException {
		JSONArray packed = new JSONArray();
		if (profiles != null) {
			for (UserProfile profile : profiles) {
				if (profile != null) {
					packed.put(profile.toJSON());
				}
			}
		}
		return packed;
	}
}
