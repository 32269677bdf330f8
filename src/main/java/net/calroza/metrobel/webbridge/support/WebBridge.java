package net.calroza.metrobel.webbridge.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calroza.metrobel.WebBridgeActivity;
import net.calroza.metrobel.utils.ObjectWrapperForBinder;
import net.calroza.metrobel.webbridge.support.interceptors.WebBridgeInterceptor;

/**
 * Esta clase es responsable de realizar las acciones que sean necesarias en el traspaso de una petición desde una WebView a la aplicación Android nativa, manteniéndose el contexto de negocio.
 *
 */
public class WebBridge extends WebViewClient implements Serializable {

	public WebBridge(final WebBridgeConfiguration configuration) {
		super();
		this.configuration = configuration;
	}
	
	/**
	 * Use this rather than the constructor so every configured interceptor gets a reference to the
	 * new bridge.
	 */
	public static WebBridge newInstance(final WebBridgeConfiguration configuration) {
		final WebBridge bridge = new WebBridge(configuration);
		configuration.postConstruct(bridge);
		return bridge;
	}
	
	public void init(final Context context) {
		final Intent i = new Intent(context, WebBridgeActivity.class);
		// Required when context is not an Activity, since startActivity from another context needs
		// a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// El bridge se pasa a la activity envuelto en un Binder para no serializarlo.
		final Bundle bundle = new Bundle();
		bundle.putBinder("wrapper", new ObjectWrapperForBinder(this));
		i.putExtra("bundle", bundle);
		context.startActivity(i);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		final Uri uri = Uri.parse(url);
		// Los interceptores tienen prioridad sobre todo ya que marcan puntos clave en la aplicación.
		if (interceptors(uri)) {
			// La URL está interceptada, no se permite seguir en la WebView
			return true;
		}
		// Está bloqueado por configuración la ruta, forzar a que se abra una nueva ventana con dicha url.
		if (navigationNotAllowed(uri)) {
			// Uses the field directly, which stays null until setActivity has been called.
			activity.openExternalLink(uri);
			return true;
		}
		// Se puede seguir navegando.
		return false;
	}
	
	private static final long LOADER_DELAY_MILLIS = 250;
	private final Handler loadHandler = new Handler();
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The loader is shown only if the page is still loading after 250 ms, so fast loads never
		// flash it.
		loadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.loader(true);
			}
		}, LOADER_DELAY_MILLIS);
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// Drops the pending loader task as well, because a page that finishes within the delay
		// would otherwise show the loader after it has loaded.
		loadHandler.removeCallbacksAndMessages(null);
		activity.loader(false);
		super.onPageFinished(view, url);
	}
	
	/*
	 * El control de los interceptores se realiza en este punto siguiendo el siguiente esquema de actuación.
     * 1.- Si webBridgeConfiguration tiene interceptors disponibles.
     *   1.1.- Por cada interceptor ejecutar:
     *     1.1.1.- Si shouldIntercept dice que sí interceptar.
     *     1.1.2.- Llamar al método intercept que realiza a acción.
     *     1.1.3.- Adicionar el resultado (cualquiera que sea) en una lista.
	 *   1.2.- Procesar la lista de manera independiente a los resultados.
	 *     1.2.1.- Si cualquiera de los resultados fue TRUE, devolver TRUE (hay interceptación).
	 *     1.2.2.- Si ninguno de los resultados fueron TRUE, devolver FALSE (no hay interceptación).
	 * 2.- Si no hay interceptores, devolver false por OMISIÓN.
	 *
	 */
	private boolean interceptors(final Uri uri) {
		// 1.- Si webBridgeConfiguration tiene interceptors disponibles.
		if (configuration.getInterceptors().isEmpty()) {
			// 2.- Si no hay interceptores, devolver false por OMISIÓN. No hay interceptación.
			return false;
		}
		// Crear lista de interceptación adicionando todas las respuestas de los interceptores (que cumplan con el patrón de búsqueda).
		final List<Boolean> interceptions = new ArrayList<>();
		// 1.1.- Por cada interceptor ejecutar:
		for (final WebBridgeInterceptor interceptor : configuration.getInterceptors()) {
			// 1.1.1.- Si shouldIntercept dice que sí interceptar.
			if (interceptor.shouldIntercept(uri)) {
				// 1.1.2.- Llamar al método intercept que realiza a acción.
				// 1.1.3.- Adicionar el resultado (cualquiera que sea) en una lista.
				interceptions.add(interceptor.intercept(uri));
			}
		}
		// 1.2.- Procesar la lista de manera independiente a los resultados.
		for (final Boolean interception : interceptions) {
			// 1.2.1.- Si cualquiera de los resultados fue TRUE, devolver TRUE (hay interceptación).
			if (interception) {
				// All matching interceptors have already run, in registration order, so each one's
				// side effects happen even when an earlier one returned true.
				return true;
			}
		}
		// 1.2.2.- Si ninguno de los resultados fueron TRUE, devolver FALSE (no hay interceptación).
		return false;
	}

	/**
	 * La condición de navegación se rompe cuando todas las URL permitidas NO SON BASE de la URL que se le pasa.
	 * Si podemos seguir navegando sobre esta URL es porque es URL BASE de al menos una de las rutas de navegación permitida.
	 * Sin URL permitidas configuradas se permite cualquier navegación.
	 */
	private boolean navigationNotAllowed(final Uri uri) {
		// For bridges from the builder this list is never null: build() needs an initialization
		// URL, and the builder accepts one only after the allowed URLs are set.
		if (configuration.getAllowedBaseUrls().isEmpty()) {
			return false;
		}
		final String url = uri.toString();
		for (final String allowedUrl : configuration.getAllowedBaseUrls()) {
			// Plain string prefix on the full URL, so scheme, host case and path must match the
			// configured text exactly.
			if (url.startsWith(allowedUrl)) {
				return false;
			}
		}
		return true;
	}
	
	public String getInitializationUrl() {
		final StringBuilder target = new StringBuilder(configuration.getInitializationUrl());
		if (configuration.getInitializationParameters().isEmpty()) {
			return target.toString();
		}
		if (target.indexOf("?") < 0) {
			target.append("?");
		}
		for (final Map.Entry<String, String> parameter : configuration.getInitializationParameters().entrySet()) {
			target.append("&").append(configuration.getInitializationParametersPrefix()).append(Uri.encode(parameter.getKey())).append("=").append(Uri.encode(parameter.getValue()));
		}
		return target.toString();
	}
	
	public WebBridgeConfiguration getConfiguration() {
		return configuration;
	}
	
	private WebBridgeActivity activity;
	public WebBridgeActivity getActivity() {
		if (this.activity != null) {
			return this.activity;
		}
		// Fails early with a clear message instead of a null reaching callers.
		throw new NullPointerException("No se ha instanciado o no se referenció correctamente la activity de la web bridge");
	}
	public void setActivity(final WebBridgeActivity activity) {
		this.activity = activity;
	}
	
	private final WebBridgeConfiguration configuration;
	
}
