/*
 * Binds TAD bookings to RecyclerView rows showing date, passenger count, in and out times, origin
 * and destination addresses, and either a state label or a rating button. Unlike the list adapters
 * above, instance() builds a new adapter with its own list each time. A row click goes through an
 * AdapterView.OnItemClickListener that each ViewHolder captures, while a rating button click posts
 * the booking identifier to NotificationCenter. The state label's text color and border are
 * resources looked up by the name that the label's style gives.
 */
package net.calroza.metrobel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.events.NotificationCenter;
import net.calroza.metrobel.model.TadBooking;
import net.calroza.metrobel.model.TadBookingStateLabel;
import net.calroza.metrobel.utils.ObjectUtils;

public class TadBookingListAdapter extends RecyclerView.Adapter<TadBookingListAdapter.ViewHolder> {

    private final Context context;

    /**
     * setTadBookings stores the caller's list itself, so clear and any later edits by either side
     * act on that same list object.
     */
    private List<TadBooking> tadBookings;

    private AdapterView.OnItemClickListener onItemClickListener;


    private TadBookingListAdapter(Context context) {
        this.context = context;
        tadBookings = new ArrayList<>();
    }

    public static TadBookingListAdapter instance(Context context){
        return new TadBookingListAdapter(context);
    }

    public List<TadBooking> getTadBookings() {
        return tadBookings;
    }

    public void setTadBookings(List<TadBooking> tadBookings) {
        this.tadBookings = tadBookings;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Each ViewHolder copies the listener when it is created, so set it before the RecyclerView
     * creates rows; holders made earlier keep the old listener, or none.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) AppContext.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with false gives the row the parent's layout params without attaching
        // it; RecyclerView attaches the row itself.
        View view = vi.inflate(R.layout.item_tad_booking_list, parent, false);
        return new ViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TadBooking item = tadBookings.get(position);

        if (ObjectUtils.notNullOrEmpty(item)) {
            holder.bookingDate.setText(item.getBookingDate());
            holder.bookingNumPassengers.setText(String.valueOf(item.getNumPassengers()));

            holder.bookingTimeIn.setText(item.getBookingTimeIn());
            holder.bookingOriginAddress.setText(item.getOriginAddress());

            holder.bookingTimeOut.setText(item.getBookingTimeOut());
            holder.bookingDestinationAddress.setText(item.getDestinationAddress());

            //State of the booking
            final TadBookingStateLabel bookingStateLabel = item.getTadBookingStateLabel();
            // A pending rating takes priority over the state label: the label is hidden and the
            // button is shown with a half-star at its end. setCompoundDrawables needs explicit
            // bounds, so the star is sized to 65 by 65 pixels, with 10 pixels of padding from the
            // text.
            if (item.isPendingRating()){
                Drawable dRating = context.getResources().getDrawable(R.drawable.star_half_icon);
                dRating.setBounds(0, 0, 65, 65);
                holder.ratingBookingButton.setCompoundDrawables(null, null, dRating, null);
                holder.ratingBookingButton.setCompoundDrawablePadding(10);

                holder.bookingState.setVisibility(TextView.GONE);
                holder.ratingBookingButton.setVisibility(TextView.VISIBLE);

            }else {
                if (bookingStateLabel.isShow()) {
                    holder.bookingState.setText(bookingStateLabel.getLabel());
                    // getIdentifier returns 0 when the style names no resource, and then the color
                    // or background is left unchanged. For a style "x", the color is R.color.x and
                    // the border is R.drawable.label_border_x.
                    int textColor = context.getResources().getIdentifier(bookingStateLabel.getStyle(), "color", context.getPackageName());
                    if (textColor != 0) {
                        holder.bookingState.setTextColor(ContextCompat.getColor(context, textColor));
                    }
                    int resource = context.getResources().getIdentifier("label_border_" + bookingStateLabel.getStyle(), "drawable", context.getPackageName());
                    if (resource != 0) {
                        holder.bookingState.setBackground(ContextCompat.getDrawable(context, resource));
                    }
                    holder.bookingState.setVisibility(TextView.VISIBLE);
                    holder.ratingBookingButton.setVisibility(TextView.GONE);
                } else {
                    // A label marked not to show hides both the label and the rating button.
                    holder.bookingState.setVisibility(TextView.GONE);
                    holder.ratingBookingButton.setVisibility(TextView.GONE);
                }
            }

            // This is set on every bind, even while the button is hidden, so a reused holder
            // always posts the identifier of the booking it shows now.
            holder.ratingBookingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NotificationCenter.notify("OnRatingBookingsClickEventListener", item.getTadBookingIdentifier());

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return tadBookings.size();
    }

    public TadBooking getItem(int position) {
        return tadBookings.get(position);
    }

    public void clear() {
        tadBookings.clear();
    }

    public boolean isEmpty() {
        return this.getItemCount() == 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item;
        TextView bookingDate;
        TextView bookingNumPassengers;
        TextView bookingState;
        TextView bookingTimeIn;
        TextView bookingOriginAddress;
        TextView bookingTimeOut;
        TextView bookingDestinationAddress;
        TextView ratingBookingButton;


        public ViewHolder(View itemView, final AdapterView.OnItemClickListener onItemClickListener) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.tadBookingItem);
            bookingDate = (TextView) itemView.findViewById(R.id.bookingDate);
            bookingNumPassengers = (TextView) itemView.findViewById(R.id.bookingNumPassengers);
            bookingState = (TextView) itemView.findViewById(R.id.bookingState);
            bookingTimeIn = (TextView) itemView.findViewById(R.id.bookingTimeIn);
            bookingOriginAddress = (TextView) itemView.findViewById(R.id.bookingOriginAddress);
            bookingTimeOut = (TextView) itemView.findViewById(R.id.bookingTimeOut);
            bookingDestinationAddress = (TextView) itemView.findViewById(R.id.bookingDestinationAddress);
            ratingBookingButton = (TextView) itemView.findViewById(R.id.ratingBookingButton);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        // The position is read at click time rather than bind time, so it stays
                        // right after items move. NO_POSITION means the row is being removed or is
                        // not laid out yet, and the click is dropped.
                        final int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            // There is no AdapterView, so null is passed as the parent. This
                            // adapter has no stable ids, so getItemId() gives RecyclerView.NO_ID
                            // and a listener should rely on pos.
                            onItemClickListener.onItemClick(null, view, pos, getItemId());
                        }
                    }
                }
            });
        }
    }
}
