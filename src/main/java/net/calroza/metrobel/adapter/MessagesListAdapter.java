/*
 * Keeps one process-wide adapter whose static notification list feeds a list of user messages.
 * Callers get it through instance(context), which creates the adapter and an empty list on the
 * first call and replaces the stored context on every call. The list is filled with addAll and
 * emptied with clear. getView reuses rows through a ViewHolder kept in each view's tag, renders
 * the body as HTML with clickable links when an HTML body exists, and shows either the information
 * layout or the message layout for each notification.
 */
package net.calroza.metrobel.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.calroza.metrobel.R;
import net.calroza.metrobel.model.Notification;

/**
 * This adapter handles (pool) in mem ({@link #notifications}) user messages/notifications
 * 
 */
public class MessagesListAdapter extends BaseAdapter {

	/**
	 * Static, so every caller of instance() shares the same adapter and the same notification list
	 * for the life of the process.
	 */
	private static MessagesListAdapter messagesListAdapter;
	private static List<Notification> notifications;

	/**
	 * Used by getView to get the inflater, so instance(context) must have been called before the
	 * list draws rows.
	 */
	private static Context infoActivityContext;

    private MessagesListAdapter() {
	}

	public static MessagesListAdapter instance(Context context) {
		// Only the first call builds the adapter and list; later calls keep the existing items and
		// only swap the context.
		if (messagesListAdapter == null) {
			messagesListAdapter = new MessagesListAdapter();
			notifications = new ArrayList<>();
		}
		infoActivityContext = context;
		return messagesListAdapter;
	}

	@Override
	public int getCount() {
		return notifications.size();
	}

	/**
	 * Appends without removing anything, so callers replacing the content must call clear first or
	 * rows will repeat.
	 */
	public void addAll(List<Notification> createNotificationsListFromResponse) {

		notifications.addAll(createNotificationsListFromResponse);

	}

	@Override
	public Notification getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View vi = convertView;

		// Only a brand new row is inflated and given a ViewHolder; a recycled row already carries
		// its holder in the tag read below.
		if (convertView == null) {
			LayoutInflater vi2 = (LayoutInflater) infoActivityContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = vi2.inflate(R.layout.item_messages_list, null);

			viewHolder = new ViewHolder();
			viewHolder.subject = (TextView) vi.findViewById(R.id.subject);
			viewHolder.body = (TextView) vi.findViewById(R.id.body);
			viewHolder.infoLayout = (LinearLayout) vi.findViewById(R.id.infoOption);
			viewHolder.messageLayout = (RelativeLayout) vi.findViewById(R.id.userMessage);
			vi.setTag(viewHolder);
		}

		Notification notification = getItem(position);

		if (notification == null)
			return vi;

		viewHolder = (ViewHolder) vi.getTag();
		viewHolder.subject.setText(notification.getSubject());
		// Accessibility text always comes from the plain body, even when the HTML body is what is
		// shown.
		viewHolder.body.setContentDescription(notification.getBody());

        if(notification.getHtmlBody()!=null) {
            viewHolder.body.setText(Html.fromHtml(notification.getHtmlBody()));
            viewHolder.body.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            viewHolder.body.setText(notification.getBody());
            // A recycled row may still hold link handling from an earlier HTML message, so it is
            // reset for plain text.
            viewHolder.body.setMovementMethod(null);
        }

		// Both layouts are set on every call because a recycled row may have been showing the
		// other kind.
		if (notification.isInformation()) {

			viewHolder.infoLayout.setVisibility(View.VISIBLE);
			viewHolder.messageLayout.setVisibility(View.GONE);

		} else {

			viewHolder.infoLayout.setVisibility(View.GONE);
			viewHolder.messageLayout.setVisibility(View.VISIBLE);

		}

		return vi;
	}

	/**
	 * Remove the current items in the adapter/pool to favor the new ones
	 */
	public void clear() {
		notifications.clear();
	}

	/**
	 * Holds all the ui elements to be recycled constantly
	 *
	 */
	private static class ViewHolder {
		public TextView subject;
		public TextView body;
		public LinearLayout infoLayout;
		public RelativeLayout messageLayout;
	}

}
