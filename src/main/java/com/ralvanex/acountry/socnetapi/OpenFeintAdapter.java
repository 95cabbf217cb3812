/*
 * Provides an OpenFeint NetworkAdapter that only loads its app settings and otherwise reports no
 * capability. The constructor reads the "of" preferences bundle, using the useDevServer() flag,
 * into four fields and creates empty profile holders. Each action method returns false or null
 * straight away.
 */
package com.ralvanex.acountry.socnetapi;

import android.os.Bundle;

import com.ralvanex.acountry.ACountry;
import com.ralvanex.acountry.GameConfig;
import com.ralvanex.acountry.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenFeintAdapter extends NetworkAdapter{
	private String app_name;
	private String app_id;
	private String app_key;
	private String app_secret_key;

	OpenFeintAdapter (ACountry activity, NetworkFactory factory) {
		super(activity, factory);
		Logger.info("[OPENFEINT] create adapter");

		this.userProfile = new UserProfile();
		this.friendsProfiles = new ArrayList<>();

		// The four settings are stored but not read anywhere else in this class.
		Bundle metadata = GameConfig.getSocNetAdapterPreferences("of", useDevServer());
		this.app_name = metadata.getString("app_name");
		this.app_id = metadata.getString("app_id");
		this.app_key = metadata.getString("app_key");
		this.app_secret_key = metadata.getString("app_secret_key");
	}

	@Override
	public HashMap<String, String> getSocialRequest(boolean doClear) {
		return null;
	}

	@Override
	public boolean removeSocialRequest(HashMap<String, String> values) {
		return false;
	}

	@Override
	public boolean login(final String authenticate_server) {
		Logger.info("[OPENFEINT] start login...");
		return false;
	}

	private void initCurrentUserAfterLogin(){
	}
	
	@Override
	public boolean isLogged() {
		// Returns the inherited flag, which nothing in this class sets.
		return isLogged;
	}

	@Override
	public boolean queryFriends() {
		Logger.info("[OPENFEINT] query users...");
		return false;
	}

	@Override
	public boolean inviteFriend(final String userId, String message) {
		return false;
	}

	@Override
	public void deInit() {
	}

	@Override
	public int getFlags() {
		return 4;
	}

	@Override
	public boolean sendToWall(HashMap<String, String> values) {
		return false;
	}

	@Override
	public boolean requestUsersProfiles(String ids_str, long query_id) {
		return false;
	}

	@Override
	public boolean sendScore(String category, int value) {
		return false;
	}

    /**
     * Refreshes friends through the inherited refreshFriends when the dashboard closes.
     */
    protected void onDashboardClosed() {
        refreshFriends();
    }

	@Override
	public boolean loginFanClub(int fan_club) {
		return false;
	}

	@Override
	public boolean isFanClubAvailable(int fan_club) {
		// Only fan club 0 is reported as available, while loginFanClub still returns false for
		// every club.
		return fan_club == 0;
	}

	@Override
	public boolean logout() {
		return false;
	}
}
