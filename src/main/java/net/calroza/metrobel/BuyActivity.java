/*
 * Shows the buy screen: featured purchasable passes, pass categories, the wallet balance and the
 * last update time, and lets the user open one category, open a pass, or recharge the wallet by
 * credit card or vending code. Both lists are filled by copying the data manager's featured passes
 * and categories into two adapters, and are redrawn when events arrive through NotificationCenter.
 * The wallet-balance observer lives from onCreate to onDestroy, while every other observer is
 * added in onResume and removed in onPause. The screen has two modes, the category list or one
 * selected category's header with its passes, and the visibility of itemPurchasablePassCategory
 * tells the refresh code which mode it is in. Each recharge builds JSON params, starts a service
 * task and shows a progress dialog, which the matching result event dismisses.
 */
package net.calroza.metrobel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Date;

import net.calroza.metrobel.adapter.PurchasablePassCategoriesListAdapter;
import net.calroza.metrobel.adapter.PurchasablePassesListAdapter;
import net.calroza.metrobel.dao.impl.SettingsDAOSharedPreferences;
import net.calroza.metrobel.data.DataManager;
import net.calroza.metrobel.data.impl.DataManagerImpl;
import net.calroza.metrobel.events.CatalogComunicationFinishedEventListener;
import net.calroza.metrobel.events.DataSetChangeEventListener;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.events.PaymentConnectionErrorEventListener;
import net.calroza.metrobel.events.PaymentMessageEventListener;
import net.calroza.metrobel.events.PaymentOkEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingConnectionErrorEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingMessageEventListener;
import net.calroza.metrobel.events.RechargeWalletByVendingOkMessageEventListener;
import net.calroza.metrobel.events.WalletBalanceChangeEventListener;
import net.calroza.metrobel.model.PurchasablePassCategory;
import net.calroza.metrobel.service.PaymentService;
import net.calroza.metrobel.service.RechargeWalletByVendingService;
import net.calroza.metrobel.service.impl.PaymentServiceImpl;
import net.calroza.metrobel.service.impl.RechargeWalletByVendingServiceImpl;
import net.calroza.metrobel.utils.ConnectivityUtils;
import net.calroza.metrobel.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity
        extends MetrobelActivity
        implements DataSetChangeEventListener,
        WalletBalanceChangeEventListener,
        // View Events Listeners
        RechargeWalletByVendingOkMessageEventListener,
        RechargeWalletByVendingMessageEventListener,
        RechargeWalletByVendingConnectionErrorEventListener,
        PaymentMessageEventListener,
        PaymentConnectionErrorEventListener,
        PaymentOkEventListener, ListView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        CatalogComunicationFinishedEventListener {

  private static final String TAG_LOG = BuyActivity.class.getSimpleName();
  /**
   * Intent extra key whose value is the tapped row's adapter position, not the pass object itself.
   */
  public final static String EXTRA_PURCHASABLE_PASS =
          "net.calroza.metrobel.PURCHASABLE_PASS";
  /**
   * Intent extra key, set to true when PaymentActivity is started from this screen.
   */
  public final static String EXTRA_FROM_BUY_ACTIVITY = 
          "net.calroza.metrobel.FROM_BUY_ACTIVITY"; 

  private DataManager dataManager;
  private PurchasablePassesListAdapter purchasablePassesListAdapter;
  private PurchasablePassCategoriesListAdapter purchasablePassCategoriesListAdapter;
  private ListView purchasablePassesListView;
  private ListView purchasablePassCategoriesListView;
  /**
   * Header row shown in place of the category list while one category is open; whether it is shown
   * decides which mode the refresh logic follows.
   */
  private LinearLayout itemPurchasablePassCategory;
  private RechargeWalletByVendingService rechargeWalletByVendingService;
  private PaymentService paymentService;
  /**
   * Pulling it starts a catalog update; the spinner is stopped when the catalog-finished event
   * arrives.
   */
  private SwipeRefreshLayout purchasablePassesSwipeRefresh;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Parent-class method that places this layout inside the menu layout; it must run before any
    // findViewById below.
    setContentViewIntoMenuLayout(R.layout.activity_buy);
    dataManager = DataManagerImpl.instance();
    purchasablePassesListAdapter = PurchasablePassesListAdapter.instance();
    purchasablePassCategoriesListAdapter = PurchasablePassCategoriesListAdapter.instance();
    rechargeWalletByVendingService = RechargeWalletByVendingServiceImpl.instance();
    paymentService = PaymentServiceImpl.instance();
    // Called only for what instance() does; the returned object is not kept.
    SettingsDAOSharedPreferences.instance();
    // Added here and removed in onDestroy, so balance changes are still handled while the screen
    // is paused, unlike the observers added in onResume.
    NotificationCenter.addObserver(this, "WalletBalanceChangeEventListener");
    // purchasablePassesListView
    purchasablePassesListView = (ListView) findViewById(R.id.purchasablePassesListView);
    purchasablePassCategoriesListView =
            (ListView) findViewById(R.id.purchasablePassCategoriesListView);
    purchasablePassesSwipeRefresh =
            (SwipeRefreshLayout) findViewById(R.id.purchasablePassesSwipeRefresh);
    purchasablePassesSwipeRefresh.setOnRefreshListener(this);
    itemPurchasablePassCategory =
            (LinearLayout) findViewById(R.id.itemPurchasablePassCategory);
    // Tapping the open category's header returns to the full category list.
    itemPurchasablePassCategory.findViewById(R.id.purchasablePassCategoryItem)
            .setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onUpdatePurchasablePassesButtonClick(v);
      }
    });
    // Fills both adapters and the balance and update labels from current data before the lists are
    // attached below.
    updateViewBuy();

    // PurchasablePassesList View
    purchasablePassesListView.setSelector(R.drawable.list_selector);
    purchasablePassesListView.setAdapter(purchasablePassesListAdapter);
    // The activity handles clicks for both lists and for the parent's menu list; onItemClick tells
    // them apart by the parent view's id.
    purchasablePassesListView.setOnItemClickListener(this);
    // CategoriesList View
    purchasablePassCategoriesListView.setSelector(R.drawable.list_selector);
    purchasablePassCategoriesListView.setAdapter(purchasablePassCategoriesListAdapter);
    purchasablePassCategoriesListView.setOnItemClickListener(this);
    purchasablePassCategoriesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {

      }

      // Pull-to-refresh is only allowed while the categories list is scrolled to the top
      @Override
      public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // With no rows, getChildAt(0) is null, and the refresh enabled state is left as it was.
        if (purchasablePassCategoriesListView.getChildAt(0) != null) {
          // The first row's top is 0 only when it is exactly aligned with the list's top; after
          // scrolling down by one pixel getTop() is -1 and refresh is disabled.
          purchasablePassesSwipeRefresh.setEnabled(purchasablePassCategoriesListView.getFirstVisiblePosition() == 0 && purchasablePassCategoriesListView.getChildAt(0).getTop() == 0);
        }
      }
    });
    Button buyButton = (Button) findViewById(R.id.show_buy);
    // Marks the buy tab of the button bar as selected.
    buyButton.setSelected(true);
  }

  @Override
  public void onRefresh() {
    // Only starts the update; the spinner is stopped in onCatalogComunicationFinished.
    dataManager.executeNewUpdateCatalogDataManagerTask();
  }
  
  @Override
  public void onBackPressed() {
    // Back from the category list leaves the screen; back from an open category returns to the
    // category list instead.
    if (purchasablePassCategoriesListView.isShown()) {
      super.onBackPressed();
    } else {
      updatePurchasablePassesAndCategories();
    }
  }
  
  @Override
  protected void onDestroy() {
    // Pairs with the observer added in onCreate.
    NotificationCenter.removeObserver(this, "WalletBalanceChangeEventListener");
    super.onDestroy();
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Observers added here are removed in onPause, so list and dialog updates are received only
    // while the screen is in front.
    NotificationCenter.addObserver(this, "DataSetChangeEvent");
    // View Events Listeners
    NotificationCenter.addObserver(this, "RechargeWalletByVendingMessageEvent");
    NotificationCenter.addObserver(this, "RechargeWalletByVendingOkMessageEvent");
    NotificationCenter.addObserver(this,
            "RechargeWalletByVendingConnectionErrorEvent");
    NotificationCenter.addObserver(this, "PaymentMessageEvent");
    NotificationCenter.addObserver(this, "PaymentOkEvent");
    NotificationCenter.addObserver(this, "PaymentConnectionErrorEvent");
    NotificationCenter.addObserver(this,"CatalogComunicationFinishedEvent");
    // Redraws from the data already held before the updates below are started.
    updateViewBuy();
    dataManager.executeNewUpdatePersonalDataManagerTask();
    dataManager.executeNewUpdateStatsPassTypesDataManagerTask();
    // Posted so it runs on the UI thread after the current work; the spinner is shown only when
    // there are no passes yet, but the catalog update is started on every resume.
    purchasablePassesSwipeRefresh.post(new Runnable() {
      @Override
      public void run() {
        if (purchasablePassesListAdapter.isEmpty()) {
          purchasablePassesSwipeRefresh.setRefreshing(true);
        }
        dataManager.executeNewUpdateCatalogDataManagerTask();
      }
    });
  }

  @Override
  protected void onPause() {
    NotificationCenter.removeObserver(this, "DataSetChangeEvent");
    // View Events Listeners
    NotificationCenter.removeObserver(this, "RechargeWalletByVendingMessageEvent");
    NotificationCenter.removeObserver(this,
            "RechargeWalletByVendingOkMessageEvent");
    NotificationCenter.removeObserver(this,
            "RechargeWalletByVendingConnectionErrorEvent");
    NotificationCenter.removeObserver(this, "PaymentMessageEvent");
    NotificationCenter.removeObserver(this, "PaymentOkEvent");
    NotificationCenter.removeObserver(this, "PaymentConnectionErrorEvent");
    NotificationCenter.removeObserver(this,"CatalogComunicationFinishedEvent");
    super.onPause();
  }

  @Override
  public void onCatalogComunicationFinished() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Stops the spinner whether the refresh came from a pull or from onResume.
        if (purchasablePassesSwipeRefresh.isRefreshing()) {
          purchasablePassesSwipeRefresh.setRefreshing(false);
        }
      }
    });
  }

  @Override
  public void onWalletBalanceChange() {
    runOnUiThread(new Runnable() {
      public void run() {
        // Reloads personal data after a balance change rather than editing the balance label
        // directly.
        dataManager.executeNewUpdatePersonalDataManagerTask();
      }
    });
  }
  
  public void onButtonBarSelected(final View v) {
    // The passbook tab navigates up to the parent in this task; every other tab is handled by the
    // parent class.
    if (v.getId() == R.id.show_passbook) {
      NavUtils.navigateUpFromSameTask(this);
      backNavigation();
    } else {
      super.onButtonBarSelected(v);
    }
  }

  @Override
  public void loadBuyActivity() {
    // Resets to the category list only when a category is open; otherwise that list is already
    // showing.
    if (itemPurchasablePassCategory.isShown()) {
      updatePurchasablePassesAndCategories();
    }
  }
  
  @Override
  protected String getTitle(int actionBarTitleId) {
    // Always returns the buy label; the id argument is ignored.
    return getResources().getString(R.string.label_buy);
  }
 
  // Listeners for adapter view (onItemClick Events)
    public void onItemClick(AdapterView<?> parent, View view, int position, 
        long id) {
    // Menu clicks go to the parent class, category clicks open that category, and clicks from any
    // other list are treated as pass clicks.
    if (parent.getId() == R.id.list_options_menu) {
      super.onItemClick(parent, view, position, id);
    } else {
      if (parent.getId() == R.id.purchasablePassCategoriesListView) {
        PurchasablePassCategory purchasablePassCategory =
                purchasablePassCategoriesListAdapter.getItem(position);
        updatePurchasablePassesByCategories(purchasablePassCategory);
      } else {
            Intent intent = null;
            // Passes the adapter flags as requirement passes open the requirements screen; all
            // others open the detail screen.
            if(purchasablePassesListAdapter.getIsRequirementPass(position))
                intent = new Intent(this, BuyRequirementsActivity.class);                
            else
                intent = new Intent(this, BuyDetailActivity.class);
            
            // Only the list position is passed, not the pass itself.
            intent.putExtra(EXTRA_PURCHASABLE_PASS, position);
            // Request code 1 is also used when starting the payment screen.
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
      }
    }
  }
  
  private void updatePurchasablePassesByCategories(PurchasablePassCategory 
          purchasablePassCategory) {
        // Pull-to-refresh is off while one category is shown; the categories list's scroll
        // listener turns it on again once that list is visible and scrolled to the top.
        purchasablePassesSwipeRefresh.setRefreshing(false);
        purchasablePassesSwipeRefresh.setEnabled(false);
        purchasablePassCategoriesListView.setVisibility(View.GONE);
        itemPurchasablePassCategory.setVisibility(View.VISIBLE);
        RelativeLayout itemPurchasablePassCategoryChild = 
                (RelativeLayout) itemPurchasablePassCategory.
                        findViewById(R.id.purchasablePassCategoryItem);
        // Multiplies the header background by the category's colour, which must be a string
        // Color.parseColor accepts, such as #RRGGBB.
        itemPurchasablePassCategoryChild.getBackground().setColorFilter(Color.parseColor(purchasablePassCategory.getColor()), 
                PorterDuff.Mode.MULTIPLY);
        TextView categoryName = (TextView) itemPurchasablePassCategoryChild.
                findViewById(R.id.categoryName);
        categoryName.setText(purchasablePassCategory.getName());
        ImageView categorySymbol = (ImageView) itemPurchasablePassCategoryChild.
                findViewById(R.id.categorySymbol);
        // Rotated 45 degrees while a category is open.
        categorySymbol.setRotation(45);
        // Regular passes come first, then reward-point passes; with 3 regular and 2 reward passes
        // the rows are 0 to 4, and the reward passes sit at 3 and 4.
        purchasablePassesListAdapter.clear();
        purchasablePassesListAdapter.addAll(purchasablePassCategory.getPurchasablePasses());
        purchasablePassesListAdapter.addAll(purchasablePassCategory.getPurchasablePassesWithRewardPoints());
        purchasablePassesListAdapter.notifyDataSetChanged();
  }
  
  public void onUpdatePurchasablePassesButtonClick(View v) {
    updatePurchasablePassesAndCategories();
  }
  
  public void updatePurchasablePassesAndCategories() {
    // Leaves category mode and refills both adapters with the featured passes and all categories.
    itemPurchasablePassCategory.setVisibility(View.GONE);
    purchasablePassCategoriesListView.setVisibility(View.VISIBLE);
    updatePassesList();
  }
  
  // Listeners for DataManager Events
  @Override
  public void onDataSetChange() {
    // These two parent-class calls run on the calling thread; only the view refresh is posted to
    // the UI thread.
    updateTitsaCancellationRequest();
    startBackgroundLocationService();
    runOnUiThread(new Runnable() {
      public void run() {
        updateViewBuyCategories();
      }
    });
  }
  
  private void updateViewBuyCategories() {
    // In list mode the whole screen is redrawn; when a category is open it is looked up again by
    // its shown name, so its passes come from the new data.
    if (!itemPurchasablePassCategory.isShown()) {
      updateViewBuy();
    } else {
      String categoryCurrent = ((TextView) itemPurchasablePassCategory.findViewById(R.id.categoryName)).getText().toString();
      PurchasablePassCategory category = getCategoryItem(categoryCurrent);
      // The open category is not in the new data, so the screen falls back to the full category
      // list.
      if (category == null) {
        updatePurchasablePassesAndCategories();
      } else {
        updatePurchasablePassesByCategories(category);
      }
    }
  }
  
  /**
   * Linear search by exact name: the first match wins if names repeat, and null is returned when
   * none matches.
   */
  public PurchasablePassCategory getCategoryItem(String categoryName) {
    for (PurchasablePassCategory category : dataManager.getPurchasablePassCategories()) {
      if (category.getName().equals(categoryName)) {
        return category;
      }
    }
    return null;
  }

  private void updateViewBuy() {
    // The balance label below reads the balance label text, then the formatted balance or "-",
    // then the euro sign.
    updatePassesList();
    ((TextView) findViewById(R.id.walletBalance)).setText(
            String.format("%s %s €", getString(R.string.label_buy_detail_balance),
            getFormattedWalletBallance()));
    Date lastUpdate = dataManager.getLastUpdate();
    // The last update label keeps its old text when no update date is known.
    if (lastUpdate != null) {
      ((TextView) findViewById(R.id.lastUpdateText)).setText(StringUtils.formatDateTime(lastUpdate));
    }
  }

  /**
   * Both adapters are cleared before refilling, so repeated calls do not duplicate rows; both are
   * notified only after both are filled.
   */
  private void updatePassesList() {
    purchasablePassesListAdapter.clear();
    purchasablePassesListAdapter.addAll(dataManager.getFeaturedPurchasablePasses());
    purchasablePassCategoriesListAdapter.clear();
    purchasablePassCategoriesListAdapter.addAll(dataManager.getPurchasablePassCategories());
    purchasablePassesListAdapter.notifyDataSetChanged();
    purchasablePassCategoriesListAdapter.notifyDataSetChanged();
  }
  
  /**
   * Returns "-" when there is no user or the user has no balance.
   */
  private String getFormattedWalletBallance() {
    if (dataManager.getUser() == null) {
      return "-";
    } else {
      Double walletBalance = dataManager.getUser().getWalletBalance();
      return (walletBalance != null) ? StringUtils.formatDouble(walletBalance) : "-";
    }
  }

  // Listeners for Views
  public void onRechargeWalletClick(View v) {
    // Without a connection no options are offered, only the alert.
    if (!ConnectivityUtils.isConnected()) {
      alertNoConnection(R.string.message_recharge_wallet_connection_disabled);
    } else {
      // Array order sets the dialog indices: 0 is credit card, 1 is vending.
      Spanned[] rechargeWalletOptions = new Spanned[] {
        Html.fromHtml("<font color='#0099CC'>" + 
            getString(R.string.label_recharge_wallet_credit_card) + "</font>"), 
        Html.fromHtml("<font color='#0099CC'>" + 
            getString(R.string.label_recharge_wallet_vending) + "</font>")};
      AlertDialog alert = new AlertDialog.Builder(this).
            setTitle(R.string.label_recharge_wallet).
            setItems(rechargeWalletOptions, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
                if (which == 0) alertRechargeWalletByCreditCard();
                if (which == 1) alertRechargeWalletByVending();
        }
      }).show();
      // Looks up the platform's own title and divider views by name; getIdentifier returns 0 when
      // no such id exists, and the lookup can then find nothing, hence the null checks.
      int textviewTitleId = getResources().getIdentifier("alertTitle", "id", "android");
      View textView = alert.findViewById(textviewTitleId);
      if (textView != null) {
          ((TextView) textView).setTextColor(this.getResources().getColor(android.R.color.black));
      }
      int titleDividerId = getResources().getIdentifier("titleDivider", "id", "android");
      View titleDivider = alert.findViewById(titleDividerId);
      if (titleDivider != null) {
          titleDivider.setBackgroundColor(this.getResources().getColor(android.R.color.black));
      }
    }
  }

  private void alertRechargeWalletByVending() {
    View rechargeWalletVendingView = getLayoutInflater().
            inflate(R.layout.dialog_recharge_wallet_vending, null);
    final EditText sequenceNumberField = (EditText) rechargeWalletVendingView.
            findViewById(R.id.sequenceNumber);
    final EditText securedCodeField = (EditText) rechargeWalletVendingView.
            findViewById(R.id.securedCode);
    final AlertDialog dialogRechargeWalletByVending = new AlertDialog.Builder(this).
            setTitle(getString(R.string.label_recharge_wallet_vending_code)).
            setView(rechargeWalletVendingView).
            setPositiveButton(R.string.button_dialog_recharge_wallet_vending_ok, 
                new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // The EditText references stay usable after the dialog is dismissed, because they
                // were captured as final locals.
                dialog.dismiss();
                rechargeWalletByVending(sequenceNumberField, securedCodeField);
              }
            }).
            setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            }).
            show();
    // The keyboard action on the code field submits like the OK button; IME_NULL covers the enter
    // key on a hardware keyboard.
    securedCodeField.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView exampleView, int actionId, 
              KeyEvent event) {
        if (actionId == R.id.securedCodeAction || actionId == EditorInfo.IME_NULL) {
          dialogRechargeWalletByVending.dismiss();
          rechargeWalletByVending(sequenceNumberField, securedCodeField);
          // Returning true consumes the action, so the keyboard does not handle it further.
          return true;
        } else {
          return false;
        }
      }
    });
  }

  private void alertRechargeWalletByCreditCard() {
    View rechargeWalletCreditCardView = getLayoutInflater().inflate(
            R.layout.dialog_recharge_wallet_credit_card, null);
    final EditText quantityField = (EditText) rechargeWalletCreditCardView.findViewById(R.id.quantity);
    final AlertDialog dialogRechargeWalletByCreditCard = new AlertDialog.Builder(this).
            setTitle(getString(R.string.label_recharge_wallet)).
            setView(rechargeWalletCreditCardView).
            setPositiveButton(R.string.button_dialog_recharge_wallet_credit_card_ok, 
                new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                rechargeWalletByCreditCard(quantityField);
              }
            }).
            setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            }).
            show();
    quantityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
        if (actionId == R.id.quantityAction || actionId == EditorInfo.IME_NULL) {
          dialogRechargeWalletByCreditCard.dismiss();
          rechargeWalletByCreditCard(quantityField);
          return true;
        } else {
          return false;
        }
      }
    });
  }

  private void rechargeWalletByVending(EditText sequenceNumberField, 
          EditText securedCodeField) {
    // Both fields are required; if either is empty a toast is shown and nothing is sent.
    if (sequenceNumberField.getText().length() == 0 || 
            securedCodeField.getText().length() == 0) {
      Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, 
              Toast.LENGTH_SHORT).show();
      return;
    } else {
      // With no user loaded no request is sent, and the format error toast is shown.
      if (dataManager.getUser() == null) {
        Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
        return;
      }
      JSONObject params = new JSONObject();
      try {
        params.put("idUserFo", dataManager.getUser().getIdUser());
        params.put("sequenceNumber", sequenceNumberField.getText());
        params.put("securedCode", securedCodeField.getText());
      } catch (JSONException e) {
        Log.e(TAG_LOG, e.getMessage());
        Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
        return;
      }
      // The result comes back as one of the vending events added in onResume, and each of those
      // handlers dismisses the progress dialog.
      rechargeWalletByVendingService.executeNewRechargeWalletByVendingServiceTask(params);
      showProgressDialog(R.string.label_recharge_wallet, rechargeWalletByVendingService);
    }
  }

  private void rechargeWalletByCreditCard(EditText quantityField) {
    // An empty amount shows the empty-field toast and sends nothing.
    if (quantityField.getText().length() == 0) {
      Toast.makeText(getApplicationContext(), R.string.message_empty_field_error, Toast.LENGTH_SHORT).show();
      return;
    } else {
      if (dataManager.getUser() == null) {
        Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
        return;
      }
      JSONObject params = new JSONObject();
      try {
        params.put("idUserFo", dataManager.getUser().getIdUser());
        // "12.5" becomes 12.5; "12,5" or "abc" throws NumberFormatException, and "NaN" parses but
        // JSONObject.put rejects it with JSONException, so each of these shows the format toast.
        params.put("quantity", Double.parseDouble(quantityField.getText().toString()));
      } catch (JSONException e) {
        Log.e(TAG_LOG, e.getMessage());
        Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
        return;
      } catch (NumberFormatException e) {
        Log.e(TAG_LOG, e.getMessage());
        Toast.makeText(getApplicationContext(), R.string.message_format_field_error, Toast.LENGTH_SHORT).show();
        return;
      }
      // The result comes back as one of the payment events added in onResume, and each of those
      // handlers dismisses the progress dialog.
      paymentService.executeNewPaymentServiceTask(params);
      showProgressDialog(R.string.label_recharge_wallet, paymentService);
    }
  }

  // Listeners for View Events
  public void onPaymentMessage(String paymentMessage) {
    dismissProgressDialog();
    alertMessage(paymentMessage);
  }
  
  public void onPaymentConnectionError(final String errorMessage) {
    runOnUiThread(new Runnable() {
      public void run() {
        dismissProgressDialog();
        // The text shown is the connection error label, a space, then the error text the service
        // passed in.
        String message = getString(R.string.message_payment_connection_error) + " " + errorMessage;
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * On success the payment URL and post data are handed to PaymentActivity, along with the amount
   * and the balance before payment.
   */
  public void onPaymentOk(final String paymentSystemUrl, 
          final String paymentOrderPostData, final Double quantity, 
          final Double oldWallet) {
    runOnUiThread(new Runnable() {
        public void run() {
            dismissProgressDialog();
            Intent intent = new Intent(BuyActivity.this, PaymentActivity.class);
            intent.putExtra("net.calroza.metrobel.PAYMENT_SYSTEM_URL", paymentSystemUrl);
            intent.putExtra("net.calroza.metrobel.PAYMENT_ORDER_POST_DATA", paymentOrderPostData);
            intent.putExtra(EXTRA_FROM_BUY_ACTIVITY, true); 
            intent.putExtra("net.calroza.metrobel.PAYMENT_QUANTITY", quantity);
            intent.putExtra("net.calroza.metrobel.PAYMENT_WALLET", oldWallet); 
            startActivityForResult(intent, 1);    
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    });
  }
  
  public void onRechargeWalletByVendingMessage(String message) {
    dismissProgressDialog();
    alertMessage(message);
  }

  public void onRechargeWalletByVendingOkMessage(Double walletBalance, 
          String message) {
    // Only the service's message is shown; the walletBalance argument is not read here.
    dismissProgressDialog();
    alertMessage(message);
  }

  public void onRechargeWalletByVendingConnectionError(final String errorMessage) {
    runOnUiThread(new Runnable() {
      public void run() {
        dismissProgressDialog();
        // The text shown is the vending connection error label, a space, then the error text the
        // service passed in.
        String message = getString(R.string.message_recharge_wallet_vending_connection_error) + " " + errorMessage;
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
      }
    });
  }
}
