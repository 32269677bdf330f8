/*
 * Drives the account screens through Robolectric against a StubServer that setUp starts and
 * tearDown stops for each test, and checks both what each screen shows and what the server stored.
 * A test reaches a screen in one of two ways: open builds the screen directly, passing the e-mail
 * as StartActivity.EXTRA_EMAIL when one is given, or nextScreen waits for the intent an earlier
 * screen started. Background calls are awaited with ServerTestSupport.waitFor and settle, so
 * asserts run only after the app's tasks have ended. Steps the user takes outside the app are done
 * over plain HTTP by registerOnServer and openEmailedLink.
 */
package net.calroza.metrobel;

import static net.calroza.metrobel.PassbookScreens.awaitDialog;
import static net.calroza.metrobel.PassbookScreens.tap;
import static net.calroza.metrobel.PassbookScreens.tapText;
import static net.calroza.metrobel.PassbookScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.core.app.ApplicationProvider;
import androidx.test.ext.junit.runners.AndroidJUnit4;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import net.calroza.metrobel.dao.impl.NewAppSessionDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.RegisterDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.StartUpSyncFinishedEventListener;
import net.calroza.metrobel.service.impl.RegisterUserServiceImpl;
import net.calroza.metrobel.stubserver.StubServer;
import net.calroza.metrobel.utils.HttpConnectionUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, each from its first screen, against the replacement server.
 */
@RunWith(AndroidJUnit4.class)
public class AccountJobsTest {

    /**
     * The server already has an account for this address, so typing it leads to
     * DemandNewAppSessionActivity. NEW_USER has no account and leads to RegisterActivity instead.
     */
    private static final String ANA = "ana.garcia@example.org";
    private static final String NEW_USER = "luis.perez@example.org";

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * A new server is started for each test, so server.user and lastRequest only see what the
     * current test did.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PassbookScreens.startApp();
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() throws Exception {
        PassbookScreens.stopApp(server);
    }

    @Test
    public void identifyByEmail() {
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = first.get();
        EditText email = start.findViewById(R.id.email);
        // Sending the editor action on an empty field must raise the required-field error before
        // anything else is checked.
        email.onEditorAction(EditorInfo.IME_NULL);
        assertEquals(start.getString(R.string.error_field_required), String.valueOf(email.getError()));
        // An address with no domain part passes the required check but fails the e-mail format
        // check.
        email.setText("ana.garcia");
        tapText(start, R.string.button_start_enter);
        assertEquals(start.getString(R.string.error_invalid_email), String.valueOf(email.getError()));

        // The address is padded with spaces, yet the extra asserted next is the bare address, so
        // the screen trims it before passing it on.
        email.setText(" " + ANA + " ");
        tapText(start, R.string.button_start_enter);
        Intent next = nextScreen(start, DemandNewAppSessionActivity.class);
        assertEquals(ANA, next.getStringExtra(StartActivity.EXTRA_EMAIL));
        // Settling lets the lookup call end, and pausing the first screen keeps it from reacting
        // to events meant for the second StartActivity.
        ServerTestSupport.settle();
        first.pause();

        start = open(StartActivity.class, null);
        ((EditText) start.findViewById(R.id.email)).setText(NEW_USER);
        tapText(start, R.string.button_start_enter);
        // An unknown address is sent to registration and carries the same e-mail extra.
        assertEquals(NEW_USER, nextScreen(start, RegisterActivity.class).getStringExtra(StartActivity.EXTRA_EMAIL));
    }

    @Test
    public void register() {
        RegisterActivity register = open(RegisterActivity.class, NEW_USER);
        // The name is left empty and the ID number is invalid, so a single tap must report both
        // errors.
        type(register, R.id.surname, "Pérez Díaz");
        type(register, R.id.idNumber, "12345678A");
        type(register, R.id.mobileNumber, "600555666");
        type(register, R.id.zipCode, "38002");
        tapText(register, R.string.button_create_account);
        assertEquals(register.getString(R.string.error_field_required), errorOf(register, R.id.name));
        assertEquals(register.getString(R.string.error_invalid_id_number), errorOf(register, R.id.idNumber));
        // No request reaches the server while the form has errors.
        assertNull(server.lastRequest("frontOfficeUser"));

        type(register, R.id.name, "Luis");
        // Only the ID number changes, to one the form accepts, and the name is now filled in.
        type(register, R.id.idNumber, "12345678Z");
        tapText(register, R.string.button_create_account);
        nextScreen(register, LoginRegistrationActivity.class);
        JsonObject user = server.user(NEW_USER);
        assertEquals("Luis", user.getAsJsonObject("user").get("name").getAsString());
        // The account is created inactive, and the password kept on the phone by
        // RegisterDAOSharedPreferences is the one the server received.
        assertFalse(user.getAsJsonObject("account").get("active").getAsBoolean());
        assertEquals(user.getAsJsonObject("account").get("password").getAsString(),
                RegisterDAOSharedPreferences.instance().getPassword());
    }

    @Test
    public void activateAndFirstLogin() throws Exception {
        // Registers the user on the server and stores the pending registration the way the app
        // does, so LoginRegistrationActivity opens in that state.
        RegisterUserServiceImpl.instance().saveRegister(NEW_USER, registerOnServer(NEW_USER));
        LoginRegistrationActivity login = open(LoginRegistrationActivity.class, null);
        assertEquals(login.getString(R.string.message_login_registration, NEW_USER),
                text(login, R.id.messageLoginRegistration));
        // Login before activation: the progress dialog closes, the button moves to its second step
        // and no session code is stored.
        awaitProgressDismissed();
        login.findViewById(R.id.loginButton).performClick();
        awaitProgressDismissed();
        assertEquals(login.getString(R.string.button_login_registration_login_step2), text(login, R.id.loginButton));
        assertFalse(UserCredentialsDAOSharedPreferences.instance().existsSessionCode());

        // Opening the link activates the account on the server, so the next login succeeds.
        openEmailedLink(NEW_USER);
        login.findViewById(R.id.loginButton).performClick();
        nextScreen(login, PassbookActivity.class);
        // The DAO returns the server's session code, but the raw preference value differs from it,
        // so the code is kept in another form than the one handed back.
        String sessionCode = server.user(NEW_USER).getAsJsonObject("account").get("sessionCode").getAsString();
        assertEquals(sessionCode, UserCredentialsDAOSharedPreferences.instance().getSessionCode());
        assertNotEquals(sessionCode, context.getSharedPreferences("UserCredentialsSharedPreferences", 0)
                .getString("sessionCode", null));
        // Once logged in, the pending registration is cleared and the user's data is loaded.
        assertFalse(RegisterDAOSharedPreferences.instance().existsUserRegistration());
        assertEquals("Luis", DataManagerImpl.instance().getUser().getName());
    }

    @Test
    public void logInOnDeviceByEmailedActivation() throws Exception {
        DemandNewAppSessionActivity demand = open(DemandNewAppSessionActivity.class, ANA);
        assertEquals(ANA, text(demand, R.id.email));
        // Port 9 on the local host refuses connections, so the first tap must start no screen and
        // must leave the button usable.
        SettingsDAOSharedPreferences.instance().saveServerUrl("http://127.0.0.1:9"); // no connection: the user may try again
        demand.findViewById(R.id.activationButton).performClick();
        ServerTestSupport.settle();
        assertNull(shadowOf(demand).getNextStartedActivity());
        // With the real URL restored, the same button succeeds and leads to
        // CheckNewAppSessionActivity.
        SettingsDAOSharedPreferences.instance().saveServerUrl(server.baseUrl());
        demand.findViewById(R.id.activationButton).performClick();
        nextScreen(demand, CheckNewAppSessionActivity.class);

        // The check screen is built fresh, as the launcher would open it, and it reads the e-mail
        // from storage rather than from an extra.
        CheckNewAppSessionActivity check = open(CheckNewAppSessionActivity.class, null);
        assertEquals(check.getString(R.string.message_login_activation, ANA), text(check, R.id.messageLoginActivation));
        // Before the link is opened the check finds no activation: no screen starts and no session
        // code is stored.
        awaitProgressDismissed();
        assertNull(shadowOf(check).getNextStartedActivity());
        assertFalse(UserCredentialsDAOSharedPreferences.instance().existsSessionCode());

        openEmailedLink(ANA);
        check.findViewById(R.id.loginButton).performClick();
        nextScreen(check, PassbookActivity.class);
        assertEquals(server.user(ANA).getAsJsonObject("account").get("sessionCode").getAsString(),
                UserCredentialsDAOSharedPreferences.instance().getSessionCode());
        // After login, the pending device session is removed, so the launcher won't route back to
        // the check screen.
        assertFalse(NewAppSessionDAOSharedPreferences.instance().existsNewAppSession());
    }

    @Test
    public void forcedLogoutInEachServerState() {
        // The two arrays pair by index. For example, state 410 must show
        // message_version_not_supported, and 606 must show
        // message_data_manager_user_account_expired.
        int[] states = {403, 410, 604, 605, 606, 607};
        int[] messages = {R.string.message_data_manager_http_forbidden, R.string.message_version_not_supported,
                R.string.message_data_manager_user_disable, R.string.message_data_manager_user_locked,
                R.string.message_data_manager_user_account_expired, R.string.message_data_manager_user_credentials_expired};
        for (int i = 0; i < states.length; i++) {
            // Each round sets the account back to state 0 before logging in, so the previous
            // round's state can't refuse the login.
            server.setAccountState(ANA, 0);
            ServerTestSupport.logIn(server, ANA);
            // 403 isn't set as an account state. It comes from opening a newer session on the
            // server, which makes the app's session code stale.
            if (states[i] == 403) {
                server.newSession(ANA); // the session was replaced by one on another device
            } else {
                server.setAccountState(ANA, states[i]);
            }
            // Building ProfileActivity makes the session call whose answer raises the dialog.
            ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
            AlertDialog dialog = awaitDialog(context.getString(messages[i]));
            // The dialog can't be dismissed without confirming it, and confirming logs the user
            // out.
            assertFalse(shadowOf(dialog).isCancelable());
            tap(dialog, DialogInterface.BUTTON_POSITIVE);

            // Logout drops the session code but keeps the username, and that kept e-mail is why
            // the next screen is DemandNewAppSessionActivity.
            assertFalse(UserCredentialsDAOSharedPreferences.instance().existsSessionCode());
            assertEquals(ANA, UserCredentialsDAOSharedPreferences.instance().getUsername());
            nextScreen(profile.get(), DemandNewAppSessionActivity.class);
            // Each round destroys its profile screen so that it can't receive the next round's
            // events.
            profile.pause().stop().destroy();
        }

        // Back from a screen on top: the top one is destroyed after the one below has resumed.
        server.setAccountState(ANA, 0);
        ServerTestSupport.logIn(server, ANA);
        // The screen below is paused before the one on top is built, as in a real stack.
        ActivityController<ProfileActivity> below = Robolectric.buildActivity(ProfileActivity.class).setup().pause();
        ActivityController<AboutActivity> top = Robolectric.buildActivity(AboutActivity.class).setup();
        ServerTestSupport.settle();
        server.newSession(ANA);
        // The handover runs while the forbidden answer is pending, so the answer lands between
        // below resuming and top being destroyed. The dialog must still appear there.
        PassbookScreens.beforeServerAnswers(server, () -> {
            top.pause();
            below.resume();
            top.stop().destroy();
        });
        tap(awaitDialog(context.getString(R.string.message_data_manager_http_forbidden)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(UserCredentialsDAOSharedPreferences.instance().existsSessionCode());
    }

    @Test
    public void acceptUpdatedTerms() throws Exception {
        // The account is registered and activated outside the app, so the first login meets terms
        // that haven't been accepted.
        registerOnServer(NEW_USER);
        openEmailedLink(NEW_USER);
        ServerTestSupport.logIn(server, NEW_USER);
        // The passbook sends a user with unaccepted terms straight to TermsAndConditionsActivity.
        nextScreen(open(PassbookActivity.class, null), TermsAndConditionsActivity.class);

        TermsAndConditionsActivity terms = open(TermsAndConditionsActivity.class, null);
        assertTrue(text(terms, R.id.newTermsInfo).startsWith("Hemos actualizado las condiciones"));
        // Checked, then unchecked: accepting doesn't go on.
        tapText(terms, R.string.label_accept_terms_and_conditions);
        tapText(terms, R.string.label_accept_terms_and_conditions);
        // Unchecking the box shows a warning, which must be confirmed before going on.
        tap(awaitDialog(context.getString(R.string.message_uncheck_terms_and_conditions)), DialogInterface.BUTTON_POSITIVE);
        tapText(terms, R.string.button_accept_tyc_ok);
        ServerTestSupport.settle();
        // Tapping accept while unchecked sends nothing and starts no screen.
        assertNull(shadowOf(terms).getNextStartedActivity());
        tapText(terms, R.string.label_accept_terms_and_conditions);
        tapText(terms, R.string.button_accept_tyc_ok);
        nextScreen(terms, PassbookActivity.class);
        // The acceptance reaches the server in the background, so the flag is polled rather than
        // read once.
        ServerTestSupport.waitFor(() -> server.user(NEW_USER).getAsJsonObject("user").get("isAcceptLastLopd").getAsBoolean());

        // The flag is set by the startup sync's finish event, so the started screens are drained
        // only after the passbook's sync has ended.
        AtomicBoolean synced = new AtomicBoolean();
        StartUpSyncFinishedEventListener listener = () -> synced.set(true);
        NotificationCenter.addObserver(listener, StartUpSyncFinishedEventListener.EVENT);
        PassbookActivity passbook = open(PassbookActivity.class, null);
        ServerTestSupport.waitFor(synced::get);
        ServerTestSupport.settle();
        // Every screen the passbook started is consumed, and none may be the terms screen again.
        for (Intent next; (next = shadowOf(passbook).getNextStartedActivity()) != null; ) {
            assertNotEquals(TermsAndConditionsActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void seeTheProfileFromTheDrawer() throws Exception {
        ServerTestSupport.logIn(server, ANA);
        ((DataManagerImpl) DataManagerImpl.instance()).updateUserImageData();
        AboutActivity about = open(AboutActivity.class, null);
        ((DrawerLayout) about.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView drawer = about.findViewById(R.id.list_options_menu);
        // The first drawer entry opens the profile. Its intent is then used to build the real
        // ProfileActivity.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                nextScreen(about, ProfileActivity.class)).setup().get();

        assertEquals("Ana", text(profile, R.id.nameContentTextView));
        assertEquals("García López", text(profile, R.id.surnameContentTextView));
        assertEquals("12345678Z", text(profile, R.id.idNumberContentTextView));
        assertEquals("600111222", text(profile, R.id.mobileNumberContentTextView));
        assertEquals(ANA, text(profile, R.id.emailContentTextView));
        assertEquals("14/03/1990", text(profile, R.id.birthdayDateTextView));
        assertNotNull(((ImageView) profile.findViewById(R.id.profileUserImage)).getDrawable());
        // This user has no discount profiles, so the empty-list text is shown.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profilesListEmptyTextView).getVisibility());
    }

    @Test
    public void deleteTheAccount() {
        ServerTestSupport.logIn(server, ANA);
        ProfileActivity profile = open(ProfileActivity.class, null);
        // A different address is refused with a toast, and no deactivation request is sent.
        confirmDeletion(profile, "otra@example.org");
        assertEquals(profile.getString(R.string.error_delete_account_email), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("deactivateUserFo"));

        // Differs from the account address only in case and a trailing space, and is accepted, so
        // the comparison ignores both.
        confirmDeletion(profile, "Ana.Garcia@example.org ");
        awaitDialog("Hemos recibido su solicitud de baja. Le avisaremos por correo electrónico.");
        assertFalse(server.user(ANA).getAsJsonObject("user").get("deactivateUserMessage").isJsonNull());
        // After the request, the delete link is replaced by a text saying it was made.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.deleteAccountLink).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.deleteAccountText).getVisibility());
    }

    @Test
    public void turnDiscountProfilesOnAndOff() {
        ServerTestSupport.logIn(server, ANA);
        // The profile screen is shown, then paused under the edit screen, and resumed later to
        // check that it refreshes.
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        ServerTestSupport.settle();
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.profilesListEmptyTextView).getVisibility());
        profile.pause();
        EditProfileActivity edit = open(EditProfileActivity.class, null);
        // Tapping an unchecked profile opens a form that already holds the document's name and the
        // user's ID number. Only the document reference is typed.
        profileBox(edit, "Estudiante universitario").performClick();
        AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Matrícula universitaria", ((TextView) create.findViewById(R.id.documentName)).getText().toString());
        assertEquals("12345678Z", ((TextView) create.findViewById(R.id.nifValue)).getText().toString());
        ((EditText) create.findViewById(R.id.documentValue)).setText("MAT-2024-0042");
        tap(create, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Perfil Estudiante universitario activado.");
        // The checkbox is ticked only after the server answers, so it is polled.
        ServerTestSupport.waitFor(() -> profileBox(edit, "Estudiante universitario").isChecked());
        ServerTestSupport.settle();
        assertEquals("MAT-2024-0042", server.lastRequest("createUserFoProfileFo").get("accreditingDocumentReference").getAsString());
        // On resume, the profile screen reloads and now lists the activated profile instead of the
        // empty text.
        profile.resume();
        ServerTestSupport.settle();
        PassbookScreens.idle();
        assertEquals(View.GONE, profile.get().findViewById(R.id.profilesListEmptyTextView).getVisibility());
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.profilesLinearLayout).getVisibility());
        profile.pause();

        // Tapping a ticked profile asks for confirmation before deactivating it.
        profileBox(edit, "Estudiante universitario").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.message_desactivate_profile), shadowOf(confirm).getMessage().toString());
        tap(confirm, DialogInterface.BUTTON_POSITIVE);
        awaitDialog("Perfil Estudiante universitario desactivado.");
        ServerTestSupport.waitFor(() -> !profileBox(edit, "Estudiante universitario").isChecked());
        // The server keeps the profile but marks it as no longer held by the user.
        assertFalse(server.user(ANA).getAsJsonObject("user").getAsJsonArray("profiles").get(0)
                .getAsJsonObject().get("profileBelongsPassHolder").getAsBoolean());
    }

    /**
     * Builds the activity through its full setup and returns it. The e-mail goes in as
     * StartActivity.EXTRA_EMAIL only when it isn't null.
     */
    private <T extends Activity> T open(Class<T> type, String email) {
        Intent intent = new Intent(context, type);
        if (email != null) {
            intent.putExtra(StartActivity.EXTRA_EMAIL, email);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity opens the given screen and returns its intent. */
    private static Intent nextScreen(Activity activity, Class<?> screen) {
        // A one-slot array lets the lambda store the intent. getNextStartedActivity consumes each
        // intent it returns, so the wait stops at the first started screen, which must then be the
        // expected one.
        Intent[] next = new Intent[1];
        ServerTestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String errorOf(Activity activity, int id) {
        return String.valueOf(((EditText) activity.findViewById(id)).getError());
    }

    private static void awaitProgressDismissed() {
        // Captures the latest dialog when called, so it must be called while the progress dialog
        // is the newest one.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        ServerTestSupport.waitFor(() -> !progress.isShowing());
        ServerTestSupport.settle();
    }

    private static void confirmDeletion(ProfileActivity profile, String typedEmail) {
        profile.findViewById(R.id.deleteAccountLink).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The e-mail field is taken to be the last child of the dialog's view.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(form.getChildCount() - 1)).setText(typedEmail);
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static CheckBox profileBox(EditProfileActivity edit, String description) {
        ViewGroup list = edit.findViewById(R.id.linearLayout);
        // Every child of the layout is cast to CheckBox and matched on its exact text. An
        // AssertionError names a description that isn't found.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            if (box.getText().toString().equals(description)) {
                return box;
            }
        }
        throw new AssertionError("No profile " + description);
    }

    /** Registers an account on the server, as RegisterActivity does; returns its password. */
    private String registerOnServer(String email) throws Exception {
        // Uses the app's own password generator and the fields RegisterActivity sends. There are
        // no credentials (two nulls), a 5000 ms timeout, and only a 200 answer passes.
        String password = RegisterUserServiceImpl.instance().generatePassword();
        JSONObject form = new JSONObject().put("email", email).put("languageCode", "es").put("name", "Luis")
                .put("surname", "Pérez Díaz").put("password", password).put("idNumber", "12345678Z")
                .put("idNumberType", "DNI/NIE").put("mobileNumber", "600555666").put("zipCode", "38002");
        assertEquals(200, HttpConnectionUtils.httpPost(form,
                server.baseUrl() + "/ui/rest/register/v11/frontOfficeUser?siteLanguage=es", null, null, 5000).getResponseCode());
        return password;
    }

    /** The user opens the link the server e-mailed. */
    private void openEmailedLink(String email) throws Exception {
        // Reading the whole page makes sure the server has finished handling the activation link.
        try (InputStream page = new URL(server.lastLink(email)).openStream()) {
            page.readAllBytes();
        }
    }
}
