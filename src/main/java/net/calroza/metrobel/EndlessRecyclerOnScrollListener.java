package net.calroza.metrobel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that asks for the next page once the list end comes within visibleThreshold
 * items of the visible window. Subclasses do the fetch in onLoadMore.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private LinearLayoutManager mLinearLayoutManager;
    private int current_page = 1;
    private Long idSubscription;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager, Long idSubscription) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.idSubscription = idSubscription;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // loading starts true, so nothing is requested until the item count first grows past
        // previousTotal. If a load adds no items, loading stays true and no further page is ever
        // requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: 20 items, 5 on screen, first visible 14: 20 - 5 = 15 <= 14 + 1, so page 2 is
        // requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;
            onLoadMore(current_page, idSubscription);
            // Set after the request so that further scroll events do not trigger again until the
            // item count grows.
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page, Long idSubscription);
}
