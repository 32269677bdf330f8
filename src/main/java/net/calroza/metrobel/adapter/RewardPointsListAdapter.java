/*
 * Shows a shared list of reward point entries, each as a description, a medium-style date and a
 * signed amount. The adapter and its list are static and created once, while the context used to
 * inflate rows is replaced on every instance() call, so the latest caller's context inflates new
 * rows.
 */
package net.calroza.metrobel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.R;
import net.calroza.metrobel.model.RewardPointsEntrie;
import net.calroza.metrobel.utils.StringUtils;

public class RewardPointsListAdapter extends BaseAdapter {

    @SuppressLint("StaticFieldLeak")
    private static Context passbookActivity;

    private static RewardPointsListAdapter rewardPointsListAdapter;
    private static List<RewardPointsEntrie> rewardPointsEntrie;

    private RewardPointsListAdapter(){}

    /**
     * The list survives across calls, but the stored context is overwritten each time, even when
     * the adapter already exists.
     */
    public static RewardPointsListAdapter instance(Context passbookActivity){
        if (rewardPointsListAdapter == null){
            rewardPointsListAdapter = new RewardPointsListAdapter();
            rewardPointsEntrie = new ArrayList<>();
        }
        RewardPointsListAdapter.passbookActivity = passbookActivity;
        return rewardPointsListAdapter;
    }

    @Override
    public int getCount() {
        return rewardPointsEntrie.size();
    }

    @Override
    public RewardPointsEntrie getItem(int position) {
        return rewardPointsEntrie.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Rows are inflated with the stored context, so instance() must have been given a live
        // context before the list view asks for a new row.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) passbookActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.item_reward_points_entries_list, null);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.description = (TextView) view.findViewById(R.id.description);
            viewHolder.date = (TextView) view.findViewById(R.id.creationDate);
            viewHolder.points = (TextView) view.findViewById(R.id.amount);

            view.setTag(viewHolder);
        }

        final RewardPointsEntrie item = getItem(position);
        if (item != null) {
            ViewHolder holder = (ViewHolder) view.getTag();

            holder.description.setText(item.getDescription());
            holder.date.setText(StringUtils.formatDateMedium(item.getCreationDate()));
            // Credit is checked first, so an entry flagged both ways shows "+", and an entry that
            // is neither gets no sign. For example, a credit of 20 shows "+" followed by
            // formatLong(20).
            String signum = item.isCredit() ? "+" : (item.isDebit() ? "-" : "");
            holder.points.setText(signum + StringUtils.formatLong(item.getAmount()));
        }

        return view;
    }

    /**
     * Neither addAll nor clear notifies observers; the caller must call notifyDataSetChanged.
     */
    public void addAll(List<RewardPointsEntrie> bookingList) {
        rewardPointsEntrie.addAll(bookingList);
    }

    public void clear() {
        rewardPointsEntrie.clear();
    }

    private static class ViewHolder {
        public TextView description;
        public TextView date;
        public TextView points;
    }

}
