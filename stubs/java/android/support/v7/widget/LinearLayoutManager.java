// Stand-in for recyclerview-v7's android.support.v7.widget.LinearLayoutManager (not served here):
// the stand-in RecyclerView always lays its items out in one vertical column in adapter order,
// which is the VERTICAL, not reversed layout the app asks for.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    }
}
