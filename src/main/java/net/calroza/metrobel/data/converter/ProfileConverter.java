/*
 * Converts a JSON array of profile constraint objects into a list of Profile models, keeping their
 * order. Each element is mapped field by field, and any missing key aborts the whole array with a
 * JSONException.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.model.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileConverter implements Converter<JSONArray, List<Profile>> {

    private static ProfileConverter profileConverter;

    /**
     * The constructor is private, so this lazy check is the only way to get the converter;
     * PassConverter stores the result.
     */
    public static ProfileConverter instance() {
        if (profileConverter == null)
            profileConverter = new ProfileConverter();
        return profileConverter;
    }

    private ProfileConverter() {
    }


    @Override
    public List<Profile> convert(JSONArray profileConstraintsJSON) throws JSONException {
        List<Profile> profileList = new ArrayList<>();
        for (int profileCounter = 0;
             profileCounter < profileConstraintsJSON.length();
             profileCounter++) {
            Profile profile = convertProfileJSONToProfile(profileConstraintsJSON.getJSONObject(profileCounter));
            profileList.add(profile);
        }

        return profileList;
    }

    /**
     * All six keys are required; a new Profile is created for each element, so objects are never
     * shared between entries.
     */
    private Profile convertProfileJSONToProfile(JSONObject profileJSON) throws JSONException {
        Profile profile = new Profile();

        profile.setId(profileJSON.getLong("id"));
        profile.setIdUserFoProfile(profileJSON.getLong("idUserFoProfile"));
        profile.setCode(profileJSON.getString("code"));
        profile.setDescription(profileJSON.getString("description"));
        profile.setAccreditingDocument(profileJSON.getString("accreditingDocument"));
        profile.setProfileBelongsPassHolder(profileJSON.getBoolean("profileBelongsPassHolder"));
        return profile;
    }
}
