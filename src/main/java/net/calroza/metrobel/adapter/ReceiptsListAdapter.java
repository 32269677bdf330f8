/*
 * Shows a shared list of receipts in an Android list view and, while drawing a row, saves the stop
 * code of a successful cancellation to shared preferences. One adapter and one receipt list sit in
 * static fields, so every caller of instance() reads and changes the same data. Callers fill or
 * empty the list with add, addAll, deleteItem and clear, and getView maps each receipt to a
 * recycled row through a ViewHolder kept in the view's tag.
 */
package net.calroza.metrobel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calroza.metrobel.AppContext;
import net.calroza.metrobel.R;
import net.calroza.metrobel.model.Receipt;
import net.calroza.metrobel.model.Trip;
import net.calroza.metrobel.utils.StringUtils;

public class ReceiptsListAdapter extends BaseAdapter {

    private static final String LAST_STOP_KEY = "LastStopSaved";
    private static final String LAST_STOP_PREFERENCES = "LastStopPreferences";

    private static ReceiptsListAdapter receiptsAdapter;
    private static List<Receipt> receipts;

    private ReceiptsListAdapter(){}

    /**
     * The list is created together with the adapter on the first call only; later calls return the
     * same adapter with the receipts it already holds.
     */
    public static ReceiptsListAdapter instance(){
        if (receiptsAdapter == null) {
            receiptsAdapter = new ReceiptsListAdapter();
            receipts = new ArrayList<>();
        }
        return receiptsAdapter;
    }

    @Override
    public int getCount() {
        return receipts.size();
    }

    @Override
    public Receipt getItem(int position) {
        return receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Context context = AppContext.getContext();

        // Child views are looked up only when a row is inflated and are then kept in the tag, so a
        // recycled row reuses that holder without searching again.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_receipts_list, null);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.passName = (TextView) view.findViewById(R.id.passName);
            viewHolder.vehicle = (TextView) view.findViewById(R.id.vehicle);
            viewHolder.code = (TextView) view.findViewById(R.id.code);
            viewHolder.cancellationTime = (TextView) view.findViewById(R.id.cancellationTime);
            viewHolder.trip = (TextView) view.findViewById(R.id.trip);
            viewHolder.receiptBackgroundLayout = (RelativeLayout) view.findViewById(R.id.receiptBackgroundLayout);
            viewHolder.validateIcon = (ImageView) view.findViewById(R.id.validateIcon);
            view.setTag(viewHolder);
        }

        final Receipt item = getItem(position);
        if (item != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.passName.setText(item.getPassName());
            holder.vehicle.setText(item.getVehicleDescription());
            holder.code.setText(item.getCode());
            Date cancellationTime = item.getCancellationTime();
            holder.cancellationTime.setText(StringUtils.formatDateTime(cancellationTime));
            holder.trip.setText(formatTrip(item.getTrip(), item.isTadOperator()));

            // This runs on every bind, so the saved stop comes from the successful cancellation
            // drawn most recently, and scrolling back to an older row overwrites a newer value.
            if (item.isSuccessCancellation()) {
                setLastStop(item.getStopCode());
            }

            // The checks run in order, so a receipt flagged for both operators gets the Titsa
            // background.
            if (item.isTitsaOperator()) {
                holder.receiptBackgroundLayout.setBackgroundResource(R.drawable.receipt_validated_background_titsa);
            } else if (item.isTadOperator()) {
                holder.receiptBackgroundLayout.setBackgroundResource(R.drawable.receipt_validated_background_tad);
            } else {
                holder.receiptBackgroundLayout.setBackgroundResource(R.drawable.receipt_validated_background);
            }

            // The && chain stops early, so getReceiptTitsa() is read only for temporary Titsa
            // receipts; every other receipt gets the validated icon.
            if (item.isTitsaOperator() && item.isTempReceipt() && item.getReceiptTitsa().isOriginDestination()) {
                holder.validateIcon.setImageResource(R.drawable.receipt_pending_od_icon);
            } else {
                holder.validateIcon.setImageResource(R.drawable.receipt_validated_icon);
            }
        }

        return view;
    }

    private String formatTrip(Trip trip, boolean isTadAta) {
        Context context = AppContext.getContext();

        String tripFormated = isTadAta ? context.getString(R.string.label_receipt_detail_zone)
                : context.getString(R.string.label_receipt_detail_line);
        tripFormated = tripFormated + " ";
        tripFormated = tripFormated + trip.getLine();
        tripFormated = tripFormated + ", ";

        tripFormated = tripFormated + context.getString(R.string.label_receipt_detail_direction);
        tripFormated = tripFormated + " ";
        tripFormated = tripFormated + trip.getDirection();

        return tripFormated;
    }

    /**
     * None of the list changes notify observers; the caller must call notifyDataSetChanged
     * afterwards so the list view redraws.
     */
    public void add(Receipt receipt) {
        receipts.add(receipt);
    }

    public void addAll(List<Receipt> receiptsCollection) {
        receipts.addAll(receiptsCollection);
    }

    public void deleteItem(int position) {
        receipts.remove(position);
    }

    public void clear() {
        receipts.clear();
    }

    private static class ViewHolder {
        public TextView passName;
        public TextView vehicle;
        public TextView code;
        public TextView cancellationTime;
        public TextView trip;
        public RelativeLayout receiptBackgroundLayout;
        public ImageView validateIcon;
    }

    /**
     * commit writes synchronously, here on the UI thread during getView, under LAST_STOP_KEY in
     * the LAST_STOP_PREFERENCES file. Any exception is swallowed, so a failed save never stops the
     * row from drawing.
     */
    private void setLastStop(String lastStop) {
        try {
            Context context = AppContext.getContext();
            SharedPreferences clientPreferences = context.getSharedPreferences(LAST_STOP_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = clientPreferences.edit();
            editor.putString(LAST_STOP_KEY, lastStop).commit();
        } catch (Exception ignore) {
        }
    }

}
