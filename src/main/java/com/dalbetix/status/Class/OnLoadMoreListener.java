/*
 * A single callback, onLoadMore, with no arguments and no result.
 */
package com.dalbetix.status.Class;

public interface OnLoadMoreListener {
    void onLoadMore();
}
