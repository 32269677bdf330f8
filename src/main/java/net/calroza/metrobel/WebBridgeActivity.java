/*
 * Shows a web page in a WebView with back, forward, refresh and close toolbar buttons, driven by a
 * WebBridge passed in through the intent inside a binder wrapper. The bridge serves as the
 * WebViewClient and receives this activity, so it can call the public methods here to load URLs,
 * show or hide buttons and the loader, and set a close confirmation. onCreate sets things up in a
 * fixed order: bridge, toolbar views, button listeners, WebView, then the first load with the
 * initialization headers.
 */
package net.calroza.metrobel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.calroza.metrobel.utils.ObjectUtils;
import net.calroza.metrobel.utils.ObjectWrapperForBinder;
import net.calroza.metrobel.webbridge.support.WebBridge;
import net.calroza.metrobel.webbridge.support.WebBridgeConfiguration;

public class WebBridgeActivity extends MetrobelActivity {
  private WebBridge webBridge = null;
  private WebView webView = null;
  private ImageButton backButton;
  private ImageButton forwardButton;
  private ImageButton refreshButton;
  private ImageButton closeButton;
  private TextView toolbarTitle;
  private ProgressBar loader;


  private String closeConfirmation = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentViewIntoMenuLayout(R.layout.activity_webview);

    Bundle extras = getIntent().getBundleExtra("bundle");

    // The launching intent must carry a "bundle" whose "wrapper" entry is an
    // ObjectWrapperForBinder holding the WebBridge; without it this line fails.
    ObjectWrapperForBinder objectWrapperForBinder = (ObjectWrapperForBinder) extras.get("wrapper");

    webBridge = (WebBridge) objectWrapperForBinder.getData();
    // Hands this activity to the bridge so its callbacks can call back into the methods below.
    webBridge.setActivity(this);

    // initActionbar must come before onClick, which attaches listeners to the buttons it finds,
    // and the WebView must be set up before loadUrl uses it.
    initActionbar();
    onClick();
    initWebViewWithConfiguration();

    loadUrl( webBridge.getInitializationUrl(), webBridge.getConfiguration().getInitializationHeaders());
  }

  /**
   * When headers is true, the configuration's initialization headers are sent again; otherwise an
   * empty header map is used.
   */
  public void loadUrl( String url, boolean headers ) {
    if ( headers )
      loadUrl(url, webBridge.getConfiguration().getInitializationHeaders());
    else
      loadUrl(url);
  }

  public void loadUrl( String url ) {
    webView.loadUrl( url, new HashMap<String, String>() );
  }

  public void loadUrl( String url, Map<String, String> additionalHttpHeaders ) {
    webView.loadUrl( url, additionalHttpHeaders );
  }

  private void initActionbar() {

    backButton = (ImageButton) findViewById(R.id.webBridgeBack);
    forwardButton = (ImageButton) findViewById(R.id.webBridgeForward);
    refreshButton = (ImageButton) findViewById(R.id.webBridgeRefresh);
    closeButton = (ImageButton) findViewById(R.id.webBridgeClose);
    toolbarTitle = (TextView) findViewById(R.id.webBridgeTitle);
    loader = (ProgressBar) findViewById(R.id.loader);
    toolbarTitle.setText(webBridge.getConfiguration().getTitle());
  }

  private void initWebViewWithConfiguration() {
    //Load up the preferences of the webbridge and set it up
    WebBridgeConfiguration configuration = (WebBridgeConfiguration) webBridge.getConfiguration();
    webView = (WebView) findViewById(R.id.webViewWebBridge);
    webView.setWebViewClient(webBridge);
    // Clears the WebView cache, including disk files, each time the activity is created.
    webView.clearCache( true );
    // JavaScript is on only when the bridge configuration allows it.
    webView.getSettings().setJavaScriptEnabled(configuration.isAllowJavaScript());
  }

  /**
   * Shows the URL in a confirmation dialog; confirming opens it with ACTION_VIEW, and cancelling
   * only closes the dialog.
   */
  public void openExternalLink(final Uri uri) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.confirm_external_link) + " " + uri.toString());
    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    builder.show();
  }

  /**
   * Back walks the WebView history and falls back to close when there is none; forward does
   * nothing when there is no forward history.
   */
  protected void onClick() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(webView.canGoBack()) {
          webView.goBack();
        }
        else
          close();
      }
    });
    forwardButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if(webView.canGoForward()) {
          webView.goForward();
        }
      }
    });
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        webView.reload();
      }
    });
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });
  }

  /**
   * A null or empty closeConfirmation finishes the activity at once; any other text is shown in a
   * dialog, and only confirming it finishes.
   */
  public void close() {
    if (ObjectUtils.isNullOrEmpty(closeConfirmation)) {
      finish();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(closeConfirmation);
      builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      });
      builder.show();
    }
  }

  /**
   * Back and forward are hidden with INVISIBLE, which keeps their space in the toolbar; refresh
   * and close use GONE, which frees it.
   */
  public void allowBack(boolean allowed) {
    if (allowed )
      backButton.setVisibility( View.VISIBLE);
    else
      backButton.setVisibility(View.INVISIBLE);
  }

  public void allowForward(boolean allowed){
    if (allowed )
      forwardButton.setVisibility( View.VISIBLE);
    else
      forwardButton.setVisibility(View.INVISIBLE);
  }

  public void allowRefresh(boolean allowed){
    if (allowed )
      refreshButton.setVisibility( View.VISIBLE);
    else
      refreshButton.setVisibility(View.GONE);
  }

  public void allowClose(boolean allowed){
    if (allowed )
      closeButton.setVisibility( View.VISIBLE);
    else
      closeButton.setVisibility(View.GONE);
  }

  /**
   * Shows or removes the progress bar that the bridge controls while pages load.
   */
  public void loader(boolean allowed){
    if (allowed )
      loader.setVisibility( View.VISIBLE);
    else
      loader.setVisibility(View.GONE);
  }
  /**
   * Passing null or an empty string turns the close prompt off again.
   */
  public void setCloseConfirmation(String text) {
    closeConfirmation = text;
  }

}
