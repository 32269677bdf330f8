/*
 * Routes named application events to listener objects through one static registry keyed by
 * event-type string. Callers register an EventListener under a key with addObserver, and other
 * code later calls a notify overload with that same key and up to four untyped arguments. The
 * five-argument notify compares the key against a fixed chain of literals and simple class names,
 * then calls a private method for that event. That method checks its required arguments for null,
 * casts them, and casts each registered listener to the matching interface before calling it. An
 * unknown key throws RuntimeException; a known key with no registered listeners does nothing
 * beyond the argument checks.
 */
package net.calroza.metrobel.events;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.calroza.metrobel.model.CancellationRequest;
import net.calroza.metrobel.model.CancellationTitsaResponse;
import net.calroza.metrobel.model.NotEnoughBalanceErrorData;
import net.calroza.metrobel.model.TadBookingIdentifier;

/**
 * Every member is static, so one registry is shared by the whole process and no instance is ever
 * created or needed. A listener stays strongly referenced in the registry until removeObserver is
 * called for each key it was added under.
 */
public class NotificationCenter {

	/**
	 * Maps each event-type key to the listeners registered under it. A key must equal, character
	 * for character, the string its dispatcher looks up, including the keys that end in Listener
	 * such as "ConnectionErrorEventListener". A HashSet keeps each listener once by equals and
	 * keeps no insertion order, so the listeners of one event run in an unspecified order. Neither
	 * the map nor the sets use any locking.
	 */
	private static Map<String, Set<EventListener>> observers = new HashMap<String, Set<EventListener>>();

	/**
	 * Creates the set for a key on first use, then adds the listener to it. Adding the same
	 * listener twice under one key leaves a single entry, so it is still called once per notify.
	 * Nothing here checks that the listener implements the interface that key's dispatcher casts
	 * to. A mismatch only shows up as a ClassCastException when that event fires. One listener
	 * object may be registered under several keys at once.
	 */
	public static void addObserver(EventListener eventListener, String eventType) {
		if (!observers.containsKey(eventType)) {
			observers.put(eventType, new HashSet<EventListener>());
		}
		// The get cannot return null at this point, because the branch above has just put a set
		// for any key that was missing.
		observers.get(eventType).add(eventListener);
	}

	/**
	 * Removes the listener from this one key's set only, so a listener registered under three keys
	 * needs three calls. An unknown key or a listener that was never added is ignored without
	 * error. The emptied set stays in the map, so containsKey stays true afterwards and that
	 * event's dispatch loop simply runs zero times.
	 */
	public static void removeObserver(EventListener eventListener, String eventType) {
		if (observers.containsKey(eventType)) {
			observers.get(eventType).remove(eventListener);
		}
	}

	/**
	 * Sends the event with every parameter null. Only events whose dispatcher reads no argument
	 * can be raised this way. For example, notify("ForbiddenEvent") works, while
	 * notify("PaymentMessageEvent") reaches the null check in its dispatcher and throws
	 * RuntimeException.
	 */
	public static void notify(String eventType) {
		NotificationCenter.notify(eventType, null);
	}

	/**
	 * Fills parameter2 to parameter4 with null. This is enough for events that read only
	 * parameter1, such as "RegisterUserOkEvent" with its message or "ExistsRegisteredUserOkEvent"
	 * with its Boolean.
	 */
	public static void notify(String eventType, Object parameter) {
		NotificationCenter.notify(eventType, parameter, null, null, null);
	}
	
	/**
	 * Two-argument form for events that read parameter1 and parameter2, such as
	 * "CancellationTitsaResponseEvent" (response, request),
	 * "RechargeWalletByVendingOkMessageEvent" (balance, message) or
	 * "CreatePassPriceCheckOrderSuccessEvent" (order id, price).
	 */
	public static void notify(String eventType, Object parameter1, Object parameter2) {
		NotificationCenter.notify(eventType, parameter1, parameter2, null, null);
	}
	
	/**
	 * Three-argument form. No dispatcher in the chain reads parameter3 except the one for
	 * "PaymentOkEvent", which takes it as the quantity. That event also reads parameter4, which
	 * this overload leaves null.
	 */
	public static void notify(String eventType, Object parameter1, Object parameter2, Object parameter3) {
		NotificationCenter.notify(eventType, parameter1, parameter2, parameter3, null);
	}

	/**
	 * Dispatches by comparing eventType with each known key in turn and calling the private method
	 * of the first match. Only the parameters that event uses are passed on, and the rest are
	 * dropped without a check. Every key in the chain is distinct, so the order of the branches
	 * does not change which method runs. Arguments stay typed as Object until the private method
	 * casts them, so a wrong argument type surfaces there as ClassCastException, not at this call.
	 */
	public static void notify(String eventType, Object parameter1, Object parameter2, Object parameter3, Object parameter4) {
		// Each comparison calls equals on the literal, so matching is exact and case-sensitive:
		// "datasetchangeevent" matches nothing and falls through to the final throw. A null
		// eventType also matches nothing, since equals returns false for null.
		if ("DataSetChangeEvent".equals(eventType)) {

			notifyDataSetChangeEvent();

		} else if ("ForbiddenEvent".equals(eventType)) {

			notifyForbiddenEvent();

		} else if ("UserDisableEvent".equals(eventType)) {

			notifyUserDisableEvent();

		} else if ("UserLockedEvent".equals(eventType)) {

			notifyUserLockedEvent();

		} else if ("UserAccountExpiredEvent".equals(eventType)) {

			notifyUserAccountExpiredEvent();

		} else if ("UserCredentialsExpiredEvent".equals(eventType)) {

			notifyUserCredentialsExpired();

		} else if ("VersionNotSupportedEvent".equals(eventType)) {

			notifyVersionNotSupportedEvent();

		} else if ("CancellationMessageEvent".equals(eventType)) {

			// parameter1 is the required message and parameter2 is the NotEnoughBalanceErrorData,
			// which may be null. Only this event passes a second argument among the cancellation
			// events.
			notifyCancellationMessageEvent(parameter1, parameter2);

		} else if ("CancellationErrorMessageEvent".equals(eventType)) {

			notifyCancellationErrorMessageEvent(parameter1);

		} else if ("CancellationPendingEvent".equals(eventType)) {

			notifyCancellationPendingEvent(parameter1);

		} else if ("CancellationSendingEvent".equals(eventType)) {

			notifyCancellationSendingEvent();

		} else if ("CancellationOkEvent".equals(eventType)) {

			notifyCancellationOkEvent();

		} else if ("CancellationConnectionErrorEvent".equals(eventType)) {

			notifyCancellationConnectionErrorEvent(parameter1);

		} else if ("CheckoutCancellationMessageEvent".equals(eventType)) {

			notifyCheckoutCancellationMessageEvent(parameter1);

		} else if ("CheckoutCancellationPendingEvent".equals(eventType)) {

			notifyCheckoutCancellationPendingEvent(parameter1);

		} else if ("CheckoutCancellationSendingEvent".equals(eventType)) {

			notifyCheckoutCancellationSendingEvent();

		} else if ("CheckoutCancellationOkEvent".equals(eventType)) {

			notifyCheckoutCancellationOkEvent();

		} else if ("CheckoutCancellationConnectionErrorEvent".equals(eventType)) {

			notifyCheckoutCancellationConnectionErrorEvent(parameter1);

		} else if ("CheckoutExpressCancellationMessageEvent".equals(eventType)) {

			notifyCheckoutExpressCancellationMessageEvent(parameter1);

		} else if ("CheckoutExpressCancellationPendingEvent".equals(eventType)) {

			notifyCheckoutExpressCancellationPendingEvent(parameter1);

		} else if ("CheckoutExpressCancellationSendingEvent".equals(eventType)) {

			notifyCheckoutExpressCancellationSendingEvent();

		} else if ("CheckoutExpressCancellationOkEvent".equals(eventType)) {

			notifyCheckoutExpressCancellationOkEvent();

		} else if ("CheckoutExpressCancellationConnectionErrorEvent".equals(eventType)) {

			notifyCheckoutExpressCancellationConnectionErrorEvent(parameter1);

		} else if (ApplicationRestartEventListener.class.getSimpleName().equals(eventType)) {

			notifyApplicationRestartEvent();

		} else if ("PurchasePassMessageEvent".equals(eventType)) {

			// Unlike the Ok branch below, this branch forwards the message to the message-type
			// listeners; both require a non-null String.
			notifyPurchasePassMessageEvent(parameter1);

		} else if ("PurchasePassOkEvent".equals(eventType)) {

			notifyPurchasePassOkEvent(parameter1);

		} else if ("PurchasePassConnectionErrorEvent".equals(eventType)) {

			notifyPurchasePassConnectionErrorEvent(parameter1);

		} else if ("RechargeWalletByVendingMessageEvent".equals(eventType)) {

			notifyRechargeWalletByVendingMessageEvent(parameter1);

		} else if ("RechargeWalletByVendingOkMessageEvent".equals(eventType)) {

			// Here the balance comes first and the message second; swapping them makes the Double
			// cast in the dispatcher throw ClassCastException when listeners are registered.
			notifyRechargeWalletByVendingOkMessageEvent(parameter1, parameter2);

		} else if ("RechargeWalletByVendingConnectionErrorEvent".equals(eventType)) {

			notifyRechargeWalletByVendingConnectionErrorEvent(parameter1);

		} else if ("PaymentMessageEvent".equals(eventType)) {

			notifyPaymentMessageEvent(parameter1);

		} else if ("PaymentOkEvent".equals(eventType)) {

			// The only branch that reads all four parameters: payment system URL, order post data,
			// quantity and original balance, in that order.
			notifyPaymentOkEvent(parameter1, parameter2, parameter3, parameter4);

		} else if ("PaymentConnectionErrorEvent".equals(eventType)) {

			notifyPaymentConnectionErrorEvent(parameter1);

		} else if (WalletBalanceChangeEventListener.class.getSimpleName().equals(eventType)) {

			notifyWalletBalanceChangeEvent();

		} else if (PassbookChangeEventListener.class.getSimpleName().equals(eventType)) {

			notifyPassbookChangeEvent();

		} else if ("EditProfileMessageEvent".equals(eventType)) {

			notifyEditProfileMessageEvent(parameter1);

		} else if ("EditProfileConnectionErrorEvent".equals(eventType)) {

			notifyEditProfileConnectionErrorEvent(parameter1);

		} else if ("ExchangeMoneyPassMessageEvent".equals(eventType)) {

			notifyExchangeMoneyPassMessageEvent(parameter1);

		} else if ("ExchangeMoneyPassConnectionErrorEvent".equals(eventType)) {

			notifyExchangeMoneyPassConnectionErrorEvent(parameter1);

		} else if ("ExchangeRechargeableMoneyPassMessageEvent".equals(eventType)) {

			notifyExchangeRechargeableMoneyPassMessageEvent(parameter1);

		} else if ("ExchangeRechargeableMoneyPassConnectionErrorEvent".equals(eventType)) {

			notifyExchangeRechargeableMoneyPassConnectionErrorEvent(parameter1);

		} else if ("ExchangeSlideWindowPassMessageEvent".equals(eventType)) {

			notifyExchangeSlideWindowPassMessageEvent(parameter1);

		} else if ("ExchangeSlideWindowPassConnectionErrorEvent".equals(eventType)) {

			notifyExchangeSlideWindowPassConnectionErrorEvent(parameter1);

		} else if ("ExchangeTripsPassMessageEvent".equals(eventType)) {

			notifyExchangeTripsPassMessageEvent(parameter1);

		} else if ("ExchangeTripsPassConnectionErrorEvent".equals(eventType)) {

			notifyExchangeTripsPassConnectionErrorEvent(parameter1);

		} else if ("RechargePassMessageEvent".equals(eventType)) {

			notifyRechargePassMessageEvent(parameter1);

		} else if ("RechargePassConnectionErrorEvent".equals(eventType)) {

			notifyRechargePassConnectionErrorEvent(parameter1);

		} else if ("RegisterUserMessageEvent".equals(eventType)) {

			notifyRegisterUserMessageEvent(parameter1);

		} else if ("RegisterUserOkEvent".equals(eventType)) {

			notifyRegisterUserOkEvent(parameter1);

		} else if ("RegisterUserConnectionErrorEvent".equals(eventType)) {

			notifyRegisterUserConnectionErrorEvent(parameter1);

		} else if ("LoginRegistrationOkEvent".equals(eventType)) {

			notifyLoginRegistrationOkEvent();

		} else if ("LoginRegistrationErrorEvent".equals(eventType)) {

			notifyLoginRegistrationErrorEvent();

		} else if ("ExistsRegisteredUserMessageEvent".equals(eventType)) {

			notifyExistsRegisteredUserMessageEvent(parameter1);

		} else if ("ExistsRegisteredUserOkEvent".equals(eventType)) {

			notifyExistsRegisteredUserOkEvent(parameter1);

		} else if ("ExistsRegisteredUserConnectionErrorEvent".equals(eventType)) {

			notifyExistsRegisteredUserConnectionErrorEvent(parameter1);

		} else if ("CancellationTitsaResponseEvent".equals(eventType)) {

			// Response first, request second. The dispatcher checks both for null one at a time,
			// so the thrown message says which one was missing.
			notifyCancellationTitsaResponseEvent(parameter1, parameter2);

		} else if ("LocationShowMessageEvent".equals(eventType)) {

			notifyLocationShowMessageEvent();

		} else if ("DataSetNotModifiedEvent".equals(eventType)) {

			notifyDataSetNotModifiedEvent();

		} else if ("CatalogComunicationFinishedEvent".equals(eventType)) {

			notifyCatalogComunicationFinishedEvent();

		} else if ("StartUpSyncFinishedEvent".equals(eventType)) {

			notifyStartUpSyncFinishedEvent();

		} else if ("CheckNewAppSessionOkEvent".equals(eventType)) { 

			notifyCheckNewAppSessionOkEvent();

		} else if ("CheckNewAppSessionErrorEvent".equals(eventType)) { 

			notifyCheckNewAppSessionErrorEvent();

		} else if ("UpdateTermsAndConditionsMessageEvent".equals(eventType)) { 
			
			// The event type starts with Update while the dispatcher's name does not; the key that
			// dispatcher reads is the full event type.
			notifyTermsAndConditionsMessageEvent(parameter1);

		} else if ("UpdateTermsAndConditionsConnectionErrorEvent".equals(eventType)) { 
			
			notifyTermsAndConditionsConnectionErrorEvent(parameter1);

		} else if ("CreatePassPriceCheckOrderSuccessEvent".equals(eventType))	{ 
			
			// Order id first and price second; the dispatcher's key keeps the word Order that its
			// own method name leaves out.
			notifyCreatePassPriceCheckSuccessEvent(parameter1, parameter2);
			
		} else if ("CreatePassPriceCheckOrderErrorEvent".equals(eventType))	{ 
			
			notifyCreatePassPriceCheckErrorEvent(parameter1);

		} else if ("CreatePassPriceCheckOrderConnectionErrorEvent".equals(eventType))	{ 
			
			notifyCreatePassPriceCheckConnectionErrorEvent(parameter1);			

		} else if ("CommitPassPurchaseWithPriceCheckOrderSuccessEvent".equals(eventType))	{ 
			
			notifyCommitPassPurchaseWithPriceCheckOrderSuccessEvent(parameter1);
			
		} else if ("CommitPassPurchaseWithPriceCheckOrderErrorEvent".equals(eventType))	{ 
			
			notifyCommitPassPurchaseWithPriceCheckOrderErrorEvent(parameter1);

		} else if ("CommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent".equals(eventType))	{ 
			
			notifyCommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent(parameter1);

		} else if ("DeactivateUserMessageEvent".equals(eventType))	{ 
			
			notifyDeactivateUserMessageEvent(parameter1);
			
		} else if ("DeactivateUserConnectionErrorEvent".equals(eventType)) { 
			
			notifyDeactivateUserConnectionErrorEvent(parameter1);
		
		} else if ("DownloadUserTadBookingsErrorMessageEvent".equals(eventType)) {
			
			notifyDownloadUserTadBookingsErrorMessageEvent(parameter1);
		
		} else if ("ConnectionErrorEventListener".equals(eventType)) {
			
			notifyConnectionErrorEvent(parameter1);
			
		} else if ("DownloadUserTadBookingsComunicationFinishedEventListener".equals(eventType)) {
			
			notifyDownloadUserTadBookingsComunicationFinishedEvent();
			
		} else if ("OnRatingBookingsClickEventListener".equals(eventType)) {
			
			notifyOnRatingBookingsClickEventEvent(parameter1);
		
		} else if ("CancelTadBookingServiceMessageEvent".equals(eventType)) {
			
			notifyCancelTadBookingMessageEvent(parameter1);
			
		} else if ("CancelTadBookingErrorMessageEvent".equals(eventType)) {	
				
			notifyCancelTadBookingErrorMessageEvent(parameter1);	

		} else {

			// Reached for any key not listed above, including null. A new event therefore needs a
			// branch here as well as its own dispatcher, or every notify call for it throws.
			throw new RuntimeException("No se ha detectado el tipo de evento, por favor revise el evento que está lanzando.");

		}

	}

	/**
	 * This dispatcher copies the live set into an array once before dispatch and takes element i
	 * of that copy. The set is never iterated directly, so a listener that adds or
	 * removes observers of this type inside its callback does not cause
	 * ConcurrentModificationException. Such changes only take effect on the next notify, so every
	 * listener present at dispatch is reached once. Each cast assumes every listener
	 * stored under this key implements the matching interface. A listener registered under the
	 * wrong key fails with ClassCastException, and the listeners after it in this set are not
	 * reached.
	 */
	private static void notifyDataSetChangeEvent() {
		// With no entry for this key, nobody has ever registered for it, and the event ends here
		// without any effect.
		if (observers.containsKey("DataSetChangeEvent")) {
			Set<EventListener> eventListeners = observers.get("DataSetChangeEvent");
			EventListener[] listeners = eventListeners.toArray(new EventListener[eventListeners.size()]);
			for (int i = 0; i < listeners.length; i++) {
				// Stops at the first listener whose class does not implement
				// DataSetChangeEventListener; the exception leaves notify uncaught.
				DataSetChangeEventListener dataSetChangeEventListener = (DataSetChangeEventListener) 
						listeners[i];
				dataSetChangeEventListener.onDataSetChange();
			}
		}
	}

	/**
	 * Each pass of this loop builds a new Object[] from the live set with toArray(), takes index
	 * i, and reads size() again for the bound. The set is never walked with its own iterator
	 * during a callback. With no entry for "ForbiddenEvent", nothing happens.
	 */
	private static void notifyForbiddenEvent() {
		if (observers.containsKey("ForbiddenEvent")) {
			Set<EventListener> eventListeners = observers.get("ForbiddenEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				ForbiddenEventListener forbiddenEventListener = (ForbiddenEventListener) 
						eventListeners.toArray()[i];
				forbiddenEventListener.onForbidden();
			}
		}
	}

	/**
	 * Calls each listener under "UserDisableEvent" with no data. The event only reports that it
	 * happened, so every listener receives the same call.
	 */
	private static void notifyUserDisableEvent() {
		if (observers.containsKey("UserDisableEvent")) {
			Set<EventListener> eventListeners = observers.get("UserDisableEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				UserDisableEventListener userDisableEventListener = (UserDisableEventListener)eventListeners.toArray()[i]; 
				userDisableEventListener.onUserDisable();
			}
		}
	}

	/**
	 * Calls each UserLockedEventListener registered under "UserLockedEvent", using the same
	 * per-pass toArray pattern as the other no-argument dispatchers.
	 */
	private static void notifyUserLockedEvent() {
		if (observers.containsKey("UserLockedEvent")) {
			Set<EventListener> eventListeners = observers.get("UserLockedEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				UserLockedEventListener userLockedEventListener = (UserLockedEventListener)eventListeners.toArray()[i]; 
				userLockedEventListener.onUserLocked();
			}
		}
	}

	/**
	 * Calls each UserAccountExpiredEventListener under "UserAccountExpiredEvent". There is no
	 * argument to check, so nothing here can throw before the first listener runs.
	 */
	private static void notifyUserAccountExpiredEvent() {
		if (observers.containsKey("UserAccountExpiredEvent")) {
			Set<EventListener> eventListeners = observers.get("UserAccountExpiredEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				UserAccountExpiredEventListener userAccountExpiredEventListener = (UserAccountExpiredEventListener)eventListeners.toArray()[i]; 
				userAccountExpiredEventListener.onUserAccountExpired();
			}
		}
	}

	/**
	 * The method name leaves out the word Event, but the key it reads is
	 * "UserCredentialsExpiredEvent", the same text the dispatcher matched.
	 */
	private static void notifyUserCredentialsExpired() {
		if (observers.containsKey("UserCredentialsExpiredEvent")) {
			Set<EventListener> eventListeners = observers.get("UserCredentialsExpiredEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				UserCredentialsExpiredEventListener userCredentialsExpiredEventListener = (UserCredentialsExpiredEventListener)eventListeners.toArray()[i]; 
				userCredentialsExpiredEventListener.onUserCredentialsExpired();
			}
		}
	}	

	/**
	 * Calls each VersionNotSupportedEventListener under "VersionNotSupportedEvent" with no
	 * argument.
	 */
	private static void notifyVersionNotSupportedEvent() {
		if (observers.containsKey("VersionNotSupportedEvent")) {
			Set<EventListener> eventListeners = observers.get("VersionNotSupportedEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				VersionNotSupportedEventListener versionNotSupportedEventListener = (VersionNotSupportedEventListener)eventListeners.toArray()[i]; 
				versionNotSupportedEventListener.onVersionNotSupported();
			}
		}
	}

	/**
	 * The message is mandatory and checked before any lookup, so a null message throws even when
	 * no listener is registered. The error data is optional: null casts to null and is passed to
	 * each listener unchanged.
	 */
	private static void notifyCancellationMessageEvent(Object parameterMessage, Object parameterNotEnoughBalanceErrorData) {

		if (parameterMessage == null) {
			throw new RuntimeException("CancellationMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CancellationMessageEvent")) {
				// The String cast runs only inside the key check. With no listeners registered, a
				// message of another type is never inspected and raises no exception.
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CancellationMessageEvent");
				// Unlike most dispatchers here, this one walks the live set with an Iterator. A
				// listener therefore must not add or remove observers of
				// "CancellationMessageEvent" inside its callback, because HashSet's fail-fast
				// iterator would then throw ConcurrentModificationException from next().
				Iterator<EventListener> iterator = eventListeners.iterator(); 
				while (iterator.hasNext()) {
					CancellationMessageEventListener cancellationMessageEventLisnter = (CancellationMessageEventListener)iterator.next();
					// The error-data cast runs once per listener. A second argument that is not a
					// NotEnoughBalanceErrorData, such as a String, therefore fails here on the
					// first listener before its callback runs.
					cancellationMessageEventLisnter.onCancellationMessage(message, (NotEnoughBalanceErrorData) parameterNotEnoughBalanceErrorData);
				}
			}
		}

	}

	/**
	 * Takes one required String and forwards it to onCancellationErrorMessage. Like the
	 * cancellation message dispatcher, it walks the live set with an iterator, so callbacks must
	 * leave this key's set unchanged.
	 */
	private static void notifyCancellationErrorMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CancellationErrorMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CancellationErrorMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CancellationErrorMessageEvent");
				Iterator<EventListener> iterator = eventListeners.iterator(); 
				while (iterator.hasNext()) {
					CancellationErrorMessageEventListener cancellationErrorMessageEventListener = (CancellationErrorMessageEventListener)iterator.next();
					cancellationErrorMessageEventListener.onCancellationErrorMessage(message);
				}
			}
		}

	}

	/**
	 * Checkout variant of the cancellation message. It uses a live iterator over
	 * "CheckoutCancellationMessageEvent", so a callback must not add or remove observers of that
	 * key during dispatch.
	 */
	private static void notifyCheckoutCancellationMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CheckoutCancellationMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CheckoutCancellationMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CheckoutCancellationMessageEvent");
				Iterator<EventListener> iterator = eventListeners.iterator(); 
				while (iterator.hasNext()) {
					CheckoutCancellationMessageEventListener checkoutCancellationMessageEventListener = (CheckoutCancellationMessageEventListener)iterator.next();
					checkoutCancellationMessageEventListener.onCheckoutCancellationMessage(message);
				}
			}
		}

	}	

	/**
	 * The express-checkout variant copies the set with toArray on each pass instead of using an
	 * iterator. A callback that changes this key's set therefore does not cause
	 * ConcurrentModificationException here.
	 */
	private static void notifyCheckoutExpressCancellationMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CheckoutExpressCancellationMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CheckoutExpressCancellationMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CheckoutExpressCancellationMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CheckoutExpressCancellationMessageEventListener checkoutExpressCancellationMessageEventListener = (CheckoutExpressCancellationMessageEventListener)eventListeners.toArray()[i]; 
					checkoutExpressCancellationMessageEventListener.onCheckoutExpressCancellationMessage(message);
				}
			}
		}

	}

	/**
	 * Even though this marks a pending state, a non-null String message is still required, and it
	 * is forwarded to onCancellationPending.
	 */
	private static void notifyCancellationPendingEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CancellationEventEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CancellationPendingEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CancellationPendingEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CancellationPendingEventListener cancellationPendingEventListener = (CancellationPendingEventListener)eventListeners.toArray()[i]; 
					cancellationPendingEventListener.onCancellationPending(message);
				}
			}
		}

	}

	/**
	 * Checkout pending notice: a null message throws before lookup, and a present message must be
	 * a String or the cast below throws.
	 */
	private static void notifyCheckoutCancellationPendingEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CheckoutCancellationEventEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CheckoutCancellationPendingEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CheckoutCancellationPendingEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CheckoutCancellationPendingEventListener checkoutCancellationPendingEventListener = (CheckoutCancellationPendingEventListener)eventListeners.toArray()[i]; 
					checkoutCancellationPendingEventListener.onCheckoutCancellationPending(message);
				}
			}
		}

	}

	/**
	 * Express-checkout pending notice, with the same required-String rule as the other pending
	 * dispatchers.
	 */
	private static void notifyCheckoutExpressCancellationPendingEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CheckoutExpressCancellationEventEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CheckoutExpressCancellationPendingEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CheckoutExpressCancellationPendingEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CheckoutExpressCancellationPendingEventListener checkoutExpressCancellationPendingEventListener = 
							(CheckoutExpressCancellationPendingEventListener)eventListeners.toArray()[i]; 
					checkoutExpressCancellationPendingEventListener.onCheckoutExpressCancellationPending(message);
				}
			}
		}

	}

	/**
	 * Announces that a cancellation is being sent. It passes no argument, so the one-argument
	 * notify form is not needed.
	 */
	private static void notifyCancellationSendingEvent() {
		if (observers.containsKey("CancellationSendingEvent")) {
			Set<EventListener> eventListeners = observers.get("CancellationSendingEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				CancellationSendingEventListener cancellationSendingEventListener = (CancellationSendingEventListener)eventListeners.toArray()[i]; 
				cancellationSendingEventListener.onCancellationSending();
			}
		}
	}

	/**
	 * Checkout variant of the sending notice, with no argument and the per-pass toArray loop.
	 */
	private static void notifyCheckoutCancellationSendingEvent() {
		if (observers.containsKey("CheckoutCancellationSendingEvent")) {
			Set<EventListener> eventListeners = observers.get("CheckoutCancellationSendingEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				CheckoutCancellationSendingEventListener checkoutCancellationSendingEventListener = (CheckoutCancellationSendingEventListener)eventListeners.toArray()[i]; 
				checkoutCancellationSendingEventListener.onCheckoutCancellationSending();
			}
		}
	}

	/**
	 * Express-checkout variant of the sending notice, with no argument.
	 */
	private static void notifyCheckoutExpressCancellationSendingEvent() {
		if (observers.containsKey("CheckoutExpressCancellationSendingEvent")) {
			Set<EventListener> eventListeners = observers.get("CheckoutExpressCancellationSendingEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				CheckoutExpressCancellationSendingEventListener checkoutExpressCancellationSendingEventListener = (CheckoutExpressCancellationSendingEventListener)eventListeners.toArray()[i]; 
				checkoutExpressCancellationSendingEventListener.onCheckoutExpressCancellationSending();
			}
		}
	}

	/**
	 * Calls each CancellationOkEventListener with no argument; success details, if any, are not
	 * carried by this event.
	 */
	private static void notifyCancellationOkEvent() {
		if (observers.containsKey("CancellationOkEvent")) {
			Set<EventListener> eventListeners = observers.get("CancellationOkEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				CancellationOkEventListener cancellationOkEventListener = (CancellationOkEventListener)eventListeners.toArray()[i]; 
				cancellationOkEventListener.onCancellationOk();
			}
		}
	}	

	/**
	 * Checkout variant of the success notice, with no argument.
	 */
	private static void notifyCheckoutCancellationOkEvent() {
		if (observers.containsKey("CheckoutCancellationOkEvent")) {
			Set<EventListener> eventListeners = observers.get("CheckoutCancellationOkEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				CheckoutCancellationOkEventListener checkoutCancellationOkEventListener = (CheckoutCancellationOkEventListener)eventListeners.toArray()[i]; 
				checkoutCancellationOkEventListener.onCheckoutCancellationOk();
			}
		}
	}	

	/**
	 * Express-checkout variant of the success notice, with no argument.
	 */
	private static void notifyCheckoutExpressCancellationOkEvent() {
		if (observers.containsKey("CheckoutExpressCancellationOkEvent")) {
			Set<EventListener> eventListeners = observers.get("CheckoutExpressCancellationOkEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				CheckoutExpressCancellationOkEventListener checkoutExpressCancellationOkEventListener = (CheckoutExpressCancellationOkEventListener)eventListeners.toArray()[i]; 
				checkoutExpressCancellationOkEventListener.onCheckoutExpressCancellationOk();
			}
		}
	}	

	/**
	 * A null error message throws RuntimeException before the lookup, whether or not any listener
	 * is registered for "CancellationConnectionErrorEvent".
	 */
	private static void notifyCancellationConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CancellationConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("CancellationConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CancellationConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CancellationConnectionErrorEventListener cancellationConnectionErrorEventListener = (CancellationConnectionErrorEventListener)eventListeners.toArray()[i]; 
					cancellationConnectionErrorEventListener.onCancellationConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Checkout connection error: one required String is forwarded unchanged to each listener.
	 */
	private static void notifyCheckoutCancellationConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CheckoutCancellationConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("CheckoutCancellationConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CheckoutCancellationConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CheckoutCancellationConnectionErrorEventListener checkoutCancellationConnectionErrorEventListener = (CheckoutCancellationConnectionErrorEventListener)eventListeners.toArray()[i]; 
					checkoutCancellationConnectionErrorEventListener.onCheckoutCancellationConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Express-checkout connection error with the same null check and String cast as the other
	 * connection-error dispatchers.
	 */
	private static void notifyCheckoutExpressCancellationConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CheckoutExpressCancellationConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("CheckoutExpressCancellationConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CheckoutExpressCancellationConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CheckoutExpressCancellationConnectionErrorEventListener checkoutExpressCancellationConnectionErrorEventListener = (CheckoutExpressCancellationConnectionErrorEventListener)eventListeners.toArray()[i]; 
					checkoutExpressCancellationConnectionErrorEventListener.onCheckoutExpressCancellationConnectionError(message);
				}
			}
		}

	}	

	/**
	 * The key is the literal "ApplicationRestartEventListener", which must stay equal to the
	 * simple class name the dispatcher compares against. Renaming the interface changes the
	 * dispatcher's key but not this literal.
	 */
	private static void notifyApplicationRestartEvent() {
		if (observers.containsKey("ApplicationRestartEventListener")) {
			Set<EventListener> eventListeners = observers.get("ApplicationRestartEventListener");
			for (int i = 0; i < eventListeners.size(); i++) {
				ApplicationRestartEventListener applicationRestartEventListener = (ApplicationRestartEventListener)eventListeners.toArray()[i]; 
				applicationRestartEventListener.onApplicationRestart();
			}
		}

	}	

	/**
	 * Forwards a required String to onPurchasePassMessage; null throws before lookup.
	 */
	private static void notifyPurchasePassMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("PurchasePassMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("PurchasePassMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("PurchasePassMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					PurchasePassMessageEventListener purchasePassMessageEventListener = (PurchasePassMessageEventListener)eventListeners.toArray()[i]; 
					purchasePassMessageEventListener.onPurchasePassMessage(message);
				}
			}
		}

	}	

	/**
	 * The single parameter is the server's message String. Null always throws here, whether or not
	 * anyone listens.
	 */
	private static void notifyPurchasePassOkEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("PurchasePassOkEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("PurchasePassOkEvent")) {
				// A message that is not a String throws ClassCastException at this cast, but only
				// when "PurchasePassOkEvent" has a registered set.
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("PurchasePassOkEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					PurchasePassOkEventListener purchasePassOkEventListener = (PurchasePassOkEventListener)eventListeners.toArray()[i]; 
					purchasePassOkEventListener.onPurchasePassOk(message);
				}
			}
		}

	}

	/**
	 * Connection error for the pass purchase; the message must be a non-null String.
	 */
	private static void notifyPurchasePassConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("PurchasePassConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("PurchasePassConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("PurchasePassConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					PurchasePassConnectionErrorEventListener purchasePasConnectionErrorEventListener = 
							(PurchasePassConnectionErrorEventListener) eventListeners.toArray()[i]; 
					purchasePasConnectionErrorEventListener.onPurchasePassConnectionError(message);
				}
			}
		}

	}

	/**
	 * Forwards the wallet-recharge message; null throws RuntimeException before the lookup.
	 */
	private static void notifyRechargeWalletByVendingMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("RechargeWalletByVendingMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("RechargeWalletByVendingMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("RechargeWalletByVendingMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					RechargeWalletByVendingMessageEventListener rechargeWalletByVendingEventListener = 
							(RechargeWalletByVendingMessageEventListener) eventListeners.toArray()[i]; 
					rechargeWalletByVendingEventListener.onRechargeWalletByVendingMessage(message);
				}
			}
		}

	}

	/**
	 * Both the balance and the message are required; if either one is null, the method throws
	 * before the registry is consulted.
	 */
	private static void notifyRechargeWalletByVendingOkMessageEvent(Object parameterBalance, Object parameterMessage) {

		if ((parameterBalance == null) || (parameterMessage == null)) {
			throw new RuntimeException("RechargeWalletByVendingOkMessageEventListener debe ser notificado indicando un balance y un mensaje.");
		} else {
			if (observers.containsKey("RechargeWalletByVendingOkMessageEvent")) {
				// The balance must be a boxed Double: 20.0 passes, while 20, autoboxed as an
				// Integer, throws ClassCastException here because a cast does not convert between
				// wrapper types.
				Double balance = (Double) parameterBalance;
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("RechargeWalletByVendingOkMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					RechargeWalletByVendingOkMessageEventListener rechargeWalletByVendingOkMessageEventListener = 
							(RechargeWalletByVendingOkMessageEventListener) eventListeners.toArray()[i]; 
					rechargeWalletByVendingOkMessageEventListener.onRechargeWalletByVendingOkMessage(balance, message);
				}
			}
		}

	}

	/**
	 * Connection error for the wallet recharge; one required String message.
	 */
	private static void notifyRechargeWalletByVendingConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("RechargeWalletByVendingConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("RechargeWalletByVendingConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("RechargeWalletByVendingConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					RechargeWalletByVendingConnectionErrorEventListener rechargeWalletByVendingConnectionErrorEventListener = 
							(RechargeWalletByVendingConnectionErrorEventListener) eventListeners.toArray()[i]; 
					rechargeWalletByVendingConnectionErrorEventListener.onRechargeWalletByVendingConnectionError(message);
				}
			}
		}

	}

	/**
	 * Forwards the payment message String; a null argument throws RuntimeException before lookup.
	 */
	private static void notifyPaymentMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("PaymentMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("PaymentMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("PaymentMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					PaymentMessageEventListener paymentMessageEventListener = (PaymentMessageEventListener)eventListeners.toArray()[i]; 
					paymentMessageEventListener.onPaymentMessage(message);
				}
			}
		}

	}	

	/**
	 * Only the payment system URL and the order post data are required Strings. quantity and
	 * originalBalance may be null and are passed to listeners as null. Non-null values must be
	 * boxed Doubles: 12.5 is accepted, while 12 (Integer) throws ClassCastException.
	 */
	private static void notifyPaymentOkEvent(Object parameterPaymentSystemUrl, Object parameterPaymentOrderPostData, Object parameterQuantity, Object parameterOriginalBalance) {

		if ((parameterPaymentSystemUrl == null) || (parameterPaymentOrderPostData == null)) {
			throw new RuntimeException("PaymentOkEventListener debe ser notificado indicando dos cadenas de texto.");
		} else {
			if (observers.containsKey("PaymentOkEvent")) {
				String paymentSystemUrl = (String) parameterPaymentSystemUrl;
				String paymentOrderPostData = (String) parameterPaymentOrderPostData;
				// Casting null to Double yields null, which is how quantity and originalBalance
				// may be left out. All four casts run only when "PaymentOkEvent" has a registered
				// set, so with no listeners a wrong type goes unnoticed.
				Double quantity = (Double) parameterQuantity;
				Double originalBalance = (Double) parameterOriginalBalance;
				Set<EventListener> eventListeners = observers.get("PaymentOkEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					PaymentOkEventListener paymentOkEventListener = (PaymentOkEventListener)eventListeners.toArray()[i]; 
					paymentOkEventListener.onPaymentOk(paymentSystemUrl, paymentOrderPostData, quantity, originalBalance);
				}
			}
		}

	}	

	/**
	 * Payment connection error; the message is required and must be a String.
	 */
	private static void notifyPaymentConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("PaymentConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("PaymentConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("PaymentConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					PaymentConnectionErrorEventListener paymentConnectionErrorEventListener = 
							(PaymentConnectionErrorEventListener) eventListeners.toArray()[i]; 
					paymentConnectionErrorEventListener.onPaymentConnectionError(message);
				}
			}
		}

	}	

	/**
	 * The key is the literal text of the interface's simple name and must stay equal to
	 * WalletBalanceChangeEventListener.class.getSimpleName(), which the dispatcher compares
	 * against.
	 */
	private static void notifyWalletBalanceChangeEvent() {
		if (observers.containsKey("WalletBalanceChangeEventListener")) {
			Set<EventListener> eventListeners = observers.get("WalletBalanceChangeEventListener");
			for (int i = 0; i < eventListeners.size(); i++) {
				WalletBalanceChangeEventListener walletBalanceChangeEventListener = (WalletBalanceChangeEventListener)eventListeners.toArray()[i]; 
				walletBalanceChangeEventListener.onWalletBalanceChange();
			}
		}
	}

	/**
	 * The key is the literal "PassbookChangeEventListener", kept equal to the simple class name
	 * that the dispatcher matched.
	 */
	private static void notifyPassbookChangeEvent() {
		if (observers.containsKey("PassbookChangeEventListener")) {
			Set<EventListener> eventListeners = observers.get("PassbookChangeEventListener");
			for (int i = 0; i < eventListeners.size(); i++) {
				PassbookChangeEventListener passbookChangeEventListener = (PassbookChangeEventListener)eventListeners.toArray()[i]; 
				passbookChangeEventListener.onPassbookChange();
			}
		}
	}

	/**
	 * Forwards the profile-edit message; null throws before lookup.
	 */
	private static void notifyEditProfileMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("EditProfileMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("EditProfileMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("EditProfileMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					EditProfileMessageEventListener editProfileMessageEventListener = (EditProfileMessageEventListener)eventListeners.toArray()[i]; 
					editProfileMessageEventListener.onEditProfileMessage(message);
				}
			}
		}

	}	

	/**
	 * Profile-edit connection error with one required String message.
	 */
	private static void notifyEditProfileConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("EditProfileConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("EditProfileConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("EditProfileConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					EditProfileConnectionErrorEventListener editProfileConnectionErrorEventListener = 
							(EditProfileConnectionErrorEventListener) eventListeners.toArray()[i]; 
					editProfileConnectionErrorEventListener.onEditProfileConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Money-pass exchange message; a non-null String is required and passed to each listener.
	 */
	private static void notifyExchangeMoneyPassMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExchangeMoneyPassMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("ExchangeMoneyPassMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExchangeMoneyPassMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExchangeMoneyPassMessageEventListener exchangeMoneyPassMessageEventLisnter = (ExchangeMoneyPassMessageEventListener)eventListeners.toArray()[i]; 
					exchangeMoneyPassMessageEventLisnter.onExchangeMoneyPassMessage(message);
				}
			}
		}

	}	

	/**
	 * Money-pass exchange connection error; null throws before the registry is read.
	 */
	private static void notifyExchangeMoneyPassConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExchangeMoneyPassConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("ExchangeMoneyPassConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExchangeMoneyPassConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExchangeMoneyPassConnectionErrorEventListener exchangeMoneyPassConnectionErrorEventListener = 
							(ExchangeMoneyPassConnectionErrorEventListener) eventListeners.toArray()[i]; 
					exchangeMoneyPassConnectionErrorEventListener.onExchangeMoneyPassConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Rechargeable money-pass exchange message with one required String.
	 */
	private static void notifyExchangeRechargeableMoneyPassMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExchangeRechargeableMoneyPassMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("ExchangeRechargeableMoneyPassMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExchangeRechargeableMoneyPassMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExchangeRechargeableMoneyPassMessageEventListener exchangeRechargeableMoneyPassMessageEventLisnter = (ExchangeRechargeableMoneyPassMessageEventListener)eventListeners.toArray()[i]; 
					exchangeRechargeableMoneyPassMessageEventLisnter.onExchangeRechargeableMoneyPassMessage(message);
				}
			}
		}

	}	

	/**
	 * Rechargeable money-pass exchange connection error; the same null and String rules as the
	 * other error dispatchers.
	 */
	private static void notifyExchangeRechargeableMoneyPassConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExchangeRechargeableMoneyPassConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("ExchangeRechargeableMoneyPassConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExchangeRechargeableMoneyPassConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExchangeRechargeableMoneyPassConnectionErrorEventListener exchangeRechargeableMoneyPassConnectionErrorEventListener = 
							(ExchangeRechargeableMoneyPassConnectionErrorEventListener) eventListeners.toArray()[i]; 
					exchangeRechargeableMoneyPassConnectionErrorEventListener.onExchangeRechargeableMoneyPassConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Slide-window pass exchange message; a non-null String is forwarded unchanged.
	 */
	private static void notifyExchangeSlideWindowPassMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExchangeSlideWindowPassMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("ExchangeSlideWindowPassMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExchangeSlideWindowPassMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExchangeSlideWindowPassMessageEventListener exchangeSlideWindowPassMessageEventLisnter = (ExchangeSlideWindowPassMessageEventListener)eventListeners.toArray()[i]; 
					exchangeSlideWindowPassMessageEventLisnter.onExchangeSlideWindowPassMessage(message);
				}
			}
		}

	}	

	/**
	 * Slide-window pass exchange connection error with one required String.
	 */
	private static void notifyExchangeSlideWindowPassConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExchangeSlideWindowPassConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("ExchangeSlideWindowPassConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExchangeSlideWindowPassConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExchangeSlideWindowPassConnectionErrorEventListener exchangeSlideWindowPassConnectionErrorEventListener = 
							(ExchangeSlideWindowPassConnectionErrorEventListener) eventListeners.toArray()[i]; 
					exchangeSlideWindowPassConnectionErrorEventListener.onExchangeSlideWindowPassConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Trips-pass exchange message; null throws before lookup.
	 */
	private static void notifyExchangeTripsPassMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExchangeTripsPassMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("ExchangeTripsPassMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExchangeTripsPassMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExchangeTripsPassMessageEventListener exchangeTripsPassMessageEventLisnter = (ExchangeTripsPassMessageEventListener)eventListeners.toArray()[i]; 
					exchangeTripsPassMessageEventLisnter.onExchangeTripsPassMessage(message);
				}
			}
		}

	}	

	/**
	 * Trips-pass exchange connection error with one required String.
	 */
	private static void notifyExchangeTripsPassConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExchangeTripsPassConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("ExchangeTripsPassConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExchangeTripsPassConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExchangeTripsPassConnectionErrorEventListener exchangeTripsPassConnectionErrorEventListener = 
							(ExchangeTripsPassConnectionErrorEventListener) eventListeners.toArray()[i]; 
					exchangeTripsPassConnectionErrorEventListener.onExchangeTripsPassConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Pass recharge message; a non-null String is required.
	 */
	private static void notifyRechargePassMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("RechargePassMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("RechargePassMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("RechargePassMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					RechargePassMessageEventListener rechargePassMessageEventListener = 
							(RechargePassMessageEventListener) eventListeners.toArray()[i]; 
					rechargePassMessageEventListener.onRechargePassMessage(message);
				}
			}
		}

	}	

	/**
	 * Pass recharge connection error; null throws before lookup.
	 */
	private static void notifyRechargePassConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("RechargePassConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("RechargePassConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("RechargePassConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					RechargePassConnectionErrorEventListener rechargePassConnectionErrorEventListener = 
							(RechargePassConnectionErrorEventListener) eventListeners.toArray()[i]; 
					rechargePassConnectionErrorEventListener.onRechargePassConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Registration message; one required String is passed to onRegisterUserMessage.
	 */
	private static void notifyRegisterUserMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("RegisterUserMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("RegisterUserMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("RegisterUserMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					RegisterUserMessageEventListener registerUserMessageEventListener = (RegisterUserMessageEventListener)eventListeners.toArray()[i]; 
					registerUserMessageEventListener.onRegisterUserMessage(message);
				}
			}
		}

	}	

	/**
	 * The single parameter is the server's message. It must be a non-null String before any
	 * listener is reached.
	 */
	private static void notifyRegisterUserOkEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("RegisterUserOkEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("RegisterUserOkEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("RegisterUserOkEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					RegisterUserOkEventListener registerUserOkEventListener = (RegisterUserOkEventListener)eventListeners.toArray()[i]; 
					registerUserOkEventListener.onRegisterUserOk(message);
				}
			}
		}

	}

	/**
	 * Registration connection error; a non-null String is required.
	 */
	private static void notifyRegisterUserConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("RegisterUserConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("RegisterUserConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("RegisterUserConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					RegisterUserConnectionErrorEventListener registerUserConnectionErrorEventListener = 
							(RegisterUserConnectionErrorEventListener) eventListeners.toArray()[i]; 
					registerUserConnectionErrorEventListener.onRegisterUserConnectionError(message);
				}
			}
		}

	}	

	/**
	 * Notifies that login registration succeeded; no argument is read.
	 */
	private static void notifyLoginRegistrationOkEvent() {
		if (observers.containsKey("LoginRegistrationOkEvent")) {
			Set<EventListener> eventListeners = observers.get("LoginRegistrationOkEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				LoginRegistrationOkEventListener loginRegistrationOkEventListener = 
						(LoginRegistrationOkEventListener)eventListeners.toArray()[i]; 
				loginRegistrationOkEventListener.onLoginRegistrationOk();
			}
		}
	}	


	/**
	 * Notifies that login registration failed, with no argument, so no error detail travels with
	 * this event.
	 */
	private static void notifyLoginRegistrationErrorEvent() {
		if (observers.containsKey("LoginRegistrationErrorEvent")) {
			Set<EventListener> eventListeners = observers.get("LoginRegistrationErrorEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				LoginRegistrationErrorEventListener loginRegistrationErrorEventListener = 
						(LoginRegistrationErrorEventListener)eventListeners.toArray()[i]; 
				loginRegistrationErrorEventListener.onLoginRegistrationError();
			}
		}
	}	

	/**
	 * Forwards the message for the existing-user check; null throws before lookup.
	 */
	private static void notifyExistsRegisteredUserMessageEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExistsRegisteredUserMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("ExistsRegisteredUserMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExistsRegisteredUserMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExistsRegisteredUserMessageEventListener registerUserAlertEventListener = (ExistsRegisteredUserMessageEventListener)eventListeners.toArray()[i]; 
					registerUserAlertEventListener.onExistsRegisteredUserMessage(message);
				}
			}
		}

	}	

	/**
	 * The argument is a flag, not a message, yet null still throws RuntimeException. The value
	 * must be a Boolean.
	 */
	private static void notifyExistsRegisteredUserOkEvent(Object parameterExists) {

		if (parameterExists == null) {
			throw new RuntimeException("ExistsRegisteredUserOkEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("ExistsRegisteredUserOkEvent")) {
				// Unboxes to a primitive: Boolean.TRUE gives true, while the String "true" throws
				// ClassCastException. Null is already excluded above, so unboxing here cannot
				// throw NullPointerException.
				boolean exists = (Boolean) parameterExists;
				Set<EventListener> eventListeners = observers.get("ExistsRegisteredUserOkEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExistsRegisteredUserOkEventListener existsRegisteredUserOkEventListener = 
							(ExistsRegisteredUserOkEventListener)eventListeners.toArray()[i]; 
					existsRegisteredUserOkEventListener.onExistsRegisteredUserOk(exists);
				}
			}
		}

	}	

	/**
	 * Connection error for the existing-user check; one required String.
	 */
	private static void notifyExistsRegisteredUserConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("ExistsRegisteredUserConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("ExistsRegisteredUserConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("ExistsRegisteredUserConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					ExistsRegisteredUserConnectionErrorEventListener existsRegisteredUserConnectionErrorEventListener = 
							(ExistsRegisteredUserConnectionErrorEventListener) eventListeners.toArray()[i]; 
					existsRegisteredUserConnectionErrorEventListener.onExistsRegisteredUserConnectionError(message);
				}
			}
		}

	}	

	/**
	 * The response is checked before the request, so when both are null the thrown message names
	 * the response.
	 */
	private static void notifyCancellationTitsaResponseEvent(Object parameterCancellationTitsaResponse, Object parameterCancellationRequest) {
		
		if (parameterCancellationTitsaResponse == null) {
			throw new RuntimeException("CancellationTitsaResponseEvent debe ser notificado indicando la 'response'.");
		} else if (parameterCancellationRequest == null) {
			throw new RuntimeException("CancellationTitsaResponseEvent debe ser notificado indicando la 'request'.");
		} else {
			if (observers.containsKey("CancellationTitsaResponseEvent")) {
				// Both model casts run only after the key check. An argument of the wrong class
				// throws ClassCastException before any listener is called.
				CancellationTitsaResponse cancellationTitsaResponse = (CancellationTitsaResponse) parameterCancellationTitsaResponse;
				CancellationRequest cancellationRequest = (CancellationRequest) parameterCancellationRequest;
				Set<EventListener> eventListeners = observers.get("CancellationTitsaResponseEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CancellationTitsaResponseEventListener cancellationTitsaResponseEventListener = 
							(CancellationTitsaResponseEventListener)eventListeners.toArray()[i]; 
					cancellationTitsaResponseEventListener.onCancellationTitsaResponse(cancellationTitsaResponse, cancellationRequest);
				}
			}
		}

	}
	
	/**
	 * Despite its name, this event carries no message text; listeners are called with no argument.
	 */
	private static void notifyLocationShowMessageEvent() {
		if (observers.containsKey("LocationShowMessageEvent")) {
			Set<EventListener> eventListeners = observers.get("LocationShowMessageEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				LocationShowMessageEventListener locationShowMessageEventLisnter = (LocationShowMessageEventListener)eventListeners.toArray()[i]; 
				locationShowMessageEventLisnter.onLocationShowMessage();
			}
		}
	}
	
	/**
	 * Copies the set into an array once, so the loop length is fixed at dispatch time; with three
	 * listeners the indices are 0 to 2.
	 */
	private static void notifyDataSetNotModifiedEvent() {
		
		if (observers.containsKey("DataSetNotModifiedEvent")) {
			
			Set<EventListener> set = observers.get("DataSetNotModifiedEvent");
			EventListener[] listeners = set.toArray(new EventListener[set.size()]);
			
			for(int i = 0; i < listeners.length; i++) {
				DataSetNotModifiedEventListener listener = (DataSetNotModifiedEventListener) listeners[i];
				// A listener registered here under the wrong interface ends the loop with
				// ClassCastException.
				listener.onDataSetNotModified();
			}
			
		}
		
	}
	
	/**
	 * Copies the listeners once, as notifyDataSetChangeEvent does, and calls each with no
	 * argument.
	 */
	private static void notifyCatalogComunicationFinishedEvent() {
		
		if (observers.containsKey("CatalogComunicationFinishedEvent")) {
			
			Set<EventListener> set = observers.get("CatalogComunicationFinishedEvent");
			EventListener[] listeners = set.toArray(new EventListener[set.size()]);
			
			for(int i = 0; i < listeners.length; i++) {
				CatalogComunicationFinishedEventListener listener = (CatalogComunicationFinishedEventListener) listeners[i];
				listener.onCatalogComunicationFinished();
			}
			
		}
		
	}
	
	/**
	 * Copies the listeners once and calls onStartUpSyncFinished on each, with no argument to
	 * check.
	 */
	private static void notifyStartUpSyncFinishedEvent() {
		
		if (observers.containsKey("StartUpSyncFinishedEvent")) {
			
			Set<EventListener> set = observers.get("StartUpSyncFinishedEvent");
			EventListener[] listeners = set.toArray(new EventListener[set.size()]);
			
			for(int i = 0; i < listeners.length; i++) {
				StartUpSyncFinishedEventListener listener = (StartUpSyncFinishedEventListener) listeners[i];
				listener.onStartUpSyncFinished();
			}
			
		}
		
	}
	
	/**
	 * Session check success with no argument, using the per-pass toArray loop.
	 */
	private static void notifyCheckNewAppSessionOkEvent() {
		if (observers.containsKey("CheckNewAppSessionOkEvent")) {
			Set<EventListener> eventListeners = observers.get("CheckNewAppSessionOkEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				CheckNewAppSessionOkEventListener listener = (CheckNewAppSessionOkEventListener)eventListeners.toArray()[i]; 
				listener.onCheckNewAppSessionOk();
			}
		}
	}
	
	/**
	 * Session check failure with no argument; no error detail is passed to listeners.
	 */
	private static void notifyCheckNewAppSessionErrorEvent() {
		if (observers.containsKey("CheckNewAppSessionErrorEvent")) {
			Set<EventListener> eventListeners = observers.get("CheckNewAppSessionErrorEvent");
			for (int i = 0; i < eventListeners.size(); i++) {
				CheckNewAppSessionErrorEventListener listener = (CheckNewAppSessionErrorEventListener)eventListeners.toArray()[i]; 
				listener.onCheckNewAppSessionError();
			}
		}
	}
	
	/**
	 * The method name leaves out Update, but both the key and the dispatcher's event type are
	 * "UpdateTermsAndConditionsMessageEvent".
	 */
	private static void notifyTermsAndConditionsMessageEvent(Object parameterMessage) {

		
		if (parameterMessage == null) {
			throw new RuntimeException("UpdateTermsAndConditionsMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("UpdateTermsAndConditionsMessageEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("UpdateTermsAndConditionsMessageEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					UpdateTermsAndConditionsMessageEventListener updateTermsAndConditionsMessageEventListener = (UpdateTermsAndConditionsMessageEventListener)eventListeners.toArray()[i]; 
					updateTermsAndConditionsMessageEventListener.onUpdateTermsAndConditionsMessage(message);
				}
			}
		}
		
	}
	
	/**
	 * The key is "UpdateTermsAndConditionsConnectionErrorEvent", and a non-null String message is
	 * required.
	 */
	private static void notifyTermsAndConditionsConnectionErrorEvent(Object parameterMessage) {
		
		if (parameterMessage == null) {
			throw new RuntimeException("onUpdateTermsAndConditionsConnectionError debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("UpdateTermsAndConditionsConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("UpdateTermsAndConditionsConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					UpdateTermsAndConditionsConnectionErrorEventListener updateTermsAndConditionsConnectionErrorEventListener = 
							(UpdateTermsAndConditionsConnectionErrorEventListener) eventListeners.toArray()[i]; 
					updateTermsAndConditionsConnectionErrorEventListener.onUpdateTermsAndConditionsConnectionError(message);
				}
			}
		}
	}
	
	/**
	 * Both the order id (String) and the ticket price (Double) must be non-null. For example,
	 * arguments "A1" and 1.45 reach each listener as onCreatePassPriceCheckOrderSuccess("A1",
	 * 1.45), while a price of 1 boxed as an Integer throws at the Double cast. The key keeps
	 * Order, unlike this method's name.
	 */
	private static void notifyCreatePassPriceCheckSuccessEvent(Object orderIdParameter, Object ticketPriceParameter) {
		
		if ((orderIdParameter == null) || (ticketPriceParameter == null)) {
			throw new RuntimeException("CreatePassPriceCheckSuccessEventListener debe ser notificado indicando un identificador de pedido y un precio de billete.");
		} else {
			
			if (observers.containsKey("CreatePassPriceCheckOrderSuccessEvent")) {

				String orderId = (String)orderIdParameter;
				Double ticketPrice = (Double)ticketPriceParameter;
				
				Set<EventListener> set = observers.get("CreatePassPriceCheckOrderSuccessEvent");
				// The listeners are copied once before dispatch, so registry changes made during
				// callbacks affect only the next notify.
				EventListener[] listeners = set.toArray(new EventListener[set.size()]);
				
				for(int i = 0; i < listeners.length; i++) {
					CreatePassPriceCheckOrderSuccessEventListener listener = (CreatePassPriceCheckOrderSuccessEventListener) listeners[i];
					listener.onCreatePassPriceCheckOrderSuccess(orderId, ticketPrice);
				}
			}
		}
		
	}
	
	/**
	 * Passes the order error text to onCreatePassPriceCheckOrderOrderError; null throws before
	 * lookup.
	 */
	private static void notifyCreatePassPriceCheckErrorEvent(Object orderErrorMessageParameter) {
		
		if (orderErrorMessageParameter == null) {
			throw new RuntimeException("CreatePassPriceCheckErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			
			if (observers.containsKey("CreatePassPriceCheckOrderErrorEvent")) {

				String orderErrorMessage = (String)orderErrorMessageParameter;
				
				Set<EventListener> set = observers.get("CreatePassPriceCheckOrderErrorEvent");
				EventListener[] listeners = set.toArray(new EventListener[set.size()]);
				
				for(int i = 0; i < listeners.length; i++) {
					CreatePassPriceCheckOrderErrorEventListener listener = (CreatePassPriceCheckOrderErrorEventListener) listeners[i];
					listener.onCreatePassPriceCheckOrderOrderError(orderErrorMessage);
				}
			}
		}
		
	}
	
	/**
	 * Connection error for price-check order creation; it reads its key with the per-pass toArray
	 * loop.
	 */
	private static void notifyCreatePassPriceCheckConnectionErrorEvent(Object parameterMessage) {
		
		if (parameterMessage == null) {
			throw new RuntimeException("CreatePassPriceCheckConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("CreatePassPriceCheckOrderConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CreatePassPriceCheckOrderConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CreatePassPriceCheckOrderConnectionErrorEventListener createPassPriceCheckOrderConnectionErrorEventListener = 
							(CreatePassPriceCheckOrderConnectionErrorEventListener) eventListeners.toArray()[i]; 
					createPassPriceCheckOrderConnectionErrorEventListener.onCreatePassPriceCheckOrderConnectionError(message);
				}
			}
		}
		
	}
	
	/**
	 * The parameter is the server's message String. Null always throws before the
	 * observer lookup.
	 */
	private static void notifyCommitPassPurchaseWithPriceCheckOrderSuccessEvent(Object parameterMessage) {
		
		if (parameterMessage == null) {
			throw new RuntimeException("CommitPassPurchaseWithPriceCheckOrderSuccessEventListener debe ser notificado indicando un mensaje.");
		} else {
			
			if (observers.containsKey("CommitPassPurchaseWithPriceCheckOrderSuccessEvent")) {

				// A non-String message throws ClassCastException here, and only when listeners
				// exist for this key.
				String message = (String)parameterMessage;
				
				Set<EventListener> set = observers.get("CommitPassPurchaseWithPriceCheckOrderSuccessEvent");
				EventListener[] listeners = set.toArray(new EventListener[set.size()]);
				
				for(int i = 0; i < listeners.length; i++) {
					CommitPassPurchaseWithPriceCheckOrderSuccessEventListener listener = (CommitPassPurchaseWithPriceCheckOrderSuccessEventListener) listeners[i];
					listener.onCommitPassPurchaseWithPriceCheckOrderSuccess(message);
				}
			}
		}

	}
	
	/**
	 * Commit error with one required String; the key matches the event type exactly.
	 */
	private static void notifyCommitPassPurchaseWithPriceCheckOrderErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CommitPassPurchaseWithPriceCheckOrderErrorEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CommitPassPurchaseWithPriceCheckOrderErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CommitPassPurchaseWithPriceCheckOrderErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CommitPassPurchaseWithPriceCheckOrderErrorEventListener commitPassPurchaseWithPriceCheckOrderErrorEventListener = 
							(CommitPassPurchaseWithPriceCheckOrderErrorEventListener) eventListeners.toArray()[i]; 
					commitPassPurchaseWithPriceCheckOrderErrorEventListener.onCommitPassPurchaseWithPriceCheckOrderError(message);
				}
			}
		}
		
	}
	
	/**
	 * Commit connection error; null throws before lookup, and the message is forwarded unchanged.
	 */
	private static void notifyCommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent(Object parameterMessage) {

		if (parameterMessage == null) {
			throw new RuntimeException("CommitPassPurchaseWithPriceCheckOrderConnectionErrorEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent")) {
				String message = (String) parameterMessage;
				Set<EventListener> eventListeners = observers.get("CommitPassPurchaseWithPriceCheckOrderConnectionErrorEvent");
				for (int i = 0; i < eventListeners.size(); i++) {
					CommitPassPurchaseWithPriceCheckOrderConnectionErrorEventListener commitPassPurchaseWithPriceCheckOrderConnectionErrorEventListener = 
							(CommitPassPurchaseWithPriceCheckOrderConnectionErrorEventListener) eventListeners.toArray()[i]; 
					commitPassPurchaseWithPriceCheckOrderConnectionErrorEventListener.onCommitPassPurchaseWithPriceCheckOrderConnectionError(message);
				}
			}
		}
		
	}
	
	/**
	 * Account deactivation message; a non-null String is required.
	 */
	private static void notifyDeactivateUserMessageEvent(Object parameterMessage) {
		if (parameterMessage == null) {
			throw new RuntimeException("DeactivateUserMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("DeactivateUserMessageEvent")) {
				
				String message = (String) parameterMessage;
				Set<EventListener> listeners = observers.get("DeactivateUserMessageEvent");
				
				for (int i = 0; i < listeners.size(); i++) {
					DeactivateUserMessageEventListener listener = (DeactivateUserMessageEventListener) listeners.toArray()[i];
					listener.onDeactivateUserMessage(message);
				}
			}
		}
	}
	
	/**
	 * Account deactivation connection error with one required String.
	 */
	private static void notifyDeactivateUserConnectionErrorEvent(Object parameterMessage) {
		if (parameterMessage == null) {
			throw new RuntimeException("DeactivateUserConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("DeactivateUserConnectionErrorEvent")) {
				
				String message = (String) parameterMessage;
				Set<EventListener> listeners = observers.get("DeactivateUserConnectionErrorEvent");
				
				for (int i = 0; i < listeners.size(); i++) {
					DeactivateUserConnectionErrorEventListener listener = (DeactivateUserConnectionErrorEventListener) listeners.toArray()[i];
					listener.onDeactivateUserConnectionError(message);
				}
			}
		}
	}
	
	/**
	 * Copies the listeners once, then passes the same message String to each. The message is
	 * required even when the event has no listeners.
	 */
	private static void notifyDownloadUserTadBookingsErrorMessageEvent(Object parameterMessage) {
		
		if (parameterMessage == null) {
			throw new RuntimeException("DownloadUserTadBookingsErrorMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("DownloadUserTadBookingsErrorMessageEvent")) {
				
				String message = (String)parameterMessage;
				Set<EventListener> set = observers.get("DownloadUserTadBookingsErrorMessageEvent");
				EventListener[] listeners = set.toArray(new EventListener[set.size()]);
	
				for (int i = 0; i < listeners.length; i++) {
					
					DownloadUserTadBookingsErrorMessageEventListener listener = (DownloadUserTadBookingsErrorMessageEventListener)listeners[i];
					listener.onDownloadUserTadBookingsErrorMessage(message);
					
				}
			}
		}

	}
	
	/**
	 * Generic connection error under the literal key "ConnectionErrorEventListener", the same text
	 * the dispatcher matched; only a null message throws.
	 */
	private static void notifyConnectionErrorEvent(Object parameterMessage) {
		
		if (parameterMessage == null) {
			throw new RuntimeException("ConnectionErrorEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("ConnectionErrorEventListener")) {
				
				String message = (String)parameterMessage;
				Set<EventListener> set = observers.get("ConnectionErrorEventListener");
				EventListener[] listeners = set.toArray(new EventListener[set.size()]);
	
				for (int i = 0; i < listeners.length; i++) {
					
					ConnectionErrorEventListener listener = (ConnectionErrorEventListener)listeners[i];
					listener.onConnectionError(message);
					
				}
			}
		}
	}
	
	/**
	 * Its key is a literal ending in Listener; listeners are copied once and called with no
	 * argument.
	 */
	private static void notifyDownloadUserTadBookingsComunicationFinishedEvent() {
		
		if (observers.containsKey("DownloadUserTadBookingsComunicationFinishedEventListener")) {
			
			Set<EventListener> set = observers.get("DownloadUserTadBookingsComunicationFinishedEventListener");
			EventListener[] listeners = set.toArray(new EventListener[set.size()]);
	
			for (int i = 0; i < listeners.length; i++) {
				
				DownloadUserTadBookingsComunicationFinishedEventListener listener = (DownloadUserTadBookingsComunicationFinishedEventListener)listeners[i];
				listener.onDownloadUserTadBookingsComunicationFinished();
				
			}
		}
		
	}
	
	/**
	 * This is the only argument-taking dispatcher with no null check: a null booking id casts to
	 * null and each listener receives null. A non-null value that is not a TadBookingIdentifier
	 * throws at the cast, but only when listeners are registered.
	 */
	private static void notifyOnRatingBookingsClickEventEvent(Object parameterTadBookingId) {
		
		if (observers.containsKey("OnRatingBookingsClickEventListener")) {
			
			TadBookingIdentifier tadBookingId = (TadBookingIdentifier) parameterTadBookingId;
			Set<EventListener> set = observers.get("OnRatingBookingsClickEventListener");
			EventListener[] listeners = set.toArray(new EventListener[set.size()]);
	
			for (int i = 0; i < listeners.length; i++) {
				
				OnRatingBookingsClickEventListener listener = (OnRatingBookingsClickEventListener)listeners[i];
				listener.onRatingBookingsClick(tadBookingId);
				
			}
		}
		
	}
	
	/**
	 * The event type and key are "CancelTadBookingServiceMessageEvent", while the listener
	 * interface is CancelTadBookingMessageEventListener. A non-null String message is required.
	 */
	private static void notifyCancelTadBookingMessageEvent(Object parameterMessage) {
		
		if (parameterMessage == null) {
			throw new RuntimeException("CancelTadBookingMessageEventListener debe ser notificado indicando un mensaje.");
		} else {
			if (observers.containsKey("CancelTadBookingServiceMessageEvent")) {
				
				String message = (String)parameterMessage;
				Set<EventListener> set = observers.get("CancelTadBookingServiceMessageEvent");
				EventListener[] listeners = set.toArray(new EventListener[set.size()]);
	
				for (int i = 0; i < listeners.length; i++) {
					CancelTadBookingMessageEventListener listener = (CancelTadBookingMessageEventListener)listeners[i];
					listener.onCancelTadBookingMessage(message);
				}
				
			}
		}
		
	}
	
	/**
	 * Booking cancellation error: a null message throws before lookup, and listeners are copied
	 * once before dispatch.
	 */
	private static void notifyCancelTadBookingErrorMessageEvent(Object parameterMessage) {
		
		if (parameterMessage == null) {
			throw new RuntimeException("CancelTadBookingErrorMessageEventListener debe ser notificado indicando un mensaje error.");
		} else {
			if (observers.containsKey("CancelTadBookingErrorMessageEvent")) {
				
				String message = (String)parameterMessage;
				Set<EventListener> set = observers.get("CancelTadBookingErrorMessageEvent");
				EventListener[] listeners = set.toArray(new EventListener[set.size()]);
	
				for (int i = 0; i < listeners.length; i++) {
					CancelTadBookingErrorMessageEventListener listener = (CancelTadBookingErrorMessageEventListener)listeners[i];
					listener.onCancelTadBookingErrorMessage(message);
				}
				
			}
		}
	}
	
}
