/*
 * Checks that a stored personal-data document reaches the screens' data layer intact.
 * AppSingletons.reset gives each test fresh singletons, and the document is written through
 * DataManagerDAOSharedPreferences.saveUpdatePersonalData. The user, passes and notifications are
 * then read back through DataManagerImpl, the same reader the screens use. The assertions fix how
 * JSON values come out as Java values, including nulls, ids and money.
 */
package net.calroza.metrobel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import java.util.List;

import net.calroza.metrobel.dao.impl.DataManagerDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.model.Notification;
import net.calroza.metrobel.model.Pass;
import net.calroza.metrobel.model.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The converters on a small personal-data document (data-json-formats.md §8), read back through
 * DataManagerImpl as the screens read it.
 */
@RunWith(AndroidJUnit4.class)
public class PersonalDataTest {

    /**
     * One user with no profiles, one money pass and one notification. The user's birth date, the
     * deactivation message and the notification's HTML body are JSON null, so each null path is
     * exercised.
     */
    private static final String PERSONAL_DATA = "{\"hash\":1,"
            + "\"user\":{\"idUser\":7,\"name\":\"Ana\",\"surname\":\"Pérez\",\"email\":\"ana@example.org\","
            + "\"mobileNumber\":\"600000000\",\"idNumber\":\"12345678Z\",\"walletBalance\":10.5,\"birthdate\":null,"
            + "\"profiles\":[],\"idLopd\":\"3\",\"latestLopd\":{\"id\":3,\"text\":\"Condiciones\","
            + "\"avisoCambio\":\"<p>Cambio</p>\",\"isAcceptLastLopd\":true},\"isAcceptLastLopd\":true,"
            + "\"deactivateUserMessage\":null},"
            + "\"passes\":[{\"type\":\"MoneyPass\",\"idPass\":100,\"idPassType\":1,\"name\":\"Bono\","
            + "\"commercialDescription\":\"Bono monedero\",\"requiresCredentials\":false,\"currentPass\":true,"
            + "\"color\":\"#1A73E8\",\"iconBase64\":\"\",\"profileConstraints\":[],\"travelAllowed\":true,"
            + "\"linesAllowOfflineCancellation\":[],\"lineAcceptedAlternatives\":[],\"exchangeAllowed\":false,"
            + "\"operator\":\"MTSA\",\"initialMoney\":20.0,\"balance\":15.0,\"rateCode\":\"GENERAL\"}],"
            + "\"receipts\":[],"
            + "\"notifications\":[{\"id\":5,\"subject\":\"Aviso\",\"body\":\"Texto\",\"htmlBody\":null}]}";

    @Before
    public void setUp() throws Exception {
        // Resets the app singletons against the application context, so nothing saved by another
        // test is read here.
        AppSingletons.reset(ApplicationProvider.getApplicationContext());
    }

    @Test
    public void readsUserPassesAndNotifications() throws Exception {
        DataManager dataManager = DataManagerImpl.instance();
        // Nothing stored yet: an empty user whose profile list can be iterated.
        assertTrue(dataManager.getUser().getProfiles().isEmpty());

        DataManagerDAOSharedPreferences.instance().saveUpdatePersonalData(new JSONObject(PERSONAL_DATA));

        User user = dataManager.getUser();
        // The ids come back as Long, so the expected value must be a Long too: Integer 7 does not
        // equal Long 7, and that assertion would fail.
        assertEquals(Long.valueOf(7), user.getIdUser());
        assertEquals("Pérez", user.getSurname());
        // A zero delta works because 10.5 is exact in binary floating point, so the value read
        // back must match it exactly.
        assertEquals(10.5, user.getWalletBalance(), 0);
        // JSON null arrives as the text "null", which the profile screen treats as empty.
        assertEquals("null", user.getBirthdate());
        assertEquals("null", user.getDeactivateUserMessage());
        assertTrue(user.getProfiles().isEmpty());
        assertEquals("<p>Cambio</p>", user.getLatestLopd().getAvisoCambio());
        assertEquals(Boolean.TRUE, user.getAcceptLastLopd());

        List<Pass> passes = dataManager.getPasses();
        assertEquals(1, passes.size());
        // The pass balance is read back as formatted text rather than a number: 15.0 comes out
        // with a comma decimal and a euro sign.
        assertEquals("15,00 €", passes.get(0).getBalance());

        Notification notification = dataManager.getNotifications().get(0);
        assertEquals(Long.valueOf(5), notification.getId());
        assertEquals("Aviso", notification.getSubject());
        // Unlike the user's fields, a JSON null here comes back as a real null rather than as the
        // text "null".
        assertNull(notification.getHtmlBody());
    }
}
