// Stand-in for recyclerview-v7's android.support.v7.widget.RecyclerView (not served here): a
// plain vertical, scrolling list that makes and binds one item view for every item of its
// adapter (no recycling) and makes them again when the adapter reports a data change.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

    private final LinearLayout mItems;
    private LayoutManager mLayoutManager;
    private Adapter mAdapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        mLayoutManager = layout;
        populate();
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // A null adapter throws here, while RecyclerView accepts null to clear the list.
        adapter.mRecyclerView = this;
        populate();
    }

    /** Item views are laid out once both an adapter and a layout manager are set. */
    @SuppressWarnings("unchecked")
    void populate() {
        mItems.removeAllViews();
        if (mAdapter == null || mLayoutManager == null) {
            return;
        }
        int count = mAdapter.getItemCount();
        for (int position = 0; position < count; position++) {
            // The view type is always 0; this stub has no getItemViewType.
            ViewHolder holder = mAdapter.onCreateViewHolder(mItems, 0);
            mAdapter.onBindViewHolder(holder, position);
            mItems.addView(holder.itemView);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /** Makes the attached list show the adapter's current items. */
        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) {
                mRecyclerView.populate();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }
}
