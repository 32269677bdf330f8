package net.calroza.metrobel.sender;

/**
 * Running-check plus start pair. Starting while a task runs is documented as doing nothing, so
 * callers may trigger it repeatedly.
 */
public interface CancellationRequestSender {

    /**
     * Indica si la tarea de envío de petición de cancelación está ejecutándose actualmente.
     *
     * @return true si la tarea está en ejecución
     */
    boolean isRunningCancellationRequestSenderTask();

    /**
     * Ejecuta una nueva tarea de envío de petición de cancelación.
     * La tarea solo se ejecuta si no hay otra tarea en ejecución.
     */
    void executeNewCancellationRequestSenderTask();
}
