/*
 * Builds temporary receipts for passes scanned with a TITSA QR code and returns either an
 * exception or the receipt. Both public createTempReceipt overloads first pick the verification
 * code valid at the shifted scan time. They then delegate to a private builder: one for passes
 * without origin and destination, one for origin-destination trips. Each builder reads the user
 * stats from the data manager, finds the stats entry for the pass type, shifts the timestamp by
 * the stats gap and hands everything to the receipt factory. The collaborators are static fields
 * filled in only by instance(), so instance() has to run before any other method is used.
 */
package net.calroza.metrobel.service.impl;

import java.util.Date;
import java.util.List;

import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.EstimatedLineDto;
import net.calroza.metrobel.model.EstimatedRateDto;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.StatsPassType;
import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.UserStatsPassTypes;
import net.calroza.metrobel.model.VerificationCode;
import net.calroza.metrobel.model.enums.Operator;
import net.calroza.metrobel.service.TempReceiptService;
import net.calroza.metrobel.utils.Either;
import net.calroza.metrobel.utils.QrCodeTitsa;

public class TempReceiptServiceImpl implements TempReceiptService {

    private static final String TAG_LOG = "TempReceiptServiceImpl";

    /**
     * Lazily created singleton; stays null until the first instance() call.
     */
    private static TempReceiptServiceImpl tempReceiptService;

    /**
     * The four collaborators below are resolved in the same step as the singleton and remain null
     * until instance() has run.
     */
    private static EstimatedLineServiceImpl estimatedLineService;
    private static EstimatedRateServiceImpl estimatedRateService;
    private static TempReceiptFactory tempReceiptFactory;
    private static DataManager dataManager;

    /**
     * On the first call this creates the singleton and wires all collaborators; later calls return
     * the same object without looking them up again.
     */
    public static TempReceiptService instance() {
        if (tempReceiptService == null) {
            tempReceiptService = new TempReceiptServiceImpl();

            estimatedLineService = EstimatedLineServiceImpl.instance();
            estimatedRateService = EstimatedRateServiceImpl.instance();
            dataManager = DataManagerImpl.instance();
            tempReceiptFactory = TempReceiptFactory.instance();
        }
        return tempReceiptService;
    }

    @Override
    public Either<Exception, TempReceipt> createTempReceipt(Pass pass, QrCodeTitsa qrCodeTitsa, Long timestampLong, String userGuid) {
        // The verification code is worked out here from the raw timestamp, and the private builder
        // applies the same gap shift again for the receipt's cancellation time.
        VerificationCode verificationCode = this.getTitsaVerificationCode(timestampLong);

        return createTempReceipt(pass, qrCodeTitsa.getCode(), timestampLong, Operator.TITSA, verificationCode, userGuid);
    }

    @Override
    public Either<Exception, TempReceipt> createTempReceipt(Pass pass, QrCodeTitsa qrCodeTitsa, Long timestampLong,
                                                            String origin, String destination, Integer quantity, Double distance, String userGuid) {
        VerificationCode verificationCode = this.getTitsaVerificationCode(timestampLong);

        return createTempReceiptOriginDestination(pass, qrCodeTitsa.getCode(), timestampLong, Operator.TITSA, verificationCode,
                origin, destination, quantity, distance, userGuid);
    }

    @Override
    public VerificationCode getTitsaVerificationCode(Long timestampLong) {
        UserStatsPassTypes userStatsPassTypes = this.dataManager.getUserStatsPassTypes();
        VerificationCode verificationCode;

        if (userStatsPassTypes == null) {
            verificationCode = VerificationCode.instanceEmptyCode();
        } else {
            Date timestamp = new Date(timestampLong + userStatsPassTypes.getGapMillis());
            verificationCode = this.filterByCancellationTime(userStatsPassTypes.getStatsAntifraud().getVerificationCodesTitsa(),
                    timestamp);
        }

        return verificationCode;
    }

    /**
     * The first code in list order whose window strictly contains the time wins, so both
     * boundaries are excluded: with a window of 1000..2000, time 1500 matches but 1000 or 2000
     * does not. An empty list or no match yields the empty code.
     */
    private VerificationCode filterByCancellationTime(final List<VerificationCode> verificationCodes, final Date cancellationTime) {
        for (VerificationCode verificationCode : verificationCodes) {
            if (verificationCode.getValidFrom().before(cancellationTime) && verificationCode.getValidTo().after(cancellationTime)) {
                return verificationCode;
            }
        }
        return VerificationCode.instanceEmptyCode();

    }

    /**
     * Returns Left instead of throwing, so callers must check which side they got.
     */
    private Either<Exception, TempReceipt> createTempReceipt(Pass pass, String sn, Long timestampLong, Operator operator, VerificationCode antiCode, String userGuid) {
        // Passes carrying origin and destination are refused here; they are handled only by
        // createTempReceiptOriginDestination.
        if (pass.hasOriginDestinationInformation()) {
            return Either.left(new Exception("No temporary receipt should be created for a pass with the origin and destination set"));
        }

        UserStatsPassTypes userStatsPassTypes = this.dataManager.getUserStatsPassTypes();

        if (userStatsPassTypes == null) {
            return Either.left(new Exception("No stats found for user; we are not able to generate a temporary receipt"));
        }

        // A pass whose type id has no stats entry cannot be priced or estimated, so it ends as
        // Left.
        StatsPassType statsPassType = this.findStat(userStatsPassTypes.getStatsPassTypes(), pass);
        if (statsPassType == null) {
            return Either.left(new Exception("No stats found for Pass [" + pass.getName() + "]; we are not able to generate a temporary receipt"));
        }

        // Cancellation time is scan time plus the user's gap. This is the same instant used to
        // choose the verification code, so the code, the estimates and the receipt all refer to
        // one moment.
        Date cancellationTimestamp = new Date(timestampLong + userStatsPassTypes.getGapMillis());
        // Line and rate estimates are computed only on this plain path; the origin-destination
        // path passes the trip data instead.
        EstimatedLineDto estimatedLineDto = this.estimatedLineService.getEstimatedLine(statsPassType, sn, cancellationTimestamp);
        EstimatedRateDto estimatedRateDto = this.estimatedRateService.getEstimatedRate(statsPassType, sn, cancellationTimestamp);

        return tempReceiptFactory.newTempReceipt(pass, sn, cancellationTimestamp, operator, userStatsPassTypes, statsPassType,
                antiCode, estimatedLineDto, estimatedRateDto, userGuid);
    }

    /**
     * Same stats checks as the plain builder, but it skips the origin/destination guard and the
     * estimates, and forwards origin, destination, quantity and distance unchanged to the factory.
     */
    private Either<Exception, TempReceipt> createTempReceiptOriginDestination(Pass pass, String sn, Long timestampLong, Operator operator, VerificationCode antiCode,
                                                                              String codeOrigin, String codeDestination, Integer quantity, Double distance, String userGuid) {
        UserStatsPassTypes userStatsPassTypes = this.dataManager.getUserStatsPassTypes();

        if (userStatsPassTypes == null) {
            return Either.left(new Exception("No stats found for user; we are not able to generate a temporary receipt"));
        }

        StatsPassType statsPassType = this.findStat(userStatsPassTypes.getStatsPassTypes(), pass);
        if (statsPassType == null) {
            return Either.left(new Exception("No stats found for Pass [" + pass.getName() + "]; we are not able to generate a temporary receipt"));
        }

        Date cancellationTimestamp = new Date(timestampLong + userStatsPassTypes.getGapMillis());

        return tempReceiptFactory.newTempReceiptOriginDestination(pass, sn, cancellationTimestamp, operator, userStatsPassTypes, statsPassType,
                antiCode, codeOrigin, codeDestination, quantity, distance, userGuid);
    }

    /**
     * Linear search by pass type id that returns the first match or null. equals is called on the
     * pass's id, so that id must not be null.
     */
    private StatsPassType findStat(List<StatsPassType> statsPassTypes, Pass pass) {
        for (StatsPassType statsPassType : statsPassTypes) {
            if (pass.getIdPassType().equals(statsPassType.getPassType().getIdPassType())) {
                return statsPassType;
            }
        }
        return null;
    }
}
