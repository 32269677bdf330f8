/*
 * Checks FraudPreventionManager's encryption of stored values, and LauncherActivity's upgrade of
 * values that were stored in plain text. The first test round-trips a receipt through encrypt and
 * decrypt, and shows that a refresh keeps earlier ciphertext readable. The second stores a session
 * code and a receipt unencrypted, starts the launcher, and reads both back through the normal
 * accessors.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.utils.DateUtils;
import net.calroza.metrobel.utils.FraudPreventionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AndroidJUnit4.class)
public class StoredDataEncryptionTest {

    /**
     * A plain, unencrypted session code. isDecryptable must reject it, and the launcher must
     * encrypt it.
     */
    static final String SESSION_CODE = "3f2504e0-4f89-11d3-9a0c-0305e82c3301";

    /**
     * A single money receipt. Its code and its formatted cancellation time are checked after the
     * launcher's migration.
     */
    static final String RECEIPT = "{\"type\":\"MoneyReceipt\",\"code\":\"R-1\",\"stop\":\"010\","
            + "\"cancellationTimeFormatted\":\"29/10/2024 10:15:30\",\"passName\":\"Bono\",\"titsaOperator\":false,"
            + "\"direction\":1,\"line\":\"L1\",\"operator\":\"MTSA\",\"vehicle\":\"12\",\"transfer\":false,"
            + "\"transferFromLineNumber\":null,\"ratePrice\":1.35,\"totalAmount\":1.35,"
            + "\"checkoutStatus\":\"NOT_REQUIRED\",\"transactionId\":\"t-1\"}";

    @Before
    public void setUp() throws Exception {
        AppSingletons.reset(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void encryptionIsReversibleAndKeepsItsKey() {
        FraudPreventionManager manager = FraudPreventionManager.instance();
        String encrypted = manager.encrypt(RECEIPT);

        // The receipt code must not appear anywhere in the ciphertext.
        assertFalse(encrypted.contains("R-1"));
        assertEquals(RECEIPT, manager.decrypt(encrypted));
        // A value stored before encryption is not decryptable, and decrypts to no JSON.
        assertFalse(manager.isDecryptable(SESSION_CODE));
        // Decrypting a value that is not ciphertext gives an empty string rather than throwing.
        assertEquals("", manager.decrypt(SESSION_CODE));

        // The launcher refreshes on every start; what is already stored stays readable.
        FraudPreventionManager.refreshIfRequired();
        assertEquals(RECEIPT, FraudPreventionManager.instance().decrypt(encrypted));
    }

    @Test
    public void launcherEncryptsDataStoredInPlainText() throws Exception {
        UserCredentialsDAOSharedPreferences credentials =
                (UserCredentialsDAOSharedPreferences) UserCredentialsDAOSharedPreferences.instance();
        credentials.saveUsername("ana@example.org");
        credentials.saveSessionCode(SESSION_CODE);
        DataManagerDAOSharedPreferences.instance()
                .saveUpdatePersonalData(new JSONObject("{\"receipts\":[" + RECEIPT + "]}"));
        assertFalse(credentials.isSessionCodeEncrypted());
        // Before the launcher runs, the plain-text receipt cannot be read: the data manager
        // returns none.
        assertTrue(DataManagerImpl.instance().getReceipts().isEmpty());

        Robolectric.buildActivity(LauncherActivity.class).setup();
        // Lets up to 2 s of the launcher's posted work run on the main looper before the migrated
        // values are checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        assertTrue(credentials.isSessionCodeEncrypted());
        // After migration getSessionCode still returns the original plain value, so callers see no
        // change.
        assertEquals(SESSION_CODE, credentials.getSessionCode());
        List<Receipt> receipts = DataManagerImpl.instance().getReceipts();
        assertEquals(1, receipts.size());
        assertEquals("R-1", receipts.get(0).getCode());
        // The expected time is parsed with the same DateUtils.convert, rather than compared
        // against a hard-coded instant.
        assertEquals(DateUtils.convert("29/10/2024 10:15:30"), receipts.get(0).getCancellationTime());
    }
}
