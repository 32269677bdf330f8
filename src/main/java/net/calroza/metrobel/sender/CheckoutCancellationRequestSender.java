package net.calroza.metrobel.sender;

/**
 * Same running-check and start pair as CancellationRequestSender, applied to checkout
 * cancellations.
 */
public interface CheckoutCancellationRequestSender {

    /**
     * Indica si la tarea de envío de petición de cancelación del checkout está ejecutándose actualmente.
     *
     * @return true si la tarea está en ejecución
     */
    boolean isRunningCheckoutCancellationRequestSenderTask();

    /**
     * Ejecuta una nueva tarea de envío de petición de cancelación del checkout.
     */
    void executeNewCheckoutCancellationRequestSenderTask();
}
