package net.calroza.metrobel.utils;

import java.util.Date;

import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.UserStatsPassTypes;
import net.calroza.metrobel.model.VerificationCode;

/**
 * Código de verificación TITSA válido en una fecha, tomado de las estadísticas del usuario. Looks
 * it up the same way TempReceiptServiceImpl does, so a pending receipt shows the same code a
 * temporary receipt would carry.
 */
public class VerificationCodeTitsaUtils {

    private VerificationCodeTitsaUtils() {

    }

    /**
     * Shifts the date by the user's gap and returns the first code whose window strictly contains
     * it; "" when there are no stats or no window matches.
     */
    public static String verificationCode(Date date) {
        UserStatsPassTypes userStatsPassTypes = DataManagerImpl.instance().getUserStatsPassTypes();

        if (userStatsPassTypes == null) {
            return VerificationCode.instanceEmptyCode().getVerificationCode();
        }

        Date timestamp = new Date(date.getTime() + userStatsPassTypes.getGapMillis());
        for (VerificationCode verificationCode : userStatsPassTypes.getStatsAntifraud().getVerificationCodesTitsa()) {
            if (verificationCode.getValidFrom().before(timestamp) && verificationCode.getValidTo().after(timestamp)) {
                return verificationCode.getVerificationCode();
            }
        }
        return VerificationCode.instanceEmptyCode().getVerificationCode();
    }
}
