/*
 * Mutable bean for BLE settings: an iteration count, scan, sleep and send periods, and a flag
 * saying whether BLE is required. Each field has a plain getter and setter. It is not
 * Serializable.
 */
package net.calroza.metrobel.model;

public class BleConfiguration {
    /**
     * Fields start at 0 and false, so a configuration that is never set reports zero for every
     * period and BLE as not required.
     */
    private long iterations;
    private long scanPeriod;
    private long sleepPeriod;
    private long sendPeriod;
    private boolean bleRequired;

    public long getScanPeriod() {
        return this.scanPeriod;
    }

    public void setScanPeriod(long scanPeriod) {
        this.scanPeriod = scanPeriod;
    }

    public long getSleepPeriod() {
        return this.sleepPeriod;
    }

    public void setSleepPeriod(long sleepPeriod) {
        this.sleepPeriod = sleepPeriod;
    }

    public long getSendPeriod() {
        return this.sendPeriod;
    }

    public void setSendPeriod(long sendPeriod) {
        this.sendPeriod = sendPeriod;
    }

    public long getIterations() {
        return this.iterations;
    }

    public void setIterations(long iterations) {
        this.iterations = iterations;
    }

    public boolean isBleRequired() {
        return this.bleRequired;
    }

    public void setBleRequired(boolean bleRequired) {
        this.bleRequired = bleRequired;
    }
}
