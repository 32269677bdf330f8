/*
 * Checks the conversion of server timestamps in both directions and how receipts are kept once
 * stored. convert parses day/month/year with 24-hour time to the second, and format writes the
 * same text back. Any other input must raise JSONException. The receipt test stores personal data
 * holding one receipt, inserts a second one through the money receipt converter, and reads the
 * list back through the data manager.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.converter.ReceiptConverterFactory;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.utils.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AndroidJUnit4.class)
public class DateUtilsTest {

    @Before
    public void setUp() throws Exception {
        // Rebuilds the app singletons on the test context before each test, so each test starts
        // from the reset state rather than from whatever an earlier test stored.
        AppSingletons.reset(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void readsTheServerDateToTheSecondAndWritesItBackTheSame() throws JSONException {
        // A full value with seconds; each calendar field is then read back, and formatting must
        // give the identical text.
        Date date = DateUtils.convert("29/10/2024 10:15:30");

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        assertEquals(2024, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.OCTOBER, calendar.get(Calendar.MONTH));
        assertEquals(29, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, calendar.get(Calendar.MINUTE));
        assertEquals(30, calendar.get(Calendar.SECOND));
        assertEquals("29/10/2024 10:15:30", DateUtils.format(date));
    }

    @Test
    public void rejectsAnyOtherTextWithJSONException() {
        // Covers null, the literal word null, a missing seconds field, a different field order, a
        // day beyond the month's length and trailing text; each one must throw.
        for (String text : new String[] {null, "null", "29/10/2024 10:15", "2024-10-29 10:15:30",
                "31/02/2024 10:15:30", "29/10/2024 10:15:30 extra"}) {
            try {
                DateUtils.convert(text);
                // fail throws AssertionError, which the JSONException catch does not swallow, so
                // any text that parses ends the test with that text as the message.
                fail(text);
            } catch (JSONException expected) {
            }
        }
    }

    @Test
    public void keepsTwoReceiptsOfTheSameMinute() throws JSONException {
        DataManagerDAOSharedPreferences.instance().saveUpdatePersonalData(
                new JSONObject("{\"receipts\":[" + StoredDataEncryptionTest.RECEIPT + "]}"));
        DataManager dataManager = DataManagerImpl.instance();
        dataManager.encryptData();

        // Copies the stored receipt, giving it a new code and a cancellation time whose seconds
        // are 50, so it is a distinct receipt to insert.
        JSONObject laterJSON = new JSONObject(StoredDataEncryptionTest.RECEIPT)
                .put("code", "R-2").put("cancellationTimeFormatted", "29/10/2024 10:15:50");
        dataManager.insertReceipt(ReceiptConverterFactory.instance().getConverter("MoneyReceipt").convert(laterJSON));
        // The same receipt again is not inserted twice.
        dataManager.insertReceipt(ReceiptConverterFactory.instance().getConverter("MoneyReceipt").convert(laterJSON));

        List<Receipt> receipts = dataManager.getReceipts();
        assertEquals(2, receipts.size());
        // The receipt inserted later comes back first, ahead of the one stored at the start.
        assertEquals("R-2", receipts.get(0).getCode());
        assertEquals("R-1", receipts.get(1).getCode());

        // With no personal data stored (after a logout, say), there is no list to insert it in.
        dataManager.clearData();
        // After clearData the insert has nowhere to go, so the list stays empty.
        dataManager.insertReceipt(ReceiptConverterFactory.instance().getConverter("MoneyReceipt").convert(laterJSON));
        assertEquals(0, dataManager.getReceipts().size());
    }
}
