/*
 * Mutable bean describing one trip: each property has a plain getter and setter, and the fields
 * are protected so subclasses can read them directly.
 */
package net.calroza.metrobel.model;

public class Trip {

    protected Integer direction;
    protected boolean isTransfer;
    protected String line;
    protected String operator;
    protected String transferFromLineNumber;
    protected String vehicle;

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * The boolean is read with isTransfer and written with setTransfer, so bean-style tools see
     * the property under the name transfer, not isTransfer.
     */
    public boolean isTransfer() {
        return isTransfer;
    }

    public void setTransfer(boolean transfer) {
        isTransfer = transfer;
    }

    public String getTransferFromLineNumber() {
        return transferFromLineNumber;
    }

    public void setTransferFromLineNumber(String transferFromLineNumber) {
        this.transferFromLineNumber = transferFromLineNumber;
    }
}
