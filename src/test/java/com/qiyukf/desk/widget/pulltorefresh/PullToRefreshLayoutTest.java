package com.qiyukf.desk.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.binding.RefreshListBinding;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private RefreshListBinding binding;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        binding = RefreshListBinding.inflate(activity.getLayoutInflater());
        activity.setContentView(binding.getRoot());
        View root = binding.getRoot();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        binding.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                calls.add("loadMore");
            }
        });
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        PullToRefreshLayout layout = binding.refreshLayout;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        int steps = 10;
        for (int i = 1; i <= steps; i++) {
            float y = fromY + (toY - fromY) * i / steps;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullingDownFarEnoughCallsOnRefreshUntilFinished() {
        drag(100, 700);

        assertEquals(1, calls.size());
        assertEquals("refresh", calls.get(0));
        assertTrue(binding.refreshLayout.isRefreshing());

        binding.refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(binding.refreshLayout.isRefreshing());
        assertEquals(0f, binding.listView.getTranslationY(), 0f);
    }

    @Test
    public void aShortPullOrAPullWithRefreshSwitchedOffCallsNothing() {
        drag(100, 130);
        assertTrue(calls.isEmpty());

        binding.listView.setPullEnabled(false, true);
        drag(100, 700);
        assertTrue(calls.isEmpty());
        assertFalse(binding.refreshLayout.isRefreshing());
    }

    @Test
    public void anEmptyListCannotLoadMore() {
        drag(700, 100);
        assertTrue(calls.isEmpty());
    }
}
