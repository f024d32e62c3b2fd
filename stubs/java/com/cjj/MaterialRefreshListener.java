/*
 * Stand-in for com.cjj:materialrefeshlayout (not served by any registry): MaterialRefreshListener,
 * told when the user pulls the list down to refresh it and, when load-more is on, when the list
 * reaches its end.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
