/*
 * Declares the contract through which the rest of the app reads and changes its stored data.
 * Getters return the user, passes, receipts, notifications, advertisements, purchase catalog, fare
 * table, reward points and bookings. Update and insert methods take server response objects or
 * receipts. A group of execute…Task methods take no arguments and return nothing, so their effect
 * can only be seen later through the getters. The interface holds no state, and each
 * implementation decides where the data lives and which call order it needs.
 */
package net.calroza.metrobel.data;

import java.util.Date;
import java.util.List;

import net.calroza.metrobel.model.Advertisement;
import net.calroza.metrobel.model.LinesStopsMaxRates;
import net.calroza.metrobel.model.LocationConfiguration;
import net.calroza.metrobel.model.Notification;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.PurchasablePass;
import net.calroza.metrobel.model.PurchasablePassCategory;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.RewardPointsEntrie;
import net.calroza.metrobel.model.SinglePassCancellationConfiguration;
import net.calroza.metrobel.model.StatsUserNextTrip;
import net.calroza.metrobel.model.TadBooking;
import net.calroza.metrobel.model.TempReceipt;
import net.calroza.metrobel.model.UpdatePassResponse;
import net.calroza.metrobel.model.UpdateReceiptResponse;
import net.calroza.metrobel.model.UpdateTempReceiptResponse;
import net.calroza.metrobel.model.User;
import net.calroza.metrobel.model.UserStatsPassTypes;

public interface DataManager {

    void clearData();

    void clearHashPersonalData();

    void executeNewUpdatePersonalDataManagerTask();

    void executeUpdatePersonalAndAdvertisementDataManagerTask();

    void executeNewUpdateAdvertisementDataManagerTask();

    void executeNewUpdateCatalogDataManagerTask();

    void executeNewUpdateLinesStopsMaxRatesTask();

    void executeNewUpdateUserImageDataManagerTask();

    void executeNewUpdateStatsPassTypesDataManagerTask();

    User getUser();

    List<Pass> getPasses();

    /**
     * The id is a boxed Long, so a caller can pass null; the result in that case depends on the
     * implementation.
     */
    Pass getPassById(Long id);

    String getUserImageBase64();

    UserStatsPassTypes getUserStatsPassTypes();

    Date getLastUpdate();

    Notification getLastNotification();

    List<Notification> getNotifications();

    List<Advertisement> getAdvertisements();

    boolean isLastNotificationRead();

    void saveLastNotificationReadId(Long lastNotificationReadId);

    LinesStopsMaxRates getLinesStopsMaxRates();

    boolean isDegradedConnectionMode();

    boolean isUserTad();

    boolean isLocationRequired();

    /**
     * The result is a boxed Long, so a caller that unboxes it must handle null.
     */
    Long getSyncPersonalDataElapsedTime();

    void encryptData();

    List<String> getInterurbanDriverQrLines();

    LocationConfiguration getLocationConfiguration();

    List<Receipt> getReceipts();

    void insertReceipt(Receipt receipt);

    void updatePass(UpdatePassResponse updatePassResponse);

    /**
     * Unlike updatePass and updateTempReceipt, this update hands the resulting Receipt back to the
     * caller.
     */
    Receipt updateReceipt(UpdateReceiptResponse updateReceiptResponse);

    void updateTempReceipt(UpdateTempReceiptResponse updateTempReceiptResponse);

    List<PurchasablePassCategory> getPurchasablePassCategories();

    List<PurchasablePass> getFeaturedPurchasablePasses();

    void updateWalletBalance(Double accountWalletBalance);

    /**
     * insertTempReceipt is overloaded for a full Receipt and for a TempReceipt. getTempReceipt is
     * declared to return a Receipt, so whichever form was stored is read back through the Receipt
     * type. MoneyReceiptConverter shows one way a TempReceipt's values become receipt fields.
     */
    void insertTempReceipt(Receipt receiptObject);

    void insertTempReceipt(TempReceipt tempReceipt);

    Receipt getTempReceipt();

    Receipt findReceiptByCode(String receiptCode);

    void clearTempReceipt();

    Receipt getLastReceipt();

    SinglePassCancellationConfiguration getSinglePassCancellationConfiguration();

    void executeStartUpSyncDataManagerTask();

    Long getRewardAccumulatedPoints();

    List<RewardPointsEntrie> getRewardPointsEntries();

    StatsUserNextTrip getStatsUserNextTrip();

    String getTadJwt();

    String getTadBookingsInfo();

    List<TadBooking> getActiveTadBookings();

    List<TadBooking> getPrevTadBookings();

    void invalidateTadBookingsCache();

    void invalidateStatsPassTypesDataCache();

    String getTadBaseUrl();
}
