/*
 * Serves as the shared base for the app's screens: it wraps each screen's own layout in a side
 * drawer menu, starts the other screens, and reacts to events published through NotificationCenter
 * about cancellations, pass purchases, session problems and data refreshes. onCreate wires the
 * singletons, text-to-speech, the push token and the notification channel. onResume registers the
 * event observers and onPause removes them, so each screen is registered only between those two
 * calls. Screens started through proceedToActivity carry LOGOUT_RESULT_CODE as request code, so a
 * logout finishes each of them in turn through onActivityResult. Static fields such as foreground,
 * the push token and the pending message are shared by every instance.
 */
package net.calroza.metrobel;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NavUtils;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.Arrays;

import net.calroza.metrobel.dao.CancellationRequestDAO;
import net.calroza.metrobel.dao.UserCredentialsDAO;
import net.calroza.metrobel.dao.impl.CancellationRequestDAOSharedPreferences;
import net.calroza.metrobel.dao.impl.UserCredentialsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.CancellationConnectionErrorEventListener;
import net.calroza.metrobel.events.CancellationErrorMessageEventListener;
import net.calroza.metrobel.events.CancellationMessageEventListener;
import net.calroza.metrobel.events.CancellationOkEventListener;
import net.calroza.metrobel.events.CancellationPendingEventListener;
import net.calroza.metrobel.events.CancellationSendingEventListener;
import net.calroza.metrobel.events.CheckoutCancellationConnectionErrorEventListener;
import net.calroza.metrobel.events.CheckoutCancellationMessageEventListener;
import net.calroza.metrobel.events.CheckoutCancellationOkEventListener;
import net.calroza.metrobel.events.CheckoutCancellationSendingEventListener;
import net.calroza.metrobel.events.CheckoutExpressCancellationConnectionErrorEventListener;
import net.calroza.metrobel.events.CheckoutExpressCancellationMessageEventListener;
import net.calroza.metrobel.events.CheckoutExpressCancellationOkEventListener;
import net.calroza.metrobel.events.CheckoutExpressCancellationSendingEventListener;
import net.calroza.metrobel.events.CommitPassPurchaseWithPriceCheckOrderConnectionErrorEventListener;
import net.calroza.metrobel.events.CommitPassPurchaseWithPriceCheckOrderErrorEventListener;
import net.calroza.metrobel.events.CommitPassPurchaseWithPriceCheckOrderSuccessEventListener;
import net.calroza.metrobel.events.DataSetNotModifiedEventListener;
import net.calroza.metrobel.events.ForbiddenEventListener;
import net.calroza.metrobel.events.LocationShowMessageEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.PurchasePassConnectionErrorEventListener;
import net.calroza.metrobel.events.PurchasePassMessageEventListener;
import net.calroza.metrobel.events.PurchasePassOkEventListener;
import net.calroza.metrobel.events.UserAccountExpiredEventListener;
import net.calroza.metrobel.events.UserCredentialsExpiredEventListener;
import net.calroza.metrobel.events.UserDisableEventListener;
import net.calroza.metrobel.events.UserLockedEventListener;
import net.calroza.metrobel.events.VersionNotSupportedEventListener;
import net.calroza.metrobel.exception.NullInitializationException;
import net.calroza.metrobel.manager.CancellationAudioManager;
import net.calroza.metrobel.menu.MenuDrawerItem;
import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.NotEnoughBalanceErrorData;
import net.calroza.metrobel.model.Notification;
import net.calroza.metrobel.service.CancellationRequestService;
import net.calroza.metrobel.service.CancellationRequestStatusService;
import net.calroza.metrobel.service.impl.CancellationRequestServiceImpl;
import net.calroza.metrobel.service.impl.CancellationRequestStatusServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.PermissionUtils;

/**
 * Abstract, so only subclasses are created; each one inherits the drawer, the navigation helpers
 * and every event callback below.
 */
public abstract class MetrobelActivity extends MetrobelFragmentActivity
        implements CancellationMessageEventListener, CancellationErrorMessageEventListener, CancellationSendingEventListener,
        CancellationOkEventListener, CancellationConnectionErrorEventListener,
        CancellationPendingEventListener, CheckoutCancellationSendingEventListener, CheckoutCancellationOkEventListener,
        CheckoutCancellationMessageEventListener, CheckoutCancellationConnectionErrorEventListener,
        CheckoutExpressCancellationSendingEventListener, CheckoutExpressCancellationOkEventListener,
        CheckoutExpressCancellationMessageEventListener, CheckoutExpressCancellationConnectionErrorEventListener,
        PurchasePassMessageEventListener, PurchasePassOkEventListener, PurchasePassConnectionErrorEventListener,
        ForbiddenEventListener, UserDisableEventListener, UserLockedEventListener, UserAccountExpiredEventListener,
        UserCredentialsExpiredEventListener, VersionNotSupportedEventListener, LocationShowMessageEventListener, DataSetNotModifiedEventListener, TextToSpeech.OnInitListener,
        AdapterView.OnItemClickListener, CommitPassPurchaseWithPriceCheckOrderSuccessEventListener, CommitPassPurchaseWithPriceCheckOrderErrorEventListener, CommitPassPurchaseWithPriceCheckOrderConnectionErrorEventListener {
    /**
     * Serves both as the request code for screens started here and as the result code that signals
     * logout; onActivityResult compares it against the result code only.
     */
    protected static final int LOGOUT_RESULT_CODE = 1;
    /**
     * Request code passed with the POST_NOTIFICATIONS permission request in onCreate.
     */
    protected static final int NOT_PERMITTED_RESULT_CODE = 2;
    /**
     * Delay before automaticCloseNotificationBox hides the box: 15 * 1000 = 15000 ms, that is 15
     * seconds.
     */
    private static final int TIME_TO_CLOSE_NOTIFICATION = 15 * 1000;
    protected DataManager dataManager;
    /**
     * Static and reassigned by every onCreate, so all instances share whichever instance was
     * fetched last; logout uses it to remove the session code.
     */
    private static UserCredentialsDAO userCredentialsDAO;
    /**
     * Static like the DAO above; each onCreate replaces it with
     * CancellationAudioManager.instance(this), and the success and error handlers play sounds
     * through it.
     */
    private static CancellationAudioManager cancellationAudioManager;
    private CancellationRequestStatusService cancellationRequestStatusService;
    private CancellationRequestDAO cancellationRequestDAO;
    /**
     * Message held between showPmrMessage and the automatic close; onResume shows it again if it
     * is still set and then clears it. Being static, it carries over when the user moves to
     * another screen.
     */
    private static String pendingPmrMessage;
    /**
     * Created in onCreate on the creating thread's looper; automaticCloseNotificationBox posts its
     * delayed close here.
     */
    private Handler handler;

    private TextToSpeech tts;
    /**
     * Becomes true only when onInit reports SUCCESS; until then speak does nothing.
     */
    private boolean isTtsInit = false;


    /**
     * Keys under which loadReceiptActivity puts its two booleans; the receiving screen must read
     * the same strings.
     */
    protected static final String EXTRA_CURRENT_QR_CHECK =
            "net.calroza.metrobel.ReceiptListActivity.CURRENT_QR_CHECK";

    protected static final String EXTRA_CURRENT_TEMP_QR_CHECK =
            "net.calroza.metrobel.ReceiptListActivity.CURRENT_TEMP_QR_CHECK";

    /**
     * Positions in the options_menu array and in the drawer list; onItemClick switches on them and
     * loadViewMenu maps layouts to them. TAD is last, so getOptionsMenu can drop it without
     * shifting the other four.
     */
    private static final int ACTIVITY_PROFILE_POSITION = 0;
    private static final int ACTIVITY_ONLINE_POSITION = 1;
    private static final int ACTIVITY_INFO_POSITION = 2;
    private static final int ACTIVITY_ABOUT_POSITION = 3;
    private static final int ACTIVITY_TAD_POSITION = 4;

    /**
     * Título del menú de opciones.
     */
    private CharSequence mTitle;

    /**
     * Layout del menú de opciones.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Menú de opciones.
     */
    private ListView mDrawerList;
    /**
     * Alterna con objetos de acción en el caso del menú de opciones.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Guards onForbidden: it is false while that dialog is open, so further forbidden events add
     * no second dialog, and it is set back to true when the user taps OK.
     */
    private Boolean allowForbiddenEventProcessing = true;
    /**
     * Dialog from the latest showProgressDialog call; dismissProgressDialog acts on this one only.
     */
    private AlertDialog progressDialog;

    /**
     * Set asynchronously by initPushNotificationToken and read through getPushNotificationToken;
     * null until a fetch succeeds.
     */
    private static String pushNotificationToken;

    /**
     * Static, so it is shared by every activity of this hierarchy. It is set true in onCreate and
     * onResume and false in onPause, and in onDestroy only if no other activity has set it since.
     */
    private static boolean foreground;

    /**
     * The activity that last set foreground to true. It is cleared when that activity is
     * destroyed.
     */
    private static MetrobelActivity foregroundActivity;

    /**
     * Order matters: AppContext is made ready before super.onCreate and the singleton lookups run.
     * tts gets this activity as its OnInitListener, so onInit flags when speech is ready.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        checkAppContext();
        super.onCreate(savedInstanceState);
        handler = new Handler();

        cancellationAudioManager = CancellationAudioManager.instance(this);
        userCredentialsDAO = UserCredentialsDAOSharedPreferences.instance();
        dataManager = DataManagerImpl.instance();
        cancellationRequestStatusService = CancellationRequestStatusServiceImpl.instance();
        cancellationRequestDAO = CancellationRequestDAOSharedPreferences.instance();
        // The engine binds asynchronously; onInit sets isTtsInit once it is ready, and onDestroy
        // shuts it down.
        tts = new TextToSpeech(this, this);

        // Initialized before the token request below, which uses the default FirebaseApp through
        // FirebaseInstanceId.getInstance.
        FirebaseApp.initializeApp(this.getApplicationContext());
        initPushNotificationToken();
        createNotificationChannel();

        // Same bookkeeping as in onResume; onDestroy clears it only while foregroundActivity is
        // still this instance.
        foreground = true;
        foregroundActivity = this;

        // Ask user for permission POST_NOTIFICATIONS
        if (!PermissionUtils.hasPermissionGranted(this, Manifest.permission.POST_NOTIFICATIONS)) {
            // Requested on every create while the permission is still missing, with
            // NOT_PERMITTED_RESULT_CODE as the request code.
            PermissionUtils.requestPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS,
                    NOT_PERMITTED_RESULT_CODE);
        }
    }

    /**
     * Asigna al layout de este activity el layout del menú.
     *
     * @param layoutResID Recurso con el layout específico de la activity
     */
    public void setContentViewIntoMenuLayout(final int layoutResID) {
        // The shared drawer layout becomes the content view and the screen's own layout is
        // inflated into its activity_place_holder frame, so subclasses pass their layout here
        // instead of calling setContentView.
        setContentView(R.layout.main_layout_menu);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_place_holder);
        frameLayout.addView(getLayoutInflater().inflate(layoutResID, null));

        // The drawer is built after the screen layout is in place; layoutResID also decides which
        // drawer item is checked.
        loadViewMenu(layoutResID);

        Button btnInfo = (Button) findViewById(R.id.show_info);
        Button btnTad = (Button) findViewById(R.id.show_tad);
        // Swapped only when both buttons exist in the layout. For TAD users the info button
        // becomes GONE and the TAD button visible; other users keep the visibility the layout
        // defines.
        if (btnInfo != null && btnTad != null) {
            if (dataManager.isUserTad()) {
                btnInfo.setVisibility(View.GONE);
                btnTad.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the drawer. Labels and icons come from two parallel string arrays, each item is
     * created available and checkable, clicks go to onItemClick, and the toggle ties the drawer to
     * the action bar home button.
     */
    public void loadViewMenu(final int layoutResID) {
        ArrayList<String> arrayOptions = getOptionsMenu(getResources()
                .getStringArray(R.array.options_menu));
        ArrayList<String> arrayImgResource = getOptionsMenu(getResources()
                .getStringArray(R.array.img_options_menu));

        // Maps each layout to the drawer position it belongs to, and several layouts share one;
        // for example activity_edit_profile also checks the profile item at 0. The 10 is only the
        // initial capacity for the nine entries.
        SparseIntArray activities = new SparseIntArray(10);
        activities.put(R.layout.activity_profile, ACTIVITY_PROFILE_POSITION);
        activities.put(R.layout.activity_edit_profile, ACTIVITY_PROFILE_POSITION);
        activities.put(R.layout.activity_online, ACTIVITY_ONLINE_POSITION);
        activities.put(R.layout.activity_info, ACTIVITY_INFO_POSITION);
        activities.put(R.layout.activity_information, ACTIVITY_INFO_POSITION);
        activities.put(R.layout.activity_thanks, ACTIVITY_INFO_POSITION);
        activities.put(R.layout.activity_legal_warning, ACTIVITY_INFO_POSITION);
        activities.put(R.layout.activity_about, ACTIVITY_ABOUT_POSITION);
        activities.put(R.layout.activity_tad, ACTIVITY_TAD_POSITION);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_options_menu);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Labels and icons are paired by index, so after filtering the icon list must have at
        // least as many entries as the label list.
        MenuDrawerItem[] items = new MenuDrawerItem[arrayOptions.size()];
        for (int i = 0; i < arrayOptions.size(); i++) {
            boolean available = true;
            boolean checkable = true;
            items[i] = MetrobelMenuItem.create(i, arrayOptions.get(i), arrayImgResource.get(i), available, checkable, this);
        }
        mDrawerList.setAdapter(new MenuDrawerAdapter(this, R.layout.drawer_list_item, items));
        mDrawerList.setOnItemClickListener(this);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // actionBar may be null here; the toggle's close callback checks it before setting the
        // title.
        mDrawerToggle = buildDrawerToggle(actionBar);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Runs last because it calls setItemChecked on the list whose adapter was set above.
        markSelectedItem(activities, layoutResID);
    }

    /**
     * Drops index 4, the TAD entry, for non-TAD users, so both arrays need at least five entries
     * or remove throws IndexOutOfBoundsException. Positions 0 to 3 keep their meaning either way:
     * five entries simply become the first four.
     */
    private ArrayList<String> getOptionsMenu(String[] options) {
        ArrayList<String> listOptions = new ArrayList<String>(Arrays.asList(options));
        if (!dataManager.isUserTad()) {
            listOptions.remove(ACTIVITY_TAD_POSITION);
        }

        return listOptions;
    }

    /**
     * Unmapped layouts get -1 from SparseIntArray.get, which leaves no item checked and takes the
     * title of position 0. Example: activity_thanks maps to 2, so item 2 is checked and the title
     * is options_menu[2].
     */
    private void markSelectedItem(final SparseIntArray activities, final int layoutResID) {
        int position = activities.get(layoutResID, -1);
        if (position >= 0) {
            mTitle = getTitle(position);
            mDrawerList.setItemChecked(position, true);
        } else {
            // Tomar el título de la primera opción como default
            mTitle = getTitle(0);
        }
    }

    /**
     * Indexes the unfiltered options_menu array. It agrees with the filtered drawer list only
     * because the TAD entry, the one that can be removed, is the last one.
     */
    protected String getTitle(final int position) {
        return getResources().getStringArray(R.array.options_menu)[position];
    }

    /**
     * Only onDrawerClosed is overridden. Closing restores mTitle, which onItemClick or setTitle
     * may have changed while the drawer was open, and then invalidates the options menu.
     */
    private ActionBarDrawerToggle buildDrawerToggle(ActionBar actionBar) {
        return new ActionBarDrawerToggle(
                this, /* Anfitrión del activity */
                mDrawerLayout, /* DrawerLayout objeto */
                R.drawable.ic_drawer, /* nav drawer imagen reemplaza el ícono de IU */
                R.string.label_open_menu_speech, /* "abrir el menú" descripción de accesibilidad */
                R.string.label_close_menu_speech /* "cerrar el menú" descripción de accesibilidad */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                if (actionBar != null) {
                    actionBar.setTitle(mTitle);
                }
                invalidateOptionsMenu(); // Crea una llamada para onPrepareOptionsMenu()
            }
        };
    }

    /**
     * position comes from the filtered drawer list and indexes the full options_menu array; the
     * two line up because only the trailing TAD entry can be missing. The drawer closes before the
     * next screen starts, and a position without a case does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mTitle = getResources().getStringArray(R.array.options_menu)[position];
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
        switch (position) {
            case ACTIVITY_PROFILE_POSITION:
                loadProfileActivity();
                break;
            case ACTIVITY_ONLINE_POSITION:
                loadOnlineActivity();
                break;
            case ACTIVITY_INFO_POSITION:
                loadInfoActivity();
                break;
            case ACTIVITY_ABOUT_POSITION:
                loadAboutActivity();
                break;
            case ACTIVITY_TAD_POSITION:
                loadTadActivity();
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also stored in mTitle, so onDrawerClosed restores this title instead of an older one.
        mTitle = title;
        if (getActionBar() != null) {
            getActionBar().setTitle(mTitle);
        }
        super.setTitle(title);
    }

    /**
     * Sincroniza el estado del menú de opciones en la opción *toggle de estado.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null when the screen never called setContentViewIntoMenuLayout or loadViewMenu, that is,
        // for screens without the drawer.
        if (mDrawerToggle != null) mDrawerToggle.syncState();
    }

    /**
     * AppContext.getContext throws NullInitializationException until init has run. Catching it
     * initializes AppContext once from the application context; later calls pass through the try
     * unchanged.
     */
    private void checkAppContext() {
        try {
            AppContext.getContext();
        }
        catch (NullInitializationException t) {
            AppContext.init(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each name registered here is removed again in onPause; keep both lists identical when
        // adding an event.
        NotificationCenter.addObserver(this, "CancellationSendingEvent");
        NotificationCenter.addObserver(this, "CancellationOkEvent");
        NotificationCenter.addObserver(this, "CancellationMessageEvent");
        NotificationCenter.addObserver(this, "CancellationErrorMessageEvent");
        NotificationCenter.addObserver(this, "CancellationPendingEvent");
        NotificationCenter.addObserver(this, "CancellationConnectionErrorEvent");
        NotificationCenter.addObserver(this, "PurchasePassOkEvent");
        NotificationCenter.addObserver(this, "PurchasePassMessageEvent");
        NotificationCenter.addObserver(this, "PurchasePassConnectionErrorEvent");
        NotificationCenter.addObserver(this, "CheckoutCancellationSendingEvent");
        NotificationCenter.addObserver(this, "CheckoutCancellationOkEvent");
        NotificationCenter.addObserver(this, "CheckoutCancellationMessageEvent");
        NotificationCenter.addObserver(this, "CheckoutCancellationConnectionErrorEvent");
        NotificationCenter.addObserver(this, "CheckoutExpressCancellationSendingEvent");
        NotificationCenter.addObserver(this, "CheckoutExpressCancellationMessageEvent");
        NotificationCenter.addObserver(this, "CheckoutExpressCancellationConnectionErrorEvent");
        NotificationCenter.addObserver(this, "CheckoutExpressCancellationOkEvent");
        NotificationCenter.addObserver(this, "ForbiddenEvent");
        NotificationCenter.addObserver(this, "UserDisableEvent");
        NotificationCenter.addObserver(this, "UserLockedEvent");
        NotificationCenter.addObserver(this, "UserAccountExpiredEvent");
        NotificationCenter.addObserver(this, "UserCredentialsExpiredEvent");
        NotificationCenter.addObserver(this, "VersionNotSupportedEvent");
        NotificationCenter.addObserver(this, "LocationShowMessageEvent");
        NotificationCenter.addObserver(this, "DataSetNotModifiedEvent");

        // Validar si hay un mensaje del pmr para reproducir
        if (pendingPmrMessage != null) {
            // Replays a message left pending by an earlier screen, then clears it. In this path
            // showPmrMessage finds pendingPmrMessage already set, so its speech step is skipped.
            showPmrMessage(pendingPmrMessage);
            pendingPmrMessage = null;
        }

        // Set after registration, so onForbidden's foreground check passes while this screen is
        // resumed.
        foreground = true;
        foregroundActivity = this;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Published only when the screen comes back from the stopped state, not on its first
        // start.
        NotificationCenter.notify("ApplicationRestartEventListener");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Infla los elemento del menú action bar si hubiera
        getMenuInflater().inflate(R.menu.activity_metrobel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides menu_settings each time the menu is prepared, including after
        // invalidateOptionsMenu from the drawer toggle.
        MenuItem menuItem = menu.findItem(R.id.menu_settings);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toggle handles the home or drawer icon tap first; other items fall through to
        // injectMenu and then to the superclass.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        injectMenu(item);
        return super.onOptionsItemSelected(item);
    }

    public void loadProfileActivity() {
        proceedToActivity(this, ProfileActivity.class);
    }

    public void loadAboutActivity() {
        proceedToActivity(this, AboutActivity.class);
    }

    private void loadSettingsActivity() {
        proceedToActivity(this, SettingsActivity.class);
    }

    /**
     * Método que gestiona la opción seleccionada del menú de opciones
     *
     * @param item Representa el ítem que el usuario selecciona.
     */
    private void injectMenu(MenuItem item) {
        // Unknown item ids are ignored here, unlike in onButtonBarSelected.
        if (item.getItemId() == R.id.menu_settings) {
            loadSettingsActivity();
        } else if (item.getItemId() == R.id.menu_profile) {
            loadProfileActivity();
        } else if (item.getItemId() == R.id.menu_about) {
            loadAboutActivity();
        }
    }

    /**
     * Dispatch for the bottom button bar by view id. Any id without a branch throws a
     * RuntimeException, so every button wired to this handler needs a case. The receipt button
     * opens the list with QR check on and temp QR check off.
     */
    public void onButtonBarSelected(View view) {
        final int viewId = view.getId();
        if (viewId == R.id.show_passbook) {
            loadPassbookActivity();
        } else if (viewId == R.id.show_info) {
            loadInfoActivity();
        } else if (viewId == R.id.show_tad) {
            loadTadActivity();
        } else if (viewId == R.id.show_online) {
            loadOnlineActivity();
        } else if (viewId == R.id.show_buy) {
            loadBuyActivity();
        } else if (viewId == R.id.show_receipt) {
            loadReceiptActivity(true, false);
        } else {
            throw new RuntimeException("Opción desconocida, por favor revise que cada elemento de la botonera tiene una acción definida.");
        }
    }

    public void loadPassbookActivity() {
        proceedToActivity(this, PassbookActivity.class);
    }

    public void loadInfoActivity() {
        proceedToActivity(this, InfoActivity.class);
    }

    public void loadTadActivity() {
        proceedToActivity(this, TadActivity.class);
    }

    public void loadOnlineActivity() {
        proceedToActivity(this, OnlineActivity.class);
    }

    public void loadBuyActivity() {
        proceedToActivity(this, BuyActivity.class);
    }

    /**
     * Started with startActivity rather than proceedToActivity, so no request code is attached and
     * a logout result from this screen does not come back through onActivityResult.
     */
    public void loadReceiptActivity(boolean isQrCheck, boolean isTempQrCheck) {
        Intent opcion = new Intent(this, ReceiptListActivity.class);
        opcion.putExtra(EXTRA_CURRENT_QR_CHECK, isQrCheck);
        opcion.putExtra(EXTRA_CURRENT_TEMP_QR_CHECK, isTempQrCheck);
        startActivity(opcion);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Every screen opened this way is started for result with LOGOUT_RESULT_CODE, which lets a
     * logout deeper in the stack finish this screen as well.
     */
    protected void proceedToActivity(final Context packageContext, final Class<?> cls) {
        startActivityForResult(new Intent(packageContext, cls), LOGOUT_RESULT_CODE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * finish runs first, so this screen leaves the stack; CLEAR_TOP also removes any screens above
     * an existing instance of cls.
     */
    protected void proceedToActivityCleaningTop(final Context packageContext, final Class<?> cls) {
        finish();
        Intent intent = new Intent(packageContext, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, LOGOUT_RESULT_CODE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Only applies the reverse slide animation; callers invoke it right after going back or
     * finishing.
     */
    protected void backNavigation() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void showNotificationBox(Notification notification) {
        // Only the subject is shown, and tapping the box leads to the info screen.
        showNotificationBoxWithLinkToInfo(notification.getSubject());

    }

    /**
     * Stops when the private showNotificationBox declined to open the box. Otherwise it shows the
     * arrow and makes a tap close the box and open InfoActivity.
     */
    public void showNotificationBoxWithLinkToInfo(String message) {
        View box = showNotificationBox(message);
        if (box == null) {
            return;
        }
        View rightArrow = box.findViewById(R.id.rightArrowIcon);
        rightArrow.setVisibility(View.VISIBLE);

        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeNotificationBox();
                loadInfoActivity();
            }
        });

    }

    /**
     * Returns null without changes when the box is already visible, missing from the layout, or a
     * pass selection view is visible. Otherwise it sets the text and icon, animates the box in,
     * and clears any earlier click listener, so only callers that want a link set one.
     */
    private View showNotificationBox(final String message) {
        View notificationBox = findViewById(R.id.notificationBox);
        if (isNotificationBoxShown(notificationBox) || isPassSelectionOpen()) {
            return null;
        }
        TextView notificationTextView = (TextView) notificationBox.findViewById(R.id.notificationTextView);
        notificationTextView.setText(message);

        ImageView notificationIconImageView = (ImageView) notificationBox.findViewById(R.id.messagesIcon);
        notificationIconImageView.setImageResource(R.drawable.messages_notification_icon);

        Animation push_down_in = AnimationUtils.loadAnimation(this,
                R.anim.notification_box_open);
        notificationBox.startAnimation(push_down_in);
        notificationBox.setVisibility(View.VISIBLE);
        notificationBox.setOnClickListener(null);

        return notificationBox;
    }

    /**
     * False when the screen has no passSelection view.
     */
    private boolean isPassSelectionOpen() {
        View passSelection = findViewById(R.id.passSelection);
        return passSelection != null && passSelection.isShown();
    }

    /**
     * Prepends the new message to the visible text: if "B" arrives while "A" is shown, the box
     * reads "B. A". A hidden or missing box, or an open pass selection, leaves the text unchanged.
     */
    private void addMessageToNotificationBox(final String message) {
        View notificationBox = findViewById(R.id.notificationBox);
        if (isNotificationBoxHidden(notificationBox) || isPassSelectionOpen()) {
            return;
        }
        final TextView notificationTextView = (TextView) notificationBox.findViewById(R.id.notificationTextView);
        final String oldMessage = notificationTextView.getText().toString();
        notificationTextView.setText(String.format("%s. %s", message, oldMessage));
    }

    /**
     * INVISIBLE rather than GONE keeps the box's space in the layout; a hidden or missing box is
     * left alone.
     */
    public void closeNotificationBox() {
        View notificationBox = findViewById(R.id.notificationBox);
        if (isNotificationBoxHidden(notificationBox)) {
            return;
        }
        Animation push_down_out = AnimationUtils.loadAnimation(this,
                R.anim.notification_box_close);
        notificationBox.startAnimation(push_down_out);
        notificationBox.setVisibility(View.INVISIBLE);
    }

    /**
     * A missing box counts as hidden here and as shown in the next helper, so both the open and
     * the close paths do nothing when the layout lacks the box.
     */
    private boolean isNotificationBoxHidden(View notificationBox) {
        return notificationBox == null || notificationBox.getVisibility() != View.VISIBLE;
    }

    private boolean isNotificationBoxShown(View notificationBox) {
        return notificationBox == null || notificationBox.getVisibility() == View.VISIBLE;
    }

    /**
     * super.onBackPressed runs first. If the manifest declares a parent, navigateUpFromSameTask
     * then also goes to it, and the reverse animation is applied in both cases.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Navega a la activity padre si está definida.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            NavUtils.navigateUpFromSameTask(this);
        }
        backNavigation();
    }

    @Override
    protected void onPause() {
        // Removes exactly the names registered in onResume, before super.onPause runs.
        NotificationCenter.removeObserver(this, "CancellationSendingEvent");
        NotificationCenter.removeObserver(this, "CancellationOkEvent");
        NotificationCenter.removeObserver(this, "CancellationMessageEvent");
        NotificationCenter.removeObserver(this, "CancellationErrorMessageEvent");
        NotificationCenter.removeObserver(this, "CancellationPendingEvent");
        NotificationCenter.removeObserver(this, "CancellationConnectionErrorEvent");
        NotificationCenter.removeObserver(this, "PurchasePassOkEvent");
        NotificationCenter.removeObserver(this, "PurchasePassMessageEvent");
        NotificationCenter.removeObserver(this, "PurchasePassConnectionErrorEvent");
        NotificationCenter.removeObserver(this, "CheckoutCancellationSendingEvent");
        NotificationCenter.removeObserver(this, "CheckoutCancellationOkEvent");
        NotificationCenter.removeObserver(this, "CheckoutCancellationMessageEvent");
        NotificationCenter.removeObserver(this, "CheckoutCancellationConnectionErrorEvent");
        NotificationCenter.removeObserver(this, "CheckoutExpressCancellationSendingEvent");
        NotificationCenter.removeObserver(this, "CheckoutExpressCancellationMessageEvent");
        NotificationCenter.removeObserver(this, "CheckoutExpressCancellationConnectionErrorEvent");
        NotificationCenter.removeObserver(this, "CheckoutExpressCancellationOkEvent");
        NotificationCenter.removeObserver(this, "ForbiddenEvent");
        NotificationCenter.removeObserver(this, "UserDisableEvent");
        NotificationCenter.removeObserver(this, "UserLockedEvent");
        NotificationCenter.removeObserver(this, "UserAccountExpiredEvent");
        NotificationCenter.removeObserver(this, "UserCredentialsExpiredEvent");
        NotificationCenter.removeObserver(this, "VersionNotSupportedEvent");
        NotificationCenter.removeObserver(this, "LocationShowMessageEvent");
        NotificationCenter.removeObserver(this, "DataSetNotModifiedEvent");

        super.onPause();
        // Example: A starts B, so A pauses (false) and B is created (true, foregroundActivity is
        // B). On return, B pauses (false) and A resumes (true, A). B is then destroyed but is no
        // longer foregroundActivity, so foreground stays true.
        foreground = false;
    }

    @Override
    public void onCancellationSending() {
        // The toast is posted through runOnUiThread, so this callback can arrive on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        R.string.message_cancellation_request_sender_sending_cancellation,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Plays the success sound and refreshes personal and advertisement data; the checkout success
     * handlers below refresh personal data only.
     */
    @Override
    public void onCancellationOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.message_cancellation_request_sender_ok, Toast.LENGTH_LONG).show();
            }
        });

        cancellationAudioManager.playOkCancellationSound();
        dataManager.executeUpdatePersonalAndAdvertisementDataManagerTask();
    }

    /**
     * Same toast and refresh as onCancellationOk, without the sound; it belongs to no listener
     * interface, so callers invoke it directly.
     */
    public void onCancellationOkWithOutSound() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.message_cancellation_request_sender_ok, Toast.LENGTH_LONG).show();
            }
        });
        dataManager.executeUpdatePersonalAndAdvertisementDataManagerTask();
    }

    /**
     * A connection error during cancellation shows nothing at this level.
     */
    @Override
    public void onCancellationConnectionError(final String connectionErrorMessage) {
        // No hace nada.
    }

    /**
     * Clears the temporary receipt and plays the error sound before choosing between the
     * destination selector and a plain alert.
     */
    @Override
    public void onCancellationMessage(final String message, final NotEnoughBalanceErrorData notEnoughBalanceErrorData) {
        this.dataManager.clearTempReceipt();
        cancellationAudioManager.playErrorCancellationSound();
        finishCancellationErrorProcess(message, notEnoughBalanceErrorData);
    }

    /**
     * Gets the same cleanup and sound, with an empty balance-error value in place of real data.
     */
    @Override
    public void onCancellationErrorMessage(final String message) {
        onCancellationMessage(message, NotEnoughBalanceErrorData.empty());
    }

    /**
     * Opens the destination selector only when balance-error data is present and the service
     * allows destination selection for its line; otherwise the message is shown in an alert.
     */
    private void finishCancellationErrorProcess(String message, NotEnoughBalanceErrorData notEnoughBalanceErrorData) {
        CancellationRequestService cancellationRequestService = CancellationRequestServiceImpl.instance();

        if (notEnoughBalanceErrorData.isNotEmpty() && cancellationRequestService.allowDestinationSelectionCheckin(notEnoughBalanceErrorData.getLine())) {
            CancellationRequest cancellationRequest = cancellationRequestService.getCancellationRequest();
            navigateToDestinationSelectorActivity(cancellationRequest, notEnoughBalanceErrorData);
        } else {
            this.alertMessage(message);
        }
    }

    /**
     * The extra keys are plain strings here, and TripDestinationSelectorActivity must read the
     * same four. The pass id comes from the service's current cancellation request; line,
     * direction and origin stop come from the error data.
     */
    private void navigateToDestinationSelectorActivity(CancellationRequest cancellationRequest, NotEnoughBalanceErrorData notEnoughBalanceErrorData) {
        Intent destinationSelectorIntent = new Intent(this, TripDestinationSelectorActivity.class);
        destinationSelectorIntent.putExtra("net.calroza.metrobel.EXTRA_DESTINATION_SELECTOR_PASS_ID", cancellationRequest.getIdPass());
        destinationSelectorIntent.putExtra("net.calroza.metrobel.DESTINATION_SELECTOR_LINE", notEnoughBalanceErrorData.getLine());
        destinationSelectorIntent.putExtra("net.calroza.metrobel.DESTINATION_SELECTOR_DIRECTION", notEnoughBalanceErrorData.getDirection());
        destinationSelectorIntent.putExtra("net.calroza.metrobel.DESTINATION_SELECTOR_ORIGIN_STOP", notEnoughBalanceErrorData.getOriginStop());
        startActivity(destinationSelectorIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shown as a dismissible alert, with no sound.
     */
    @Override
    public void onCancellationPending(final String message) {
        this.alertMessage(message);
    }

    /**
     * Checkout and express checkout use the same sending and success strings.
     */
    @Override
    public void onCheckoutCancellationSending() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Toast.makeText(getApplicationContext(), R.string.message_checkout_cancellation_request_sender_sending_pending_checkout_cancellation, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Refreshes personal data through executeNewUpdatePersonalDataManagerTask, unlike the check-in
     * success handler.
     */
    @Override
    public void onCheckoutCancellationOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Toast.makeText(getApplicationContext(), R.string.message_checkout_cancellation_request_sender_ok, Toast.LENGTH_LONG).show();
            }
        });

        cancellationAudioManager.playOkCancellationSound();
        dataManager.executeNewUpdatePersonalDataManagerTask();
    }

    /**
     * Empty: a checkout connection error gives no feedback.
     */
    @Override
    public void onCheckoutCancellationConnectionError(final String connectionErrorMessage) {
    }

    /**
     * The error sound plays at once, while alertMessage posts the alert to the UI thread.
     */
    @Override
    public void onCheckoutCancellationMessage(final String message) {
        cancellationAudioManager.playErrorCancellationSound();
        this.alertMessage(message);
    }

    @Override
    public void onCheckoutExpressCancellationSending() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.message_checkout_cancellation_request_sender_sending_pending_checkout_cancellation, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCheckoutExpressCancellationOk() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.message_checkout_cancellation_request_sender_ok, Toast.LENGTH_LONG).show();
            }
        });

        cancellationAudioManager.playOkCancellationSound();
        dataManager.executeNewUpdatePersonalDataManagerTask();
    }

    @Override
    public void onCheckoutExpressCancellationConnectionError(final String connectionErrorMessage) {
    }

    @Override
    public void onCheckoutExpressCancellationMessage(final String message) {
        cancellationAudioManager.playErrorCancellationSound();
        this.alertMessage(message);
    }

    @Override
    public void onPurchasePassMessage(final String message) {
        this.alertMessage(message);
    }

    /**
     * Dismisses any progress dialog, then shows the message; tapping OK publishes
     * PassbookChangeEventListener.
     */
    @Override
    public void onPurchasePassOk(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                new AlertDialog.Builder(MetrobelActivity.this)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                NotificationCenter.notify("PassbookChangeEventListener");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Same as onPurchasePassOk but delayed by 500 ms. The Handler is created inside runOnUiThread,
     * so it binds to the main looper.
     */
    @Override
    public void onCommitPassPurchaseWithPriceCheckOrderSuccess(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        new AlertDialog.Builder(MetrobelActivity.this)
                                .setMessage(message)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        NotificationCenter.notify("PassbookChangeEventListener");
                                    }
                                })
                                .show();
                    }
                }, 500);
            }
        });
    }

    /**
     * dismissProgressDialog is called directly on the calling thread, before alertMessage posts
     * the alert to the UI thread.
     */
    @Override
    public void onCommitPassPurchaseWithPriceCheckOrderError(final String message) {
        dismissProgressDialog();
        this.alertMessage(message);
    }

    /**
     * Delayed 500 ms like the commit success path. It then dismisses the progress dialog and shows
     * the connection-error string, a space and the given message.
     */
    @Override
    public void onCommitPassPurchaseWithPriceCheckOrderConnectionError(final String connectionErrorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        String msgTmp = getString(R.string.message_purchase_pass_connection_error) + " " + connectionErrorMessage;
                        Toast.makeText(getApplicationContext(), msgTmp, Toast.LENGTH_LONG).show();
                    }
                }, 500);
            }
        });
    }

    /**
     * Same toast as the commit connection error, without the delay.
     */
    @Override
    public void onPurchasePassConnectionError(final String connectionErrorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                String msgTmp = getString(R.string.message_purchase_pass_connection_error) + " " + connectionErrorMessage;
                Toast.makeText(getApplicationContext(), msgTmp, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posts a simple OK dialog to the UI thread, so callers may be on any thread; the dialog
     * belongs to this activity.
     */
    public void alertMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MetrobelActivity.this)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Shows at most one forbidden dialog at a time, and only while a screen of this hierarchy is
     * in the foreground. OK logs out and lets the handler react again.
     */
    @Override
    public void onForbidden() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Asegurarse que la ventana de modal no se muestre cuando
                // el usuario está fuera del metrobel.
                if (MetrobelActivity.this.allowForbiddenEventProcessing && foreground) {
                    MetrobelActivity.this.allowForbiddenEventProcessing = false;
                    new AlertDialog.Builder(MetrobelActivity.this).setMessage(R.string.message_data_manager_http_forbidden)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    logout();
                                    MetrobelActivity.this.allowForbiddenEventProcessing = true;
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * A non-cancelable dialog whose OK logs out. Unlike onForbidden there is no flag or foreground
     * check, so each event shows its own dialog; the next four handlers follow the same pattern
     * with their own message.
     */
    @Override
    public void onUserDisable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MetrobelActivity.this).setMessage(R.string.message_data_manager_user_disable)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                logout();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onUserLocked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MetrobelActivity.this).setMessage(R.string.message_data_manager_user_locked)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                logout();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onUserAccountExpired() {
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MetrobelActivity.this).setMessage(R.string.message_data_manager_user_account_expired)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                logout();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onUserCredentialsExpired() {
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MetrobelActivity.this).setMessage(R.string.message_data_manager_user_credentials_expired)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                logout();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onVersionNotSupported() {
        runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(MetrobelActivity.this).setMessage(R.string.message_version_not_supported)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                logout();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Order: the session code is removed, LOGOUT_RESULT_CODE is set as this screen's result so the
     * screen that started it finishes too, this screen finishes, then the new-session screen
     * starts with CLEAR_TOP and the reverse animation.
     */
    private void logout() {
        userCredentialsDAO.removeSessionCode();

        setResult(LOGOUT_RESULT_CODE);

        finish();
        Intent opcion = new Intent(this, DemandNewAppSessionActivity.class);
        opcion.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(opcion, LOGOUT_RESULT_CODE);
        backNavigation();
    }

    /**
     * Any child returning LOGOUT_RESULT_CODE makes this screen pass the same result up and finish,
     * whatever the request code. The chain continues down to the first screen that was not started
     * for result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == LOGOUT_RESULT_CODE) {
            setResult(LOGOUT_RESULT_CODE);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Not wrapped in runOnUiThread, so it must be called on the UI thread. The positive button
     * closes the dialog and opens connection settings.
     */
    protected void alertNoConnection(int messageId) {
        new AlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.device_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ConnectivityUtils.switchToConnectionSettings();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Replaces progressDialog with a new cancelable dialog whose negative button runs
     * cancelListener.
     */
    public void showProgressDialog(int title, DialogInterface.OnClickListener cancelListener) {
        View progressView = getLayoutInflater().inflate(R.layout.dialog_progress, null);

        progressDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(progressView)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, cancelListener)
                .show();
    }

    /**
     * Does nothing before the first showProgressDialog; afterwards it dismisses the held dialog,
     * which has no effect if that dialog is already closed.
     */
    public void dismissProgressDialog() {
        if(progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
    }

    /**
     * Only acts when fine location is granted: it shows a non-cancelable dialog whose OK opens the
     * system location settings.
     */
    @Override
    public void onLocationShowMessage() {
        if (PermissionUtils.hasPermissionGranted(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MetrobelActivity.this)
                            .setMessage(getString(R.string.location_not_enabled_message))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create()
                            .show();
                }
            });
        }
    }

    /**
     * Reads the stored cancellation request. When one exists and its status is pending receipt, it
     * marks the request successful and plays the success sound; null or any other status leaves it
     * unchanged.
     */
    protected void updateTitsaCancellationRequest() {
        CancellationRequest cancellationRequest = this.cancellationRequestDAO.get();
        if (cancellationRequest != null && cancellationRequest.getStatus().isCancellationTitsaPendingReceipt()) {
            this.cancellationRequestStatusService.markCancellationRequestAsSuccess(cancellationRequest);
            cancellationAudioManager.playOkCancellationSound();
        }
    }

    /**
     * A data set reported as unchanged triggers the pending-receipt check above.
     */
    @Override
    public void onDataSetNotModified() {
       this.updateTitsaCancellationRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The speech engine is released here. foreground is cleared only if no other activity has
        // set it since.
        this.tts.shutdown();
        if (foregroundActivity == this) {
            foregroundActivity = null;
            foreground = false;
        }
    }

    @Override
    public void onInit(int status) {
        // Any other status leaves isTtsInit false, so speak stays silent for this instance.
        if (status == TextToSpeech.SUCCESS) {
            this.isTtsInit = true;
        }
    }

    /**
     * Speaks only when no message is pending. It then records the message, opens the box or
     * prepends to the visible one, and schedules a close; each call schedules its own close after
     * 15 seconds.
     */
    private void showPmrMessage(String message) {
        if (pendingPmrMessage == null) {
            this.speak(message);
        }
        pendingPmrMessage = message;
        View notificationBox = findViewById(R.id.notificationBox);
        if (isNotificationBoxHidden(notificationBox)) {
            showNotificationBox(message);
        } else {
            addMessageToNotificationBox(message);
        }
        automaticCloseNotificationBox();
    }

    private void automaticCloseNotificationBox() {
        // Runs on the handler from onCreate after TIME_TO_CLOSE_NOTIFICATION; it clears the
        // pending message as well as closing the box.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pendingPmrMessage = null;
                closeNotificationBox();
            }
        }, TIME_TO_CLOSE_NOTIFICATION);
    }

    private void speak(String message) {
        if (isTtsInit) {
            // QUEUE_ADD appends to anything already being spoken instead of interrupting it.
            tts.speak(message, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Channels exist only from API 26. The channel name is the same string as its id, and calling
     * this on every create adds no duplicate, because a channel whose id already exists is not
     * created again.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = channelId;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Asynchronous: a failure is logged and leaves the earlier token in place. On success the
     * token, which may be null, replaces the shared static value, and each onCreate asks again.
     */
    private void initPushNotificationToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("PUSH", "getInstanceId failed", task.getException());
                            return;
                        }
                    // Get new Instance ID token
                    String token = task.getResult() != null ? task.getResult().getToken() : null;
                    // Log
                    Log.d("PUSH", token != null ? "token received" : "no token");

                        pushNotificationToken = token;
                    }

                });
    }

    /**
     * Returns null until a fetch has completed successfully with a token.
     */
    public static String getPushNotificationToken() {
        return pushNotificationToken;
    }

}
