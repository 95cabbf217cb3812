/*
 * Keeps a profile's common fields, all empty by default, together with the JSON it was read from.
 * The static parsers fill the fields from one network's JSON and set the two-letter network id.
 * toJSON merges the original JSON with the fields for the game, and the setters let adapters fill
 * a profile field by field.
 */
package com.ralvanex.acountry.socnetapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's profile on a network, as the adapters read it, with the network's own JSON kept
 * beside it. NetworkFactory.packUserProfiles hands it to the game through toJSON.
 */
public class UserProfile {
	String userID = "";
	String firstName = "";
	String lastName = "";
	String alias = "";
	String gender = "";
	String avatar = "";
	String country = "";
	String networkID = "";
	boolean canBeInvited = false;
	JSONObject originalJSON = new JSONObject();

	/**
	 * Clears every field and the original JSON.
	 */
	public void empty() {
		userID = firstName = lastName = alias = gender = avatar = country = networkID = "";
		canBeInvited = false;
		originalJSON = new JSONObject();
	}

	/**
	 * A Kakao user: user_id, nickname and profile_image_url.
	 */
	public static UserProfile parseKakaoProfile(JSONObject json) {
		UserProfile profile = new UserProfile();
		// optString gives an empty string for a missing key, so any field the answer lacks stays
		// empty.
		profile.userID = json.optString("user_id");
		profile.firstName = json.optString("nickname");
		profile.avatar = json.optString("profile_image_url");
		profile.networkID = "KK";
		// The passed object itself is kept, not a copy, so later changes to it show up in toJSON.
		profile.originalJSON = json;
		return profile;
	}

	/**
	 * An Odnoklassniki user of users.getInfo or users.getCurrentUser: uid, first_name, last_name,
	 * gender and the pictures pic_3, else pic_2.
	 */
	public static UserProfile parseOdnoklassnikiProfile(JSONObject json) {
		UserProfile profile = new UserProfile();
		profile.userID = json.optString("uid");
		profile.firstName = json.optString("first_name");
		profile.lastName = json.optString("last_name");
		profile.gender = json.optString("gender");
		// pic_2 is used only when pic_3 is absent; a pic_3 that is present but empty is kept.
		profile.avatar = json.optString("pic_3", json.optString("pic_2"));
		profile.networkID = "OD";
		profile.originalJSON = json;
		return profile;
	}

	/**
	 * The keys of the original JSON, overwritten by the profile's own fields.
	 */
	JSONObject toJSON() throws JSONException {
		// Copied through its text, so the puts below never change originalJSON; an original key
		// with one of these names, such as Odnoklassniki's uid, is replaced by the field, while
		// others such as pic_3 pass through unchanged.
		JSONObject json = new JSONObject(originalJSON.toString());
		json.put("uid", userID);
		json.put("first_name", firstName);
		json.put("last_name", lastName);
		json.put("alias", alias);
		json.put("gender", gender);
		json.put("avatar", avatar);
		json.put("country", country);
		json.put("network", networkID);
		json.put("can_be_invited", canBeInvited);
		return json;
	}

	@Override
	public String toString() {
		try {
			return toJSON().toString();
		} catch (JSONException e) {
			// When the JSON can't be built, the bare user id is returned instead.
			return userID;
		}
	}

	public String getUserID() { return userID; }
	public String getUserFirstName() { return firstName; }
	/**
	 * Returns the live object, not a copy.
	 */
	public JSONObject getOriginalJSON() { return originalJSON; }

	public void setUserID(String id) { userID = id; }
	public void setUserFirstName(String name) { firstName = name; }
	public void setUserLastName(String name) { lastName = name; }
	public void setUserAlias(String name) { alias = name; }
	public void setGender(String value) { gender = value; }
	public void setAvatar(String url) { avatar = url; }
	public void setCountry(String value) { country = value; }
	public void setNetworkID(String id) { networkID = id; }
	public void setCanBeInvited(boolean value) { canBeInvited = value; }
}
