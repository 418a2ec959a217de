/*
 * Feeds a RecyclerView with post rows and loading rows, and asks for more data as the user nears
 * the end. A scroll listener registered in the constructor compares the layout manager's item
 * count with the last visible position. It fires OnLoadMoreListener once and then stays quiet
 * until setLoaded clears the loading flag. Binding fills a post row from its FeedPost and hides
 * the like, comment and view counters according to boolean resources. Row taps go to a
 * ClickListener held in a static field.
 */
package ru.talvirix.angela;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import ru.talvirix.angela.model.FeedPost;

/**
 * Adapter for a feed of FeedPost items plus loading rows; a null entry in items marks a loading
 * row rather than a post.
 */
public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference rather than copied, so changes the caller makes to this list are what the
     * adapter reads on the next bind or count.
     */
    private ArrayList<FeedPost> items;

    /**
     * Static, so calling setOnItemClickListener on any Adapter replaces the listener used by every
     * ItemHolder of every Adapter.
     */
    private static ClickListener clickListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private int totalItemCount, lastVisibleItem;
    /**
     * Number of rows still left after the last visible one when more data is requested.
     */
    private int visibleThreshold = 5;

    /**
     * Blocks repeated load requests between a trigger and the next setLoaded call.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    private Activity activity;

    public Adapter(RecyclerView recyclerView, ArrayList<FeedPost> items, Activity activity) {
        this.items = items;
        this.activity = activity;

        // The RecyclerView must already have a LinearLayoutManager, or a subclass such as
        // GridLayoutManager, or this cast fails.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: 20 items with the last visible row at position 15 gives 20 <= 15 + 5,
                // so loading starts; at position 14 it does not.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set after onLoadMore returns, and even when no listener is set, so a
                    // setLoaded call made inside onLoadMore is overwritten; call it once the new
                    // rows have arrived.
                    isLoading = true;
                }
            }
        });
    }

    public FeedPost getItem(int position) {
        return this.items.get(position);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Decided per position, so inserting or removing a null entry switches that row between
        // the loading layout and the post layout.
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false);
            holder = new ItemHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_loading, parent, false);
            holder = new LoadingViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemHolder) {
            FeedPost item = items.get(position);
            ItemHolder holder = (ItemHolder) viewHolder;
            holder.title.setText(item.getTitle());
            holder.des.setText(item.getDes());

            if (item.getImage() != null) {
                holder.img.setVisibility(View.VISIBLE);
                Glide.with(activity).load(item.getImage()).into(holder.img);
            }

            // Grid layouts use the device's small text style for the counters; API 23 added the
            // single-argument setTextAppearance, and older releases need the Context overload.
            if (activity.getResources().getBoolean(R.bool.grid_view)) {
                if (Build.VERSION.SDK_INT >= 23) {
                    holder.likes.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Small);
                    holder.comments.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Small);
                    holder.views.setTextAppearance(android.R.style.TextAppearance_DeviceDefault_Small);
                } else {
                    holder.likes.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Small);
                    holder.comments.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Small);
                    holder.views.setTextAppearance(activity, android.R.style.TextAppearance_DeviceDefault_Small);
                }
            }

            // Counts how many of the three counters (likes, comments, views) end up hidden.
            int hiddenCounters = 0;
            if (activity.getResources().getBoolean(R.bool.post_likes)) {
                holder.likes.setText(Constructor.intDefine(item.getLikes()));
            } else {
                holder.likesImg.setVisibility(View.GONE);
                holder.likes.setVisibility(View.GONE);
                hiddenCounters++;
            }

            if (activity.getResources().getBoolean(R.bool.post_comments)) {
                holder.comments.setText(Constructor.intDefine(item.getComments()));
            } else {
                holder.commentsImg.setVisibility(View.GONE);
                holder.comments.setVisibility(View.GONE);
                hiddenCounters++;
            }

            // Views are also hidden when the post's view count is 0, which Constructor.define
            // stores when an item has no views object.
            if (activity.getResources().getBoolean(R.bool.post_views) && item.getViews() != 0) {
                holder.layoutViews.setVisibility(View.VISIBLE);
                holder.views.setText(Constructor.intDefine(item.getViews()));
            } else {
                holder.layoutViews.setVisibility(View.GONE);
                hiddenCounters++;
            }

            // Only when all three are hidden are the divider and counter row removed; for example,
            // likes and comments switched off plus 0 views gives 3.
            if (hiddenCounters > 2) {
                holder.line.setVisibility(View.GONE);
                holder.buttons.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
                holder.buttons.setVisibility(View.VISIBLE);
            }
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.item_title)
        TextView title;
        @BindView(R.id.item_des)
        TextView des;
        @BindView(R.id.item_img)
        ImageView img;

        @BindView(R.id.item_likes_img)
        ImageView likesImg;
        @BindView(R.id.item_comments_img)
        ImageView commentsImg;
        @BindView(R.id.item_views_img)
        ImageView viewsImg;
        @BindView(R.id.item_likes)
        TextView likes;
        @BindView(R.id.item_comments)
        TextView comments;
        @BindView(R.id.item_views)
        TextView views;

        @BindView(R.id.layout_views)
        LinearLayout layoutViews;
        @BindView(R.id.line)
        View line;
        @BindView(R.id.buttons)
        LinearLayout buttons;

        public ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row was removed but
            // not yet laid out again, so the listener may receive -1.
            clickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    /**
     * Row shown for null entries; its progress bar is set indeterminate on every bind.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        Adapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Called by the owner once a requested page has been added, which re-arms the scroll trigger.
     */
    public void setLoaded() {
        isLoading = false;
    }
}
