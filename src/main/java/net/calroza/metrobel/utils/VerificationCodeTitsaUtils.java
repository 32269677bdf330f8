package net.calroza.metrobel.utils;

import java.util.Date;

import net.calroza.metrobel.service.impl.TempReceiptServiceImpl;

/**
 * Código de verificación TITSA válido en una fecha, tomado de las estadísticas del usuario. Looks
 * it up through TempReceiptServiceImpl, so a pending receipt shows the same code a temporary
 * receipt would carry.
 */
public class VerificationCodeTitsaUtils {

    private VerificationCodeTitsaUtils() {

    }

    /**
     * @return the code whose window strictly contains the date shifted by the user's gap; "" when
     * there are no stats or no window matches
     */
    public static String verificationCode(Date date) {
        return TempReceiptServiceImpl.instance().getTitsaVerificationCode(date.getTime()).getVerificationCode();
    }
}
