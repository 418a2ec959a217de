/*
 * Shows a paged list of wall posts, loaded from a remote API and converted into FeedPost items for
 * the shared Adapter. onCreate picks a grid or list layout from a resource flag, binds the adapter
 * to the wall list and starts the first load with getWall. offset is the shared paging cursor:
 * getWall requests from it, a successful response advances it by the number of items received, and
 * a refresh or any error resets it to 0. Load-more appends a null placeholder that the next
 * successful response removes, and tapping a row opens PostActivity with that post.
 */
package ru.talvirix.angela.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.talvirix.angela.Adapter;
import ru.talvirix.angela.Api;
import ru.talvirix.angela.Constructor;
import ru.talvirix.angela.OnLoadMoreListener;
import ru.talvirix.angela.R;
import ru.talvirix.angela.Showman;
import ru.talvirix.angela.model.FeedPost;
import ru.talvirix.angela.model.Post;

public class FeedActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, Adapter.ClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.layout_error)
    LinearLayout layoutError;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.text_error)
    TextView textError;

    /**
     * List handed to the Adapter; this activity changes it and then notifies the adapter.
     */
    ArrayList<FeedPost> wall;
    Adapter adapter;
    Retrofit retrofit;
    Api api;
    /**
     * Number of posts already loaded. 0 means the next response replaces the list instead of
     * appending to it.
     */
    int offset;
    private final String vkToken = "YOUR_VK_ACCESS_TOKEN";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed);

        ButterKnife.bind(this);

        offset = 0;
        wall = new ArrayList<>();

        // The grid_view flag picks a two-column grid; otherwise a single-column list is used.
        if(getResources().getBoolean(R.bool.grid_view)) recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        else recyclerView.setLayoutManager(new LinearLayoutManager(this));


        adapter = new Adapter(recyclerView, wall, this);

        adapter.setOnItemClickListener(this);

        recyclerView.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        swipeRefresh.setOnRefreshListener(this);
        // Shows the refresh spinner for the first load. Every response and failure path turns it
        // off.
        swipeRefresh.setRefreshing(true);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is appended and announced before the request, and onResponse strips
                // a trailing null before adding the new page.
                wall.add(null);
                adapter.notifyItemInserted(wall.size()-1);
                getWall();

            }
        });
        getWall();
    }

    private void getWall() {

        // A new Retrofit client and Api are built on every call, for the first page, load-more and
        // refresh alike.
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.vk_api_url))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(Api.class);


        // The current offset is sent, so each request continues after the posts already shown.
        Call<Post> call = api.wallGet(getResources().getInteger(R.integer.group_id),
                offset,
                10,
                "owner",
                vkToken,
                5.69);
        call.enqueue(new Callback<Post>() {
            @Override
            public void onResponse(Call<Post> call, Response<Post> response) {
                Post post = response.body();
                if(response.isSuccessful() && post != null) {
                    Showman.log("DEV", "url: "+response.raw().request().url());

                    // The load-more placeholder is removed first so it does not stay among the new
                    // items. notifyItemRemoved gets the new size, which equals the old last index.
                    if (wall.size() > 0 && wall.get(wall.size() - 1) == null) {
                        wall.remove(wall.size() - 1);
                        adapter.notifyItemRemoved(wall.size());
                    }

                    // On a first load or a refresh the old posts are dropped, so the new page
                    // replaces them.
                    if (offset == 0)
                        wall.clear();

                    wall.addAll(Constructor.define(FeedActivity.this, post.response.items));

                    // A full change notice is used because the list may have been cleared and
                    // refilled in one step.
                    adapter.notifyDataSetChanged();
                    adapter.setLoaded();

                    swipeRefresh.setRefreshing(false);

                    if (recyclerView.getVisibility() == View.GONE)
                        recyclerView.setVisibility(View.VISIBLE);
                    if (recyclerView.getVisibility() == View.VISIBLE)
                        layoutError.setVisibility(View.GONE);

                    // Example: a first page of 10 sets offset to 10, and the next load-more asks
                    // from 10 and moves it to 20. An empty page leaves it unchanged.
                    offset += post.response.items.size();

                }
                else {
                    // An unsuccessful response or a null body resets paging and swaps the list for
                    // the error layout.
                    offset = 0;
                    swipeRefresh.setRefreshing(false);
                    recyclerView.setVisibility(View.GONE);
                    layoutError.setVisibility(View.VISIBLE);

                        try {
                            // The error body is read as text for reporting. Reading it can throw
                            // IOException, which is only printed.
                            Showman.error(response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }

            @Override
            public void onFailure(Call<Post> call, Throwable t) {
                // A network or parsing failure is handled like an error response: paging resets
                // and the error layout shows.
                offset = 0;
                swipeRefresh.setRefreshing(false);
                Showman.error(t.getMessage());
                recyclerView.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from the first page, and the response clears the list because
        // offset is 0.
        offset = 0;
        getWall();
    }

    @Override
    public void onItemClick(int position, View v) {
        Intent intent = new Intent(this, PostActivity.class);
        // The selected FeedPost goes under the post key, which PostActivity reads back as a
        // Parcelable.
        intent.putExtra("post", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation. The dialog is not cancelable, so only its buttons close
        // it, and the negative button just dismisses it.
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_exit_answer)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_exit_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_exit_no, null)
                .show();
    }
}
