/*
 * Part of the replacement back-end server (stubs/server), which stands in for the app's server that
 * can't be had. This file: the in-memory state of one user account (registration data, activation,
 * device session, wallet, passes, receipts, profiles, terms, points, TAD bookings).
 */
package net.calroza.metrobel.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UserAccount {

    long idUser;
    String email;
    String password;
    String name;
    String surname;
    String idNumber;
    String idNumberType;
    String mobileNumber;
    String zipCode;
    String languageCode;
    String birthdate;
    String imageColor = "#B0BEC5";

    /** False until the link e-mailed at registration is opened. */
    boolean active;
    /** The device session in use; a newly activated session replaces it. */
    String sessionCode;
    /** 0, or the status a run set: 410 (version not supported), 604 to 607 (account states). */
    int accountState;

    double walletBalance;
    long acceptedLopd;
    String deactivateUserMessage;

    /** idProfile to idUserFoProfile, for the profiles the user holds. */
    final Map<Long, Long> profiles = new LinkedHashMap<>();
    /** Passes in their wire form; keys starting with '_' stay on the server. */
    final List<JsonObject> passes = new ArrayList<>();
    /** Receipts, newest first. */
    final List<JsonObject> receipts = new ArrayList<>();
    /** Notifications, newest first. */
    final List<JsonObject> notifications = new ArrayList<>();
    /** Reward point entries, newest first; the first one carries the balance. */
    final List<JsonObject> rewardPointsEntries = new ArrayList<>();

    /** Present for TAD users only. */
    String tadJwt;
    String tadInfo;
    final List<JsonObject> activeTadBookings = new ArrayList<>();
    final List<JsonObject> historyTadBookings = new ArrayList<>();

    /** Check-in answers by transactionId: the app resends a request until it gets one. */
    final Map<String, Http.Reply> checkinReplies = new HashMap<>();

    long rewardPoints() {
        return rewardPointsEntries.isEmpty() ? 0 : rewardPointsEntries.get(0).get("actualBalance").getAsLong();
    }

    JsonObject pass(Long idPass) {
        for (JsonObject pass : passes) {
            if (idPass != null && pass.get("idPass").getAsLong() == idPass) {
                return pass;
            }
        }
        return null;
    }
}
