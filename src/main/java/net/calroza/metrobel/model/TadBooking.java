/*
 * Serializable booking record whose final fields are set once by a protected constructor, reached
 * through the static instance factory or a subclass. Identity rests on bookingReference alone,
 * because equals and hashCode ignore every other field. Two bookings with the same reference but
 * different states, times or addresses therefore compare equal and hash alike.
 */
package net.calroza.metrobel.model;

import java.io.Serializable;
import java.util.Map;

public class TadBooking implements Serializable {

    private static final long serialVersionUID = 0x1L;

    private final TadBookingIdentifier tadBookingIdentifier;
    private final TadBookingStateLabel tadBookingStateLabel;
    private final String bookingReference;
    private final String bookingDate;
    /**
     * Stored as a primitive int while the constructor and factory take an Integer. Passing null
     * therefore throws NullPointerException during construction, when it is unboxed.
     */
    private final int numPassengers;
    private final String bookingTimeIn;
    private final String originAddress;
    private final String bookingTimeOut;
    private final String destinationAddress;
    private final boolean pendingRating;
    private final boolean rated;
    /**
     * The ratings map is stored and returned by reference. final only fixes which map is held; its
     * entries can still change through any holder.
     */
    private final Map<String, Integer> ratings;

    protected TadBooking(TadBookingIdentifier tadBookingIdentifier, TadBookingStateLabel tadBookingStateLabel, String bookingReference, String bookingDate, Integer numPassengers, String bookingTimeIn, String originAddress, String bookingTimeOut, String destinationAddress, boolean pendingRating, boolean rated, Map<String, Integer> ratings) {
        this.tadBookingIdentifier = tadBookingIdentifier;
        this.tadBookingStateLabel = tadBookingStateLabel;
        this.bookingReference = bookingReference;
        this.bookingDate = bookingDate;
        this.numPassengers = numPassengers;
        this.bookingTimeIn = bookingTimeIn;
        this.originAddress = originAddress;
        this.bookingTimeOut = bookingTimeOut;
        this.destinationAddress = destinationAddress;
        this.pendingRating = pendingRating;
        this.rated = rated;
        this.ratings = ratings;
    }

    public static TadBooking instance(TadBookingIdentifier tadBookingIdentifier, TadBookingStateLabel tadBookingStateLabel, String bookingReference, String bookingDate, Integer numPassengers, String bookingTimeIn, String originAddress, String bookingTimeOut, String destinationAddress, boolean pendingRating, boolean rated, Map<String, Integer> ratings) {
        return new TadBooking(tadBookingIdentifier, tadBookingStateLabel, bookingReference, bookingDate, numPassengers, bookingTimeIn, originAddress, bookingTimeOut, destinationAddress, pendingRating, rated, ratings);
    }

    public TadBookingIdentifier getTadBookingIdentifier() {
        return this.tadBookingIdentifier;
    }

    public TadBookingStateLabel getTadBookingStateLabel() {
        return this.tadBookingStateLabel;
    }

    public String getBookingReference() {
        return this.bookingReference;
    }

    public String getBookingDate() {
        return this.bookingDate;
    }

    public int getNumPassengers() {
        return this.numPassengers;
    }

    public String getBookingTimeIn() {
        return this.bookingTimeIn;
    }

    public String getOriginAddress() {
        return this.originAddress;
    }

    public String getBookingTimeOut() {
        return this.bookingTimeOut;
    }

    public String getDestinationAddress() {
        return this.destinationAddress;
    }

    public boolean isPendingRating() {
        return this.pendingRating;
    }

    public boolean isRated() {
        return this.rated;
    }

    public Map<String, Integer> getRatings() {
        return this.ratings;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain TadBooking, even with the same reference.
        if ((obj == null) || (this.getClass() != obj.getClass())) {
            return false;
        }

        TadBooking that = (TadBooking) obj;
        // A null bookingReference makes equals false against any other object, while the same
        // instance still equals itself through the check above. For example, two distinct bookings
        // both with a null reference are unequal, yet both hash to 0.
        return (this.bookingReference != null) && (this.bookingReference.equals(that.bookingReference));

    }

    @Override
    public int hashCode() {
        // Hashes only bookingReference, matching equals, with null mapping to 0.
        int result = (this.bookingReference != null) ? this.bookingReference.hashCode() : 0;
        return result;
    }
}
