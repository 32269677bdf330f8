package net.calroza.metrobel.service;

import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.VerificationCode;
import net.calroza.metrobel.utils.Either;
import net.calroza.metrobel.utils.QrCodeTitsa;

public interface TempReceiptService {

    /**
     * There is no throws clause, so checked failures come back as the Exception side of the
     * Either.
     */
    Either<Exception, TempReceipt> createTempReceipt(final Pass pass, final QrCodeTitsa qrCodeTitsa, final Long timestampLong, final String origin, final String destination, final Integer quantity, final Double distance, final String userGuid);

    /**
     * This shorter overload omits origin, destination, quantity and distance.
     */
    Either<Exception, TempReceipt> createTempReceipt(final Pass pass, final QrCodeTitsa qrCodeTitsa, final Long timestampLong, final String userGuid);

    /**
     * The TITSA verification code valid at the time, shifted by the user's gap; the empty code when
     * there are no stats or no window matches.
     */
    VerificationCode getTitsaVerificationCode(Long timestampLong);

}
