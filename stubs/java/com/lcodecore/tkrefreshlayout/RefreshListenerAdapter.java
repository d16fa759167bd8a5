// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (not served here): the refresh
// callback, with an empty default for the app to override.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** The user pulled the list down far enough; call finishRefreshing when the data is in. */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
