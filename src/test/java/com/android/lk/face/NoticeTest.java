/*
 * Follows the notices from the home screen: the list fills from the backend, a pull-down gesture
 * loads it again, and the second item opens its details, where the back buttons close each screen
 * in turn.
 */
package com.android.lk.face;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.lk.face.activity.IndexActivity;
import com.android.lk.face.activity.NoticeActivity;
import com.android.lk.face.activity.NoticeDetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NoticeTest extends ScreenCase {

    @Test
    public void noticesListRefreshesAndOpenDetails() {
        IndexActivity home = home(ZHANG, ZHANG_ID);
        click(home.findViewById(R.id.rr_notice));
        NoticeActivity notices = start(NoticeActivity.class, next(home, NoticeActivity.class));
        assertEquals("通知列表", ((TextView) notices.findViewById(R.id.title)).getText().toString());
        // The rows sit under the first child of the recyclerview view; two are awaited because the
        // backend answers asynchronously.
        ViewGroup items = (ViewGroup) ((ViewGroup) notices.findViewById(R.id.recyclerview)).getChildAt(0);
        await("the list", () -> items.getChildCount() == 2);
        // texts() gives each visible text view its own line: the title, then the time.
        assertEquals("关于开展本年度养老保险待遇资格认证的通知\n2025-01-02 09:00:00\n", texts(items.getChildAt(0)));
        assertEquals("人脸认证操作指南\n2024-12-20 10:00:00\n", texts(items.getChildAt(1)));

        // pull down from the top and let go: the list is loaded again
        View first = items.getChildAt(0);
        View refresh = notices.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // Down at y 50, moves through 150 to 450, then up: a 400-pixel pull over 300 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 150, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 450, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 450, 0));
        // A new view in the first row shows that the rows were rebuilt from a second load.
        await("the list loaded again", () -> items.getChildCount() == 2 && items.getChildAt(0) != first);

        // Tapping the second row opens its details, and each back button then closes its own
        // screen.
        click(items.getChildAt(1));
        NoticeDetailsActivity details = start(NoticeDetailsActivity.class, next(notices, NoticeDetailsActivity.class));
        assertEquals("通知详情", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("1、请在光线良好的地方认证；\n2、按提示完成眨眼、张嘴、摇头等动作。",
                ((TextView) details.findViewById(R.id.tv_content)).getText().toString().trim());
        click(details.findViewById(R.id.back));
        assertTrue(details.isFinishing());
        click(notices.findViewById(R.id.back));
        assertTrue(notices.isFinishing());
    }
}
