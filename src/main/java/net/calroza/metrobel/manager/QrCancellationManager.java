/*
 * Runs the QR check-in and checkout flow: each scanned code is added to a process object,
 * validated into a status, and then executeCancellationProcess turns the process state into a
 * request. The two factory methods fix the mode: check-in holds a pass and an audio manager,
 * checkout holds a receipt. Callers call validate(qrCode), then executeCancellationProcess(), then
 * read the getter for the request that was built. Check-in picks a path by code kind (profile
 * verification, TAD, Titsa, otherwise MTSA); a Titsa code can need origin selection, or a first
 * step that creates a temporary receipt followed by a second step that builds the request. The
 * static destinationSelectionCheckinRequest rebuilds a request from one stored in shared
 * preferences.
 */
package net.calroza.metrobel.manager;

import android.location.Location;
import android.util.Log;

import java.util.UUID;

import net.calroza.metrobel.dao.impl.CancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.location.impl.LocationServiceImpl;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.CheckoutCancellationRequest;
import net.calroza.metrobel.model.CheckoutExpressCancellationRequest;
import net.calroza.metrobel.model.EstimatedStatsDto;
import net.calroza.metrobel.model.LocationDataRequest;
import net.calroza.metrobel.model.MoneyPass;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.QrCancellationProcess;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.enums.LocationType;
import net.calroza.metrobel.model.enums.Operator;
import net.calroza.metrobel.model.enums.PassTypeEnum;
import net.calroza.metrobel.model.enums.QrCancellationProcessStatus;
import net.calroza.metrobel.model.enums.RateCode;
import net.calroza.metrobel.service.impl.TempReceiptServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.Either;
import net.calroza.metrobel.utils.ObjectUtils;
import net.calroza.metrobel.utils.QrCodeMtsa;
import net.calroza.metrobel.utils.QrCodeTad;
import net.calroza.metrobel.utils.QrCodeTitsa;
import net.calroza.metrobel.utils.QrCodeTitsaUtils;
import net.calroza.metrobel.validator.QrCodeValidator;
import net.calroza.metrobel.validator.QrCodeValidatorFactory;

/**
 * Manages Qr cancellation process and builds the requests for cancellation (checkin/checkout)
 */
public class QrCancellationManager {

    private static final String TAG_LOG = QrCancellationManager.class.getName();

    /**
     * Static, so every manager and the static destinationSelectionCheckinRequest read the same
     * data manager.
     */
    private static final DataManager dataManager = DataManagerImpl.instance();
    /**
     * Holds the scanned codes, status, cancellation time, transaction id, line data and estimated
     * stats that every validate and execute step reads and writes.
     */
    private final QrCancellationProcess qrCancellationProcess = QrCancellationProcess.instance();
    private final QrCodeValidator qrValidator =
            QrCodeValidatorFactory.instance("DEFAULT_VALIDATOR");

    /**
     * In check-in mode pass is set and receipt is null; in checkout mode it is the other way
     * round, and only the matching paths read each field.
     */
    private final Operator operator;
    private final Pass pass;
    private final Receipt receipt;
    private final boolean isCheckoutCancellation;
    private final Long idAdvertisement;
    private final LocationType locationType;

    /**
     * Null for checkout managers; only titsaCheckin, which runs in check-in mode, plays sounds
     * through it.
     */
    private final CancellationAudioManager cancellationAudioManager;

    /**
     * Each of these three stays null until executeCancellationProcess builds it; one run fills at
     * most one, chosen by mode and receipt type.
     */
    private CancellationRequest cancellationRequest;
    private CheckoutCancellationRequest checkoutCancellationRequest;
    private CheckoutExpressCancellationRequest checkoutExpressCancellationRequest;

    private QrCancellationManager(Pass pass, Receipt receipt, Operator operator,
            boolean isCheckoutCancellation, Long idAdvertisement, LocationType locationType,
            CancellationAudioManager cancellationAudioManager) {
        this.operator = operator;
        this.pass = pass;
        this.receipt = receipt;
        this.isCheckoutCancellation = isCheckoutCancellation;
        this.idAdvertisement = idAdvertisement;
        this.locationType = locationType;
        this.cancellationAudioManager = cancellationAudioManager;
    }

    /**
     * Instances for checkin operations.
     */
    public static QrCancellationManager initForCheckin(Pass pass, Long idAdvertisement,
            LocationType locationType, CancellationAudioManager cancellationAudioManager) {
        // Check-in takes its operator from the pass; validateCheckinQr later compares the scanned
        // code against it.
        Operator operator = pass.getOperator();
        return new QrCancellationManager(pass, null, operator, false, idAdvertisement, locationType,
                cancellationAudioManager);
    }


    /**
     * Instances for checkout operations.
     */
    public static QrCancellationManager initForCheckout(Receipt receipt, LocationType locationType) {
        Operator operator;
        // A null or empty receipt gives VIAMOVIL; otherwise the receipt chooses between TITSA and
        // MTSA.
        if (!ObjectUtils.notNullOrEmpty(receipt)) {
            operator = Operator.VIAMOVIL;
        } else {
            operator = receipt.isTitsaOperator() ? Operator.TITSA : Operator.MTSA;
        }
        // No pass, advertisement id or audio manager is given, since the checkout paths use only
        // the receipt, the location type and the process.
        return new QrCancellationManager(null, receipt, operator, true, null, locationType, null);
    }


    /**
     * Returns <b>true</b> id no qr code has been read, <b>false</b> otherwise.
     */
    public boolean isProcessStarting() {
        // The status is null until the first code has been validated and given a status.
        return qrCancellationProcess.getStatus() == null;
    }

    /**
     * Updates the process status with a regular bus Qr Code (usefull when we return from origin
     * selection).
     */
    public void updateCancellationProcess(String line, String direction, String startingStops) {
        qrCancellationProcess.updateWithLine(line, direction, startingStops);
    }

    /**
     * Returns the cancellation request for checkout operations.
     */
    public CheckoutCancellationRequest getCheckoutCancellationRequest() {
        return checkoutCancellationRequest;
    }

    /**
     * Returns the cancellation express request for checkout operations.
     */
    public CheckoutExpressCancellationRequest getCheckoutExpressCancellationRequest() {
        return checkoutExpressCancellationRequest;
    }

    /**
     * Returns the cancellation request for checkin operations.
     */
    public CancellationRequest getCancellationRequest() {
        return cancellationRequest;
    }

    /**
     * Returns the current Qr Code.
     */
    public String currentQrCode() {
        return qrCancellationProcess.currentQrCode();
    }

    /**
     * Validates a given Qr Code.
     * @param qrCode to be validated.
     * @return the corresponding {@link QrCancellationProcessStatus} depending on the result of the
     *         validation.
     */
    public QrCancellationProcessStatus validate(String qrCode) {
        // The code is stored before validation because both validators read it back through
        // currentQrCode().
        qrCancellationProcess.addQrCode(qrCode);
        if (isCheckoutCancellation) {
            validateCheckoutQr();
        } else {
            validateCheckinQr();
        }
        return qrCancellationProcess.getStatus();
    }

    private void validateCheckoutQr() {
        String qrCode = currentQrCode();
        // In checkout mode only a valid checkout code is accepted; every other code gets
        // INVALID_CHECKOUTQR.
        if (!qrValidator.isValidCheckoutQr(qrCode)) {
            qrCancellationProcess.setStatus(QrCancellationProcessStatus.INVALID_CHECKOUTQR);
        } else {
            qrCancellationProcess.setStatus(QrCancellationProcessStatus.VALID_QR);
        }
    }

    private void validateCheckinQr() {
        String qrCode = currentQrCode();

        // The checks run in order and the first failure wins: bad format, then a checkout code
        // used at check-in, then an extra code being needed, then an operator mismatch. For
        // example, a well-formed checkout code scanned at check-in gets
        // CHECKOUTQR_NOT_FOR_CHECKIN.
        if (!qrValidator.isValid(qrCode)) {
            qrCancellationProcess.setStatus(QrCancellationProcessStatus.INVALID_QRFORMAT);
        } else if (qrValidator.isValidCheckoutQr(qrCode)) {
            qrCancellationProcess.setStatus(QrCancellationProcessStatus.CHECKOUTQR_NOT_FOR_CHECKIN);
        } else if (isExtraQrCodeNeeded(qrCode)) {
            qrCancellationProcess.setStatus(QrCancellationProcessStatus.EXTRAQR_NEEDED);
        } else {
            // VALID_QR is set first and the switch only overwrites it on a mismatch, so operators
            // other than MTSA and TITSA keep VALID_QR.
            qrCancellationProcess.setStatus(QrCancellationProcessStatus.VALID_QR);
            switch (operator) {
                case MTSA:
                    // An MTSA pass with a non-MTSA code gets QRNOTALLOWED_TITSA, and a TITSA pass
                    // with a non-Titsa code gets QRNOTALLOWED_MTSA.
                    if (!QrCodeMtsa.isMtsaQRCode(qrCode)) {
                        qrCancellationProcess.setStatus(QrCancellationProcessStatus.QRNOTALLOWED_TITSA);
                    }
                    break;
                case TITSA:
                    if (!QrCodeTitsa.isTitsaQRCode(qrCode)) {
                        qrCancellationProcess.setStatus(QrCancellationProcessStatus.QRNOTALLOWED_MTSA);
                    }
                    break;
            }
        }
    }

    private boolean isExtraQrCodeNeeded(String qrCode) {
        // Example: offline, a Titsa code that is not rich, and a money pass give true; being
        // online, or having a rich code, gives false whatever the pass is.
        boolean isConnected = ConnectivityUtils.isConnected();
        boolean isTitsaQRCode = QrCodeTitsa.isTitsaQRCode(qrCode);
        boolean isTitsaQrRich = QrCodeTitsaUtils.isQrCodeTitsaRich(qrCode);

        // Only offline with a non-rich Titsa Qr Code, and only for money passes
        if (!isConnected && isTitsaQRCode && !isTitsaQrRich) {
            // Reads the pass, so this is only reached in check-in mode, where pass is set.
            return pass.isMoneyPassType();
        } else {
            return false;
        }
    }

    /**
     * Execute the cancellation process which corresponds with a given {@link Operator}.
     * @return the corresponding {@link QrCancellationProcessStatus} depending on the result of the
     *         cancellation process.
     */
    public QrCancellationProcessStatus executeCancellationProcess() {
        if (isCheckoutCancellation) {
            executeCheckout();
        } else {
            executeCheckin();
        }
        return qrCancellationProcess.getStatus();
    }

    private void executeCheckout() {
        // A temporary receipt is closed by its transaction id on the express request; a regular
        // receipt is closed by its receipt code.
        if (receipt.isTempReceipt()) {
            checkoutExpress();
        } else {
            checkout();
        }
    }

    private void checkoutExpress() {
        // The current device time becomes the mobile checkout time; the code is the one most
        // recently added to the process.
        checkoutExpressCancellationRequest =
                instanceCheckoutExpressCancellationRequest(qrCancellationProcess.currentQrCode(),
                                                           receipt.getTransactionId(),
                                                           System.currentTimeMillis());
    }

    private CheckoutExpressCancellationRequest instanceCheckoutExpressCancellationRequest(
            String qrCode, String transactionId, Long cancellationDate) {
        LocationDataRequest locationDataRequest = getLocationDataRequest();
        // Neither checkout builder changes the process status, so executeCancellationProcess
        // returns whatever validate left there.
        CheckoutExpressCancellationRequest express = new CheckoutExpressCancellationRequest();
        express.setMobileCheckoutTime(cancellationDate);
        express.setCheckoutQrCode(qrCode);
        express.setTransactionId(transactionId);
        express.setLocationAccurate(locationDataRequest.getLocationAccurate());
        express.setLocationMobileTime(locationDataRequest.getLocationMobileTime());
        express.setLocationTime(locationDataRequest.getLocationTime());
        express.setLocationType(locationDataRequest.getLocationType());
        express.setLocationX(locationDataRequest.getLocationX());
        express.setLocationY(locationDataRequest.getLocationY());
        return express;
    }

    private void checkout() {
        checkoutCancellationRequest =
                instanceCheckoutCancellationRequest(qrCancellationProcess.currentQrCode(),
                                                           receipt.getCode(),
                                                           System.currentTimeMillis());
    }

    private CheckoutCancellationRequest instanceCheckoutCancellationRequest(String qrCode,
            String receiptCode, Long cancellationDate) {
        CheckoutCancellationRequest checkout = new CheckoutCancellationRequest();
        checkout.setMobileCheckoutTime(cancellationDate);
        checkout.setCheckoutQrCode(qrCode);
        checkout.setReceiptNumber(receiptCode);
        LocationDataRequest locationDataRequest = getLocationDataRequest();
        checkout.setLocationAccurate(locationDataRequest.getLocationAccurate());
        checkout.setLocationMobileTime(locationDataRequest.getLocationMobileTime());
        checkout.setLocationTime(locationDataRequest.getLocationTime());
        checkout.setLocationType(locationDataRequest.getLocationType());
        checkout.setLocationX(locationDataRequest.getLocationX());
        checkout.setLocationY(locationDataRequest.getLocationY());
        return checkout;
    }

    private LocationDataRequest getLocationDataRequest() {
        // The last location and the time it was obtained come from LocationServiceImpl, tagged
        // with the name of this manager's location type, so locationType must be non-null here.
        Location lastPoint = LocationServiceImpl.getLastLocation();
        Long lastPointObtentionTime = LocationServiceImpl.getLastLocationMobileTime();
        LocationDataRequest locationDataRequest =
                new LocationDataRequest(locationType.name(), lastPoint, lastPointObtentionTime);
        Log.d("LocationService", locationDataRequest.toString());
        return locationDataRequest;
    }

    private void executeCheckin() {
        // With ORIGINSELECTION_COMPLETED the current code is not examined again; the line,
        // direction and origin stop stored in the process drive an offline check-in instead.
        if (QrCancellationProcessStatus.ORIGINSELECTION_COMPLETED.equals(
                qrCancellationProcess.getStatus())) {
            originDestinationOfflineCheckin();
        } else {
            String qrCode = qrCancellationProcess.currentQrCode();
            // Profile verification is tested before the operator-specific kinds, so a code that
            // matches it takes the profile path even if it would also match TAD or Titsa.
            if (qrValidator.isValidProfileVerificationQr(qrCode)) {
                profileCheckin(qrCode);
            } else {
                if (QrCodeTad.isTadQRCode(qrCode)) {
                    tadCheckin(qrCode);
                } else if (QrCodeTitsa.isTitsaQRCode(qrCode)) {
                    titsaCheckin(qrCode);
                } else {
                    // Any code that is neither TAD nor Titsa falls through to the MTSA path.
                    mtsaCheckin(qrCode);
                }
            }
        }
    }

    private void originDestinationOfflineCheckin() {
        // Charges the maximum rate from the chosen origin on the line; the pass balance must cover
        // it, and a rate that can't be found counts as not covered.
        Double maxRate = getRateToLastStop();
        // Example: a maximum rate of 2.5 on the line needs hasEnoughBalance(2.5) to be true;
        // otherwise the status becomes ORIGINSELECTION_NOT_ENOUGH_BALANCE and no request is built.
        if (maxRate != null && pass.hasEnoughBalance(maxRate)) {
            // Time and transaction id are reused from the process, set when titsaCheckin asked for
            // origin selection, so the temporary receipt and the request share them.
            Long cancellationTime = qrCancellationProcess.getCancellationTime();
            String transactionId = qrCancellationProcess.getTransactionId();
            String line = qrCancellationProcess.getLine();
            // The direction is stored as text and must parse as an integer; Integer.parseInt
            // throws NumberFormatException otherwise.
            Integer direction = Integer.parseInt(qrCancellationProcess.getDirection());
            String originStop = qrCancellationProcess.getOriginStop();
            String qrCode = qrCancellationProcess.currentQrCode();

            Either<Exception, TempReceipt> tempReceiptOrError =
                    TempReceiptServiceImpl.instance().createTempReceipt(pass,
                            new QrCodeTitsa(qrCode), cancellationTime, transactionId, line,
                            direction, maxRate, originStop);

            // A temporary receipt that fails is only logged; the check-in request is built either
            // way, as on the express path, and the status stays ORIGINSELECTION_COMPLETED.
            if (tempReceiptOrError.isRight()) {
                dataManager.insertTempReceipt(tempReceiptOrError.getRight());
            } else {
                Log.e(TAG_LOG, tempReceiptOrError.getLeft().toString());
            }
            // Line, direction, origin stop and the charged maximum rate are placed on the request,
            // with no estimated stats.
            cancellationRequest = instanceCancellationRequestOffline(qrCode, null, line,
                    direction, originStop, maxRate);
        } else {
            qrCancellationProcess.setStatus(
                    QrCancellationProcessStatus.ORIGINSELECTION_NOT_ENOUGH_BALANCE);
        }
    }

    private Double getRateToLastStop() {
        // The cast holds on this path because originSelectionNeeded only allowed MONEY or
        // RECHARGEABLE_MONEY passes; a null result means no rate was found for this line,
        // direction, origin and rate code.
        RateCode rateCode = ((MoneyPass)pass).getRateCode();
        return dataManager.getLinesStopsMaxRates().rateAmountOnLine(qrCancellationProcess.getLine(),
                                                   qrCancellationProcess.getDirection(),
                                                   qrCancellationProcess.getOriginStop(), rateCode);
    }

    private void profileCheckin(String qrCode) {
        // A fresh time and transaction id must be in the process before checkin, since
        // instanceCancellationRequest copies both from it.
        startTransaction();
        checkin(qrCode, null);
    }

    private void startTransaction() {
        Long cancellationTime = System.currentTimeMillis();
        // A random UUID gives each started check-in its own transaction id.
        String transactionId = UUID.randomUUID().toString();
        qrCancellationProcess.updateWithCancellationTimeAndTransactionId(cancellationTime,
                                                                         transactionId);
    }

    private void checkin(String qrCode, EstimatedStatsDto estimatedStatsDto) {
        cancellationRequest = new CancellationRequest();
        cancellationRequest = instanceCancellationRequest(cancellationRequest, qrCode, estimatedStatsDto);
        // FINISHED marks that a complete request is ready in cancellationRequest.
        qrCancellationProcess.setStatus(QrCancellationProcessStatus.FINISHED);
    }

    private void tadCheckin(String qrCode, EstimatedStatsDto estimatedStatsDto) {
        // Like checkin, but the request also carries the fields read from the TAD code.
        cancellationRequest = instanceCancellationRequestTad(qrCode, estimatedStatsDto);
        qrCancellationProcess.setStatus(QrCancellationProcessStatus.FINISHED);
    }

    /**
     * The trip fields are set first, and the shared fields are then added by
     * instanceCancellationRequest on the same object.
     */
    private CancellationRequest instanceCancellationRequestOffline(String qrCode,
            EstimatedStatsDto estimatedStatsDto, String line, Integer direction, String originStop,
            Double maxRate) {
        CancellationRequest cancellation = new CancellationRequest();
        cancellation.setLine(line);
        cancellation.setDirection(direction);
        cancellation.setOriginStop(originStop);
        cancellation.setAppliedPrice(maxRate);
        return instanceCancellationRequest(cancellation, qrCode, estimatedStatsDto);
    }

    private CancellationRequest instanceCancellationRequestTad(String qrCode,
            EstimatedStatsDto estimatedStatsDto) {
        CancellationRequest cancellation = new CancellationRequest();
        // Every TAD field is taken from the scanned code itself.
        QrCodeTad qrCodeTad = new QrCodeTad(qrCode);

        cancellation.setTadName(qrCodeTad.extractFormattedTadName());
        cancellation.setTadNif(qrCodeTad.extractTadNif());
        cancellation.setTadPhone(qrCodeTad.extractTadPhone());
        cancellation.setTadLicense(qrCodeTad.extractTadLicense());
        cancellation.setTadZone(qrCodeTad.extractTadZone());
        cancellation.setTadTerminalDate(qrCodeTad.extractFormattedTadTerminalDate());
        cancellation.setTadBookingReference(qrCodeTad.extractBookingReference());
        cancellation.setTadLocationX(qrCodeTad.extractFormattedTadLocationX());
        cancellation.setTadLocationY(qrCodeTad.extractFormattedTadLocationY());
        cancellation.setTadQrSignature(qrCodeTad.extractTadQrSignature());

        cancellation = instanceCancellationRequest(cancellation, qrCode, estimatedStatsDto);
        return cancellation;
    }

    private CancellationRequest instanceCancellationRequest(CancellationRequest cancellation,
            String qrCode, EstimatedStatsDto estimatedStatsDto) {
        // Time and transaction id come from the process, so every caller first sets them, either
        // through startTransaction or through the earlier origin-selection step.
        cancellation.setMobileCancellationTime(qrCancellationProcess.getCancellationTime());
        cancellation.setIdPass(pass.getIdPass());
        cancellation.setIdAdvertisement(idAdvertisement);
        cancellation.setQrCode(qrCode);
        cancellation.setTransactionId(qrCancellationProcess.getTransactionId());
        // Degraded-connection mode and the personal-data sync elapsed time are read from the data
        // manager at build time.
        cancellation.setDegradedConnectionMode(dataManager.isDegradedConnectionMode());
        cancellation.setSyncPersonalDataElapsedTime(dataManager.getSyncPersonalDataElapsedTime());
        LocationDataRequest locationDataRequest = getLocationDataRequest();
        cancellation.setLocationAccurate(locationDataRequest.getLocationAccurate());
        cancellation.setLocationMobileTime(locationDataRequest.getLocationMobileTime());
        cancellation.setLocationTime(locationDataRequest.getLocationTime());
        cancellation.setLocationType(locationDataRequest.getLocationType());
        cancellation.setLocationX(locationDataRequest.getLocationX());
        cancellation.setLocationY(locationDataRequest.getLocationY());
        cancellation.setEstimatedStats(estimatedStatsDto);
        return cancellation;
    }

    private void tadCheckin(String qrCode) {
        startTransaction();
        tadCheckin(qrCode, null);
    }

    private void titsaCheckin(String qrCode) {
        // Both checks must pass; a failure of either sets QRNOTALLOWED_LINE and plays the error
        // sound.
        boolean travelAllowed = isTravelAllowed(qrCode);
        boolean lineOrAlternativeAllowed = isAcceptedLineOrAlternative(qrCode);
        if (travelAllowed && lineOrAlternativeAllowed) {
            // Three cases: origin selection is needed (start a transaction, set
            // ORIGINSELECTION_NEEDED, build no request); the status is not yet CHECKIN_EXPRESS
            // (start a transaction, create a temporary receipt, play the ok sound, build no
            // request); or the status is already CHECKIN_EXPRESS (build the request with the
            // stored estimated stats and finish). The last case reuses the time and id from the
            // first step.
            if (originSelectionNeeded(qrCode)) {
                startTransaction();
                qrCancellationProcess.setStatus(QrCancellationProcessStatus.ORIGINSELECTION_NEEDED);
            } else if (!qrCancellationProcess.getStatus().equals(
                    QrCancellationProcessStatus.CHECKIN_EXPRESS)){
                startTransaction();
                checkinWithTemporaryReceipt(qrCode);
                cancellationAudioManager.playOkCancellationSound();
            } else {
                checkin(qrCode, qrCancellationProcess.getEstimatedStatsDto());
            }
        } else {
            qrCancellationProcess.setStatus(QrCancellationProcessStatus.QRNOTALLOWED_LINE);
            cancellationAudioManager.playErrorCancellationSound();
        }
    }

    private boolean isTravelAllowed(String qrCode) {
        // Online, or with a code that is not rich, travel is allowed; only offline with a rich
        // Titsa code must the pass allow the line read from that code. The MTSA path calls this
        // too.
        if (ConnectivityUtils.isConnected()) {
            return true;
        }
        if (!QrCodeTitsaUtils.isQrCodeTitsaRich(qrCode)) {
            return true;
        }
        QrCodeTitsa qrCodeTitsa = new QrCodeTitsa(qrCode);
        String qrCodeTitsaLine = qrCodeTitsa.extractLineNumber();

        return pass.isLineAllowed(qrCodeTitsaLine);
    }

    private boolean isAcceptedLineOrAlternative(String qrCode) {
        QrCodeTitsa qrTitsa = new QrCodeTitsa(qrCode);
        boolean passWithOriginAndDestination = pass.hasOriginDestinationInformation();
        boolean qrCodeTitsaRich = qrTitsa.isRichQRCode();
        // The alternative-line check applies only when the pass has origin/destination data and
        // the code is rich; every other case is accepted.
        if (passWithOriginAndDestination && qrCodeTitsaRich) {
            String line = QrCodeTitsaUtils.richQrLine(qrTitsa);
            return pass.isAcceptedAlternativeLine(line);
        } else {
            return true;
        }
    }

    private boolean originSelectionNeeded(String qrCode) {
        boolean qrCodeTitsaRich = QrCodeTitsaUtils.isQrCodeTitsaRich(qrCode);
        boolean passWithOriginAndDestination = pass.hasOriginDestinationInformation();
        // Money passes are recognized by comparing the pass type with the MONEY and
        // RECHARGEABLE_MONEY codes.
        boolean isPassOfTypeMoney = pass.getType().equals(PassTypeEnum.MONEY.getCode()) ||
                                    pass.getType().equals(PassTypeEnum.RECHARGEABLE_MONEY.getCode());
        boolean originSelectionNeeded = qrCodeTitsaRich &&
                                        !passWithOriginAndDestination &&
                                        isPassOfTypeMoney;
        // Example: a rich code on a money pass without origin/destination data needs origin
        // selection only if its line is in the data manager's interurban driver QR lines; any
        // other combination returns false.
        if (originSelectionNeeded) {
            String line = new QrCodeTitsa(qrCode).extractLineNumber();
            return dataManager.getInterurbanDriverQrLines().contains(line);
        } else {
            return false;
        }
    }

    private void checkinWithTemporaryReceipt(String qrCode) {
        Long cancellationTime = qrCancellationProcess.getCancellationTime();
        String transactionId = qrCancellationProcess.getTransactionId();
        QrCodeTitsa qrCodeTitsa = new QrCodeTitsa(qrCode);
        Either<Exception, TempReceipt> tempReceiptOrError =
                TempReceiptServiceImpl.instance().createTempReceipt(pass, qrCodeTitsa,
                        cancellationTime, transactionId);
        // A failure is only logged; the estimated stats are then not updated, and the status still
        // becomes CHECKIN_EXPRESS so the next execute builds the request.
        if (tempReceiptOrError.isRight()) {
            dataManager.insertTempReceipt(tempReceiptOrError.getRight());
            EstimatedStatsDto estimatedStats = tempReceiptOrError.getRight().getEstimatedStats();
            qrCancellationProcess.updateEstimatedStats(estimatedStats);
        } else {
            Log.e(TAG_LOG, tempReceiptOrError.getLeft().toString());
        }
        qrCancellationProcess.setStatus(QrCancellationProcessStatus.CHECKIN_EXPRESS);
    }

    private void mtsaCheckin(String qrCode) {
        // The transaction starts before the travel check, so a rejected MTSA code still leaves a
        // new time and id in the process.
        startTransaction();
        boolean travelAllowed = isTravelAllowed(qrCode);
        if (!travelAllowed) {
            qrCancellationProcess.setStatus(QrCancellationProcessStatus.QRNOTALLOWED_LINE);
        } else {
            checkin(qrCode, null);
        }
    }

    /**
     * Builds the checkin {@link CancellationRequest} from the stored request, adding the selected
     * line, direction and stops.
     */
    public static CancellationRequest destinationSelectionCheckinRequest(String line,
            Integer direction, String originStop, String destinationStop) {
        // The stored request supplies pass, advertisement, code, location, estimated stats and TAD
        // fields; the time and transaction id are generated fresh here.
        CancellationRequest partiallyCompletedCancellationRequest =
                CancellationRequestDAOSharedPreferences.instance().get();

        Long cancellationTime = System.currentTimeMillis();
        String transactionId = UUID.randomUUID().toString();

        CancellationRequest cancellationRequest = new CancellationRequest();

        cancellationRequest.setMobileCancellationTime(cancellationTime);
        cancellationRequest.setIdPass(partiallyCompletedCancellationRequest.getIdPass());
        cancellationRequest.setIdAdvertisement(
                partiallyCompletedCancellationRequest.getIdAdvertisement());
        cancellationRequest.setQrCode(partiallyCompletedCancellationRequest.getQrCode());
        cancellationRequest.setTransactionId(transactionId);
        // Degraded mode and sync elapsed time are read again from the data manager rather than
        // copied from the stored request.
        cancellationRequest.setDegradedConnectionMode(dataManager.isDegradedConnectionMode());
        cancellationRequest.setSyncPersonalDataElapsedTime(dataManager.getSyncPersonalDataElapsedTime());
        cancellationRequest.setLocationAccurate(
                partiallyCompletedCancellationRequest.getLocationAccurate());
        cancellationRequest.setLocationMobileTime(
                partiallyCompletedCancellationRequest.getLocationMobileTime());
        cancellationRequest.setLocationTime(
                partiallyCompletedCancellationRequest.getLocationTime());
        cancellationRequest.setLocationType(
                partiallyCompletedCancellationRequest.getLocationType());
        cancellationRequest.setLocationX(partiallyCompletedCancellationRequest.getLocationX());
        cancellationRequest.setLocationY(partiallyCompletedCancellationRequest.getLocationY());
        // The line, direction and stops chosen by the caller complete the request.
        cancellationRequest.setLine(line);
        cancellationRequest.setDirection(direction);
        cancellationRequest.setOriginStop(originStop);
        cancellationRequest.setDestinationStop(destinationStop);
        cancellationRequest.setEstimatedStats(
                partiallyCompletedCancellationRequest.getEstimatedStats());
        cancellationRequest.setTadName(partiallyCompletedCancellationRequest.getTadName());
        cancellationRequest.setTadNif(partiallyCompletedCancellationRequest.getTadNif());
        cancellationRequest.setTadPhone(partiallyCompletedCancellationRequest.getTadPhone());
        cancellationRequest.setTadLicense(partiallyCompletedCancellationRequest.getTadLicense());
        cancellationRequest.setTadZone(partiallyCompletedCancellationRequest.getTadZone());
        cancellationRequest.setTadTerminalDate(partiallyCompletedCancellationRequest.getTadTerminalDate());
        cancellationRequest.setTadLocationX(partiallyCompletedCancellationRequest.getTadLocationX());
        cancellationRequest.setTadLocationY(partiallyCompletedCancellationRequest.getTadLocationY());
        cancellationRequest.setTadBookingReference(partiallyCompletedCancellationRequest.getTadBookingReference());
        cancellationRequest.setTadQrSignature(partiallyCompletedCancellationRequest.getTadQrSignature());

        return cancellationRequest;
    }
}
