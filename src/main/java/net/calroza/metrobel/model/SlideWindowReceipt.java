/*
 * Receipt variant that shows a dash for rate price and total amount and reports its type as
 * SlideWindowReceipt.
 */
package net.calroza.metrobel.model;

public class SlideWindowReceipt extends Receipt {

    @Override
    public String getRatePrice(){
        return "-";
    }

    @Override
    public String getTotalAmount(){
        return "-";
    }

    @Override
    public String getType(){
        return "SlideWindowReceipt";
    }
}
