/*
 * Converts a user JSON object into a User by setting each field in turn. It hands the profiles
 * array to ProfileConverter and the latestLopd object to TermsAndConditionsConverter. Both
 * delegates are static fields assigned when instance() first runs, and the private constructor
 * routes every use through that method.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConverter implements Converter<JSONObject, User> {

    private static UserConverter userConverter;

    private static ProfileConverter profileConverter;
    private static TermsAndConditionsConverter termsAndConditionsConverter;

    private UserConverter() {
    }

    public static UserConverter instance() {
        if (userConverter == null) {
            userConverter = new UserConverter();
            profileConverter = ProfileConverter.instance();
            termsAndConditionsConverter = TermsAndConditionsConverter.instance();
        }
        return userConverter;
    }

    @Override
    public User convert(JSONObject userJSON) throws JSONException {

        User user = new User();

        user.setIdUser(userJSON.getLong("idUser"));
        user.setName(userJSON.getString("name"));
        user.setSurname(userJSON.getString("surname"));
        user.setEmail(userJSON.getString("email"));
        user.setMobileNumber(userJSON.getString("mobileNumber"));
        user.setIdNumber(userJSON.getString("idNumber"));
        // walletBalance is read as a double, so an integer value such as 10 becomes 10.0.
        user.setWalletBalance(userJSON.getDouble("walletBalance"));
        user.setBirthdate(userJSON.getString("birthdate"));

        JSONArray profilesJSONArray = userJSON.getJSONArray("profiles");
        user.setProfiles(profileConverter.convert(profilesJSONArray));
        user.setIdLopd(userJSON.getString("idLopd"));
        // latestLopd must be a JSON object. An explicit null or a missing key throws JSONException
        // here and aborts the whole user conversion.
        user.setLatestLopd(termsAndConditionsConverter.convert(userJSON.getJSONObject("latestLopd")));

        // isAcceptLastLopd is read at the user level as well, separately from the same-named key
        // inside latestLopd.
        user.setAcceptLastLopd(userJSON.getBoolean("isAcceptLastLopd"));
        user.setDeactivateUserMessage(userJSON.getString("deactivateUserMessage"));

        return user;
    }
}
