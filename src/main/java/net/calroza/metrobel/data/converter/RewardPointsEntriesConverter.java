/*
 * Turns a JSON array of reward-point entries into a list of RewardPointsEntrie objects. It uses a
 * lazily created shared instance and converts one element at a time.
 */
package net.calroza.metrobel.data.converter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calroza.metrobel.model.RewardPointsEntrie;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardPointsEntriesConverter {

	private static RewardPointsEntriesConverter rewardPointsEntriesConverter;

	public static RewardPointsEntriesConverter instance() {
		if (rewardPointsEntriesConverter == null) {
			rewardPointsEntriesConverter = new RewardPointsEntriesConverter();
		}
		return rewardPointsEntriesConverter;
	}

	/**
	 * Keeps the array's order, and an empty array gives an empty list. If any element is not an
	 * object or lacks a key, the whole call throws JSONException and no partial list is returned.
	 */
	public List<RewardPointsEntrie> convert(JSONArray jsonArray) throws JSONException {
		List<RewardPointsEntrie> rewardPointsEntries = new ArrayList<>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			rewardPointsEntries.add(convertRewardPointsEntrieJSONToRewardPointsEntrie(jsonObject));			
		}

		return rewardPointsEntries;
	}

	/**
	 * All six keys are required. credit and debit are read independently, and nothing checks that
	 * exactly one of them is true.
	 */
	private RewardPointsEntrie convertRewardPointsEntrieJSONToRewardPointsEntrie(JSONObject jsonObject) throws JSONException {
		RewardPointsEntrie rewardPointsEntrie;
		String description = jsonObject.getString("description");
		Date creationDate = DateUtils.convert(jsonObject.getString("creationDate"));
		long amount = jsonObject.getLong("amount");
		long actualBalance = jsonObject.getLong("actualBalance");
		boolean credit = jsonObject.getBoolean("credit");
		boolean debit = jsonObject.getBoolean("debit");
		rewardPointsEntrie = RewardPointsEntrie.instance(description, creationDate, amount, actualBalance, credit, debit);
		return rewardPointsEntrie;
	}

}
