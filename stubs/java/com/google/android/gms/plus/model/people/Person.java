/*
 * Stand-in for Google+'s Person (social service, not rebuilt): a person as the service's JSON
 * gives it (id, displayName, name.givenName/familyName, nickname, gender, image.url,
 * currentLocation).
 */
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

public class Person {
    private final JSONObject json;

    public static class Gender {
        public static final int MALE = 0;
    }

    public static class Name {
        private final JSONObject json;

        Name(JSONObject json) { this.json = json; }

        public String getGivenName() { return json.optString("givenName", null); }
        public String getFamilyName() { return json.optString("familyName", null); }
    }

    public static class Image {
        private final JSONObject json;

        Image(JSONObject json) { this.json = json; }

        public boolean hasUrl() { return json.has("url"); }
        public String getUrl() { return json.optString("url", null); }
    }

    public Person(JSONObject json) {
        this.json = json;
    }

    public boolean hasId() { return json.has("id"); }
    public String getId() { return json.optString("id", null); }
    public boolean hasName() { return json.has("name"); }
    public Name getName() { return new Name(json.optJSONObject("name")); }
    public boolean hasDisplayName() { return json.has("displayName"); }
    public String getDisplayName() { return json.optString("displayName", null); }
    public boolean hasNickname() { return json.has("nickname"); }
    public String getNickname() { return json.optString("nickname", null); }
    public boolean hasGender() { return json.has("gender"); }
    public int getGender() { return json.optInt("gender"); }
    public boolean hasImage() { return json.has("image"); }
    public Image getImage() { return new Image(json.optJSONObject("image")); }
    public boolean hasCurrentLocation() { return json.has("currentLocation"); }
    public String getCurrentLocation() { return json.optString("currentLocation", null); }
}
