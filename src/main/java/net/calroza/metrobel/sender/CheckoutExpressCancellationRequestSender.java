package net.calroza.metrobel.sender;

import net.calroza.metrobel.model.enums.CheckoutStatus;

/**
 * Besides the running-check and start pair, exposes two status setters taking a CheckoutStatus:
 * one for the receipt and one for the temporary receipt.
 */
public interface CheckoutExpressCancellationRequestSender {

    /**
     * Indica si la tarea de envío de petición de cancelación del checkout rápido está ejecutándose actualmente.
     *
     * @return true si la tarea está en ejecución
     */
    boolean isRunningCheckoutExpressCancellationRequestSenderTask();

    /**
     * Ejecuta una nueva tarea de envío de petición de cancelación del checkout rápido.
     */
    void executeNewCheckoutExpressCancellationRequestSenderTask();

    /**
     * Cambia el estado del recibo
     * @param status nuevo estado
     */
    void changeReceiptStatus(CheckoutStatus status);

    /**
     * Cambia el estado del recibo temporal
     * @param status nuevo estado
     */
    void changeTempReceiptStatus(CheckoutStatus status);
}
