/*
 * Supplies the money-pass parts to the generic PassConverter. It provides a fresh MoneyPass to
 * fill, then reads the initial money, balance and an optional rate code from the pass JSON.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.MoneyPass;
import net.calroza.metrobel.model.enums.RateCode;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyPassConverter extends PassConverter<MoneyPass> {

    private static MoneyPassConverter moneyPassConverter;

    private MoneyPassConverter() {
    }

    public static MoneyPassConverter instance() {
        if (moneyPassConverter == null) {
            moneyPassConverter = new MoneyPassConverter();
        }
        return moneyPassConverter;
    }

    @Override
    protected MoneyPass newPass() {
        return new MoneyPass();
    }

    @Override
    protected void populateSpecificProperties(MoneyPass pass, JSONObject json) throws JSONException {
        pass.setInitialMoney(json.getDouble("initialMoney"));
        pass.setBalance(json.getDouble("balance"));
        // A missing or JSON-null rateCode leaves the field unset. A string that matches no
        // RateCode constant makes valueOf throw IllegalArgumentException.
        if (!json.isNull("rateCode")) {
            pass.setRateCode(RateCode.valueOf(json.getString("rateCode")));
        }
    }

}
