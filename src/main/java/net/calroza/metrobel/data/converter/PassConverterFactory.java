/*
 * Lazily created singleton that maps a pass type enum value to the matching PassConverter
 * singleton, so callers can convert a pass once its type is known.
 */
package net.calroza.metrobel.data.converter;

import net.calroza.metrobel.model.MoneyPass;
import net.calroza.metrobel.model.RechargeableMoneyPass;
import net.calroza.metrobel.model.SlideWindowPass;
import net.calroza.metrobel.model.TripsPass;
import net.calroza.metrobel.model.enums.PassTypeEnum;

public class PassConverterFactory {


    private static PassConverterFactory passConverterFactory;
    private static PassConverter<MoneyPass> moneyPassConverter;
    private static PassConverter<RechargeableMoneyPass> rechargeableMoneyPassPassConverter;
    private static PassConverter<TripsPass> tripsPassConverter;
    private static PassConverter<SlideWindowPass> slideWindowPassConverter;


    /**
     * The first call creates the factory and fetches the four converter singletons into static
     * fields; later calls return the same factory without fetching them again.
     */
    public static PassConverterFactory instance() {
        if(passConverterFactory == null) {
            passConverterFactory = new PassConverterFactory();
            moneyPassConverter = MoneyPassConverter.instance();
            rechargeableMoneyPassPassConverter = RechargeableMoneyPassConverter.instance();
            tripsPassConverter = TripsPassConverter.instance();
            slideWindowPassConverter = SlideWindowPassConverter.instance();
        }
        return passConverterFactory;
    }

    private PassConverterFactory() {

    }

    /**
     * Returns a raw PassConverter. Because equals is called on the constant, a null argument does
     * not throw. Both null and any enum value outside the four checked, such as UNDEFINED, return
     * null, so callers must check the result.
     */
    public PassConverter getConverter(PassTypeEnum passTypeEnum) {
        if(PassTypeEnum.MONEY.equals(passTypeEnum)) {
            return moneyPassConverter;
        } else if(PassTypeEnum.RECHARGEABLE_MONEY.equals(passTypeEnum)) {
            return rechargeableMoneyPassPassConverter;
        } else if(PassTypeEnum.TRIPS.equals(passTypeEnum)) {
            return tripsPassConverter;
        } else if(PassTypeEnum.SLIDE_WINDOW.equals(passTypeEnum)) {
            return slideWindowPassConverter;
        }
        return null;
    }
}
