package talberio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import activity.MissedCallDetailActivity;
import activity.MyAssistActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import standin.ContactsStandIn;
import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.R;

public class MissedCallsTest extends AppTestBase {

    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));

    private static View row(MyAssistActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(MyAssistActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void missedCallsListedPageByPageWithNamesAndTimesThenRefreshed() throws Exception {
        startServer(dataWithCalls("9212001001 | 9876543210 | " + TODAY + " 14:07:00",
                "9212001001 | 9811122233 | " + YESTERDAY + " 09:15:00",
                "9212001001 | 9900011122 | 2020-03-05 18:40:00"));
        registered("9876543210");
        sp.edit().putInt("KeyRowCount", 2).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactsStandIn.install().add("Asha", "+91 98765 43210");

        MyAssistActivity main = Robolectric.buildActivity(MyAssistActivity.class).setup().get();
        main.findViewById(R.id.linearLayoutMissed).performClick();
        // two calls a page: the second page loads once the first is seen to its end
        until(() -> rows(main) == 3 && "No more calls available".equals(lastToast()));
        assertEquals("Asha", text(row(main, 0), R.id.tvPersonName));
        assertEquals("Today 02:07 PM", text(row(main, 0), R.id.tvOP));
        assertEquals("Unknown", text(row(main, 1), R.id.tvPersonName));
        assertEquals("Yesterday 09:15 AM", text(row(main, 1), R.id.tvOP));
        assertEquals("9900011122", text(row(main, 2), R.id.tvPersonMno));

        startServer(dataWithCalls("9212001001 | 7012345678 | " + TODAY + " 15:30:00"));
        refresh(main.findViewById(R.id.swipRefresh));
        until(() -> rows(main) == 1 && !((SwipeRefreshLayout) main.findViewById(R.id.swipRefresh)).isRefreshing());
        assertEquals("7012345678", text(row(main, 0), R.id.tvPersonMno));

        row(main, 0).performClick();
        Intent caller = shadowOf(app).getNextStartedActivity();
        assertEquals(MissedCallDetailActivity.class.getName(), caller.getComponent().getClassName());
        assertEquals("Unknown", caller.getStringExtra("name"));
        assertEquals("7012345678", caller.getStringExtra("mno"));
        assertEquals("Today 03:30 PM", caller.getStringExtra("call_time"));
    }

    @Test
    public void withoutNetworkTheNoInternetDialogShows() throws Exception {
        registered("9876543210");
        MyAssistActivity main = Robolectric.buildActivity(MyAssistActivity.class,
                new Intent().putExtra("My_Fcm", 2)).setup().get();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.linearLayoutMissed).performClick();
        until(() -> rows(main) == 0 && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription) != null);
        assertEquals("No Internet connection available, please connect then try again.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDescription));

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipRefresh);
        refresh(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aPageThatFailedOrWasAskedForOfflineIsAskedForAgain() throws Exception {
        String[] calls = new String[25];
        for (int i = 0; i < calls.length; i++) {
            calls[i] = String.format("9212001001 | 98000000%02d | 2020-03-05 10:%02d:00", i, i);
        }
        startServer(dataWithCalls(calls));
        registered("9876543210");
        MyAssistActivity main = Robolectric.buildActivity(MyAssistActivity.class, new Intent().putExtra("My_Fcm", 2)).setup().get();
        until(() -> rows(main) == 10);
        RecyclerView list = main.findViewById(R.id.recyclerview);

        server.stop();
        scrollToEnd(list);
        until(() -> !FrgMissedCallList.isBusy);
        assertEquals(View.GONE, main.findViewById(R.id.Rlt_Footer).getVisibility());
        startServer(dataWithCalls(calls));
        scrollToEnd(list);
        until(() -> rows(main) == 20);
        // newest first: the 11th row is the 15th call
        assertEquals("9800000014", ((FrgMissedCallList.MissedCallAdapter) list.getAdapter()).adapterList.get(10).getCallerNumber());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        scrollToEnd(list);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription) != null);
        assertEquals(View.GONE, main.findViewById(R.id.Rlt_Footer).getVisibility());
        shadowOf(network).setActiveNetworkInfo(online);
        scrollToEnd(list);
        until(() -> rows(main) == 25);
    }

    /** Scrolls back up, then to the last row, as a user does to see more. */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(0);
        until(() -> true);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        until(() -> true);
    }

    /** Pulls to refresh as the user's swipe does. */
    private static void refresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
