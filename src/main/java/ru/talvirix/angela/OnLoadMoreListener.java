/*
 * Callback the adapter fires when scrolling nears the end of its rows.
 */
package ru.talvirix.angela;

public interface OnLoadMoreListener {
    void onLoadMore();
}
