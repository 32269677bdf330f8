/*
 * Supplies PassConverter with a RechargeableMoneyPass and reads its money-related fields from
 * JSON. A single instance is created lazily through instance().
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.RechargeableMoneyPass;
import net.calroza.metrobel.model.enums.RateCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeableMoneyPassConverter extends PassConverter<RechargeableMoneyPass> {

	private static RechargeableMoneyPassConverter rechargeableMoneyPassConverter;

	private RechargeableMoneyPassConverter() {
		super();
	}

	public static RechargeableMoneyPassConverter instance() {
		if (rechargeableMoneyPassConverter == null) {
			rechargeableMoneyPassConverter = new RechargeableMoneyPassConverter();
		}
		return rechargeableMoneyPassConverter;
	}

	@Override
	protected RechargeableMoneyPass newPass() {
		return new RechargeableMoneyPass();
	}

	@Override
	protected void populateSpecificProperties(RechargeableMoneyPass moneyPass, JSONObject jsonObject) throws JSONException {
		moneyPass.setInitialVariableMoney(jsonObject.getDouble("initialVariableMoney"));
		moneyPass.setMinMoney(jsonObject.getDouble("minMoney"));
		moneyPass.setMaxMoney(jsonObject.getDouble("maxMoney"));
		moneyPass.setStep(jsonObject.getDouble("step"));
		moneyPass.setBalance(jsonObject.getDouble("balance"));
		if (!jsonObject.isNull("rateCode")) {
			moneyPass.setRateCode(RateCode.valueOf(jsonObject.getString("rateCode")));
		}
	}

}
