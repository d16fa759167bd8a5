// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (not served here): a RecyclerView
// adapter over a list of items, one item layout each, filled by the subclass's convert; item
// clicks go to an OnItemClickListener; a scale-in animation when an item first appears; and
// load-more: when an item within the pre-load number of the end is bound, the load-more listener
// is asked (once until loadMoreComplete, never again after loadMoreEnd, until setNewData).
// The holder made for each item is a BaseViewHolder.
package com.chad.library.adapter.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int SCALEIN = 0x00000002;

    private final int mLayoutResId;
    private List<T> mData;
    private OnItemClickListener mOnItemClickListener;

    private int mAnimationType;
    private int mLastAnimatedPosition = -1;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private RecyclerView mRecyclerView;
    private int mPreLoadNumber = 1;
    private boolean mLoading;
    private boolean mLoadMoreEnd;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Fills the item's views from the item. */
    protected abstract void convert(K helper, T item);

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        // Always a plain BaseViewHolder, unlike the library, which makes an instance of the K
        // class.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, final int position) {
        convert(holder, mData.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        if (mAnimationType == SCALEIN && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            AnimatorSet scaleIn = new AnimatorSet();
            scaleIn.playTogether(ObjectAnimator.ofFloat(holder.itemView, "scaleX", 0.5f, 1f),
                    ObjectAnimator.ofFloat(holder.itemView, "scaleY", 0.5f, 1f));
            scaleIn.setDuration(300);
            scaleIn.start();
        }
        if (mRequestLoadMoreListener != null && !mLoading && !mLoadMoreEnd
                && position >= getItemCount() - mPreLoadNumber) {
            mLoading = true;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRequestLoadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Data items only; the library also counts its header, footer and load-more views.
        return mData.size();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void openLoadAnimation(int animationType) {
        mAnimationType = animationType;
    }

    public void setPreLoadNumber(int preLoadNumber) {
        mPreLoadNumber = preLoadNumber;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLastAnimatedPosition = -1;
        mLoading = false;
        mLoadMoreEnd = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        mData.addAll(newData);
        // Redraws every row, unlike the library, which notifies only the inserted range.
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener, RecyclerView recyclerView) {
        mRequestLoadMoreListener = requestLoadMoreListener;
        mRecyclerView = recyclerView;
    }

    /** The requested page has arrived; the end of the list may ask for more again. */
    public void loadMoreComplete() {
        mLoading = false;
    }

    /** There is nothing more to load. */
    public void loadMoreEnd() {
        mLoading = false;
        mLoadMoreEnd = true;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
