/*
 * Shows the profile's calls as a paged list. onCreateView reads the user, profile and virtual ids
 * from default SharedPreferences and asks BgTaskDidDetail for page 1. onSuccessDidDetail replaces
 * the list for page 1 or appends later pages, and sets loadingMore when a full page came back. A
 * scroll listener requests the next page at the list end while no request is busy.
 * Swipe-to-refresh resets to page 1, and failures move pageNo back. The paging state, flags,
 * context and refresh view are static, so all instances share them.
 */
package talberio;

import activity.MissedCallDetailActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bgtask.BgTaskDidDetail;

import fragment.DidDetailModel;

import java.util.ArrayList;
import java.util.List;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.CustomToast;
import tcl.app.myassistant.DateParser;
import tcl.app.myassistant.DialogCallBack;
import tcl.app.myassistant.R;

/**
 * Gets page results through the BgTaskDidDetail callbacks and dialog answers through
 * DialogCallBack.DialogCallBackInterface.
 */
public class FrgMissedCallList extends Fragment implements BgTaskDidDetail.BgTaskDidDetailInterface, DialogCallBack.DialogCallBackInterface {
    public static Typeface fontpts, fontptsBold, fontpts3;
    View view;
    DialogCallBack dialogNoInternet;
    MissedCallAdapter mAdapter;
    RelativeLayout Rlt_Footer;
    public static Context ctx;
    public BgTaskDidDetail myAsyncTask;
    /**
     * pageNo is the page last requested. getRowCount is the page size from preferences, defaulting
     * to 10, and is sent as count.
     */
    public static int pageNo = 1, getRowCount;
    /**
     * True when the last page came back full, meaning another page may exist.
     */
    public static boolean loadingMore = false;
    public static boolean isRunning = false;
    /**
     * isBusy is true from the moment a request starts until success or error. While it is set, the
     * scroll listener sends no new request.
     */
    public static boolean isBusy = false, scrollFlage = false;
    SharedPreferences sp;
    public static String profileId, vartualId, RegNo;
    /**
     * Backing list for the adapter, which keeps this same reference, so items appended here appear
     * after notifyDataSetChanged.
     */
    ArrayList<DidDetailModel> obbArrayListTop = new ArrayList<DidDetailModel>();
    public static SwipeRefreshLayout swipeRefreshLayout;
    LinearLayoutManager mLayoutManager = null;

    static final FrgMissedCallList newInstance(String value) {
        FrgMissedCallList fragment = new FrgMissedCallList();
        Bundle args = new Bundle();
        args.putString("bString", value);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_missedcall2, container, false);
        ctx = getActivity();
        Rlt_Footer = (RelativeLayout) view.findViewById(R.id.Rlt_Footer);
        Rlt_Footer.setVisibility(View.GONE);
        dialogNoInternet = new DialogCallBack(this);
        fontpts = Config.getCustomFonts(ctx);
        fontptsBold = Config.getCustomBoldFonts(ctx);
        sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        // A missing preference gives an empty string, which is still encoded and sent as an empty
        // parameter.
        profileId = sp.getString("ProfileId", "");
        vartualId = sp.getString("VirtualDid", "");
        RegNo = sp.getString("Req_No", "");
        try {
            getRowCount = sp.getInt("KeyRowCount", 10);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipRefresh);
            swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.RED, Color.RED, Color.RED);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Going back to page 1 makes onSuccessDidDetail clear the list and build a new
                    // adapter instead of appending.
                    pageNo = 1;
                    swipeRefreshLayout.setRefreshing(true);

                    loadPage("https://calls.example/appsapi/getcalldetails.php?" +
                            "usr=" + Uri.encode(RegNo) + "&pid=" + Uri.encode(profileId) + "&did=" + Uri.encode(vartualId) +
                            "&page=" + String.valueOf(pageNo) +
                            "&count=" + String.valueOf(getRowCount), false);

                }
            });

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Initial load: always page 1 on view creation. Because pageNo is static, this also resets
        // paging left over from an earlier instance.
        pageNo = 1;
        loadPage("https://calls.example/appsapi/getcalldetails.php?" +
                "usr=" + Uri.encode(RegNo) + "&pid=" + Uri.encode(profileId) + "&did=" + Uri.encode(vartualId) +
                "&page=" + String.valueOf(pageNo) +
                "&count=" + String.valueOf(getRowCount), true);
        return view;
    }

    /**
     * Sets isBusy before starting the task so scroll events cannot start a second request.
     * Offline, it shows the dialog and goes through the error path instead.
     */
    public void loadPage(String Url, boolean flag) {
        if (Config.isNetworkAvailable(ctx)) {
            isBusy = true;
            myAsyncTask = new BgTaskDidDetail(this, getActivity(), Url, flag);
            myAsyncTask.execute();
        } else {
            DialogCallBack.show(ctx, "No Internet connection available, please connect then try again.", false, "No Internet", false);
            // As a failed request: the spinner stops and the page is asked for again on the next scroll
            onErrorDidDetail("No Internet");
        }
    }

    @Override
    public void onSuccessDidDetail(ArrayList<DidDetailModel> listCallsModel, boolean Flag) {
        // Stops the refresh spinner whether the load came from a swipe, a scroll or the first
        // load.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        hideFooter();
        isBusy = false;
        loadingMore = false;
        Log.e("New_Size=", String.valueOf(listCallsModel.size() + ">=" + getRowCount));
        Log.e("PageNo==", String.valueOf(pageNo));

        // For example, with a count of 10, a page of 10 rows sets loadingMore and a page of 7
        // leaves it false, which ends paging.
        if (listCallsModel.size() >= getRowCount) {

            loadingMore = true;
        }
        // Page 1 replaces the contents and builds a fresh adapter. Later pages append to the same
        // list and only notify the existing adapter.
        if (pageNo == 1) {
            obbArrayListTop.clear();
            obbArrayListTop.addAll(listCallsModel);
            setupRecyclerView(obbArrayListTop);
        } else {
            obbArrayListTop.addAll(listCallsModel);
            mAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onCancelDidDetail() {

        // Cancels the stored task, with interruption allowed, and stops the spinner. Unlike the
        // error path, it does not reset isBusy.
        if (myAsyncTask != null) {
            myAsyncTask.cancel(true);
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onErrorDidDetail(String s) {
        isBusy = false;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The next scroll asks for the page after those shown, also after a failed refresh
        hideFooter();
        // For example, 30 rows shown with a count of 10 gives 3, so the next scroll asks for page
        // 4. With nothing shown, it stays at 1.
        pageNo = Math.max(1, obbArrayListTop.size() / getRowCount);

    }

    /**
     * Called for each page-1 result. It creates a new layout manager and adapter over the given
     * list each time.
     */
    private void setupRecyclerView(ArrayList<DidDetailModel> list) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MissedCallAdapter(list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // One listener, though each first page (a refresh, say) sets the list up again
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The end is reached when the visible count plus the first visible position covers
                // the total. For example, 4 + 6 >= 10 with 10 items triggers a load.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                // A request goes out only when none is running and the last page was full. Lists
                // shorter than one page never trigger it.
                if (!isBusy && (loadingMore)) {
                    if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) && firstVisibleItemPosition >= 0 && (totalItemCount >= getRowCount)) {
                        // Setting isBusy here, before loadPage, stops further scroll events from
                        // requesting the same page again.
                        isBusy = true;
                        pageNo = pageNo + 1;
                        showFooter();
                        // Server called
                        loadPage("https://calls.example/appsapi/getcalldetails.php?" +
                                "usr=" + Uri.encode(RegNo) + "&pid=" + Uri.encode(profileId) + "&did=" + Uri.encode(vartualId) +
                                "&page=" + String.valueOf(pageNo) +
                                "&count=" + String.valueOf(getRowCount), false);
                    }

                } else if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount)
                        && firstVisibleItemPosition >= 0 && (totalItemCount >= getRowCount) && !isBusy && !loadingMore) {

                    // Reached at the end after a short page. The toast appears again on each
                    // further scroll event there.
                    CustomToast.show(ctx, "No more calls available");
                }
            }
        });
    }

    /**
     * Renders each call row from adapterList, which is the fragment's list itself, not a copy.
     */
    public class MissedCallAdapter extends RecyclerView.Adapter<MissedCallAdapter.MyViewHolder> {
        public List<DidDetailModel> adapterList;

        public MissedCallAdapter(List<DidDetailModel> obbArrayListTop) {
            adapterList = obbArrayListTop;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_mno, tvPersonName, tv_OP_name, tv_call_time, tvCallTime, tvCircleFirstChar;
            RelativeLayout RLNext;
            ImageView imgAction, imgUnKwoun;
            AppCompatCheckBox cbSyncStatus;
            LinearLayout llll;

            /**
             * Finds the row views once per holder and applies the custom font through the static
             * ctx.
             */
            public MyViewHolder(View view) {
                super(view);
                tv_mno = (TextView) view.findViewById(R.id.tvPersonMno);
                tvPersonName = (TextView) view.findViewById(R.id.tvPersonName);
                tv_OP_name = (TextView) view.findViewById(R.id.tvOP);
                tv_call_time = (TextView) view.findViewById(R.id.tvCallTime);
                RLNext = (RelativeLayout) view.findViewById(R.id.RRMains);
                tvCircleFirstChar = (TextView) view.findViewById(R.id.tvCircle);
                imgUnKwoun = (ImageView) view.findViewById(R.id.imgUnKwoun);
                tv_mno.setTypeface(Config.getCustomFonts(ctx));
                tvPersonName.setTextSize(14);
                tvPersonName.setTypeface(Config.getCustomFonts(ctx));
                tv_OP_name.setTypeface(Config.getCustomFonts(ctx));
                tvCircleFirstChar.setTypeface(Config.getCustomFonts(ctx));
            }


        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_missed, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each bind runs a contacts lookup for the caller number, so the shown name follows
            // the current contacts.
            final DidDetailModel ob = adapterList.get(position);
            holder.tv_mno.setText(ob.getCallerNumber());

            String name = getContactName(ctx, ob.getCallerNumber());
            char first = name.charAt(0);
            holder.tv_call_time.setText("");
            holder.tv_OP_name.setText(DateParser.getFormattedTime(ob.getCallTime()));
            holder.tvPersonName.setText(name);
            String firstChar = name.substring(0, 1).toUpperCase();
            holder.imgUnKwoun.setVisibility(View.GONE);
            try {
                // An initial letter is shown only for a looked-up name that starts with a letter
                // and is not "unknown". Anything else gets the unknown image instead.
                if (!name.toLowerCase().equals("unknown") && Character.isLetter(first) && !name.startsWith("+")
                        && !name.startsWith("7") && !name.startsWith("8") && !name.startsWith("9")) {
                    holder.tvCircleFirstChar.setVisibility(View.VISIBLE);
                    holder.tvCircleFirstChar.setText(firstChar);
                } else {
                    holder.tvCircleFirstChar.setVisibility(View.GONE);
                    holder.imgUnKwoun.setVisibility(View.VISIBLE);
                }

            } catch (NumberFormatException e) {
            }

            // The listener uses the position captured at bind time. It sends the name and
            // formatted time as currently displayed, not the model's raw time.
            holder.RLNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DidDetailModel ob = adapterList.get(position);
                    final Intent intent = new Intent(getActivity(), MissedCallDetailActivity.class);
                    // These are the same name, mno and call_time keys that FrgEditMissedCall reads
                    // from its host activity's intent.
                    intent.putExtra("name", holder.tvPersonName.getText().toString());
                    intent.putExtra("mno", ob.getCallerNumber());
                    intent.putExtra("call_time", holder.tv_OP_name.getText().toString());
                    startActivity(intent);

                }
            });

        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }
    }




    @Override
    public void catchOKResponse(String Respone) {

    }

    @Override
    public void catchNOResponse(String Respone) {

    }

    /**
     * Looks up the number through ContactsContract.PhoneLookup. If several rows match, the last
     * one read wins. A null or empty name, no match, or any exception yields "Unknown".
     */
    public String getContactName(Context context, String mno) {
        String name = "Unknown";
        try {


            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mno));
            Cursor phones = context.getContentResolver().query(
                    uri,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME},
                    null,
                    null,
                    null
            );
            if (phones != null) {
                while (phones.moveToNext()) {

                    name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                }
                phones.close();
            }
            if (name == null || name.isEmpty() || name.length() == 0) {
                name = "Unknown";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * The footer is shown while a next-page request runs and hidden on success or error.
     */
    public void hideFooter() {
        Rlt_Footer.setVisibility(View.GONE);
    }

    public void showFooter() {
        Rlt_Footer.setVisibility(View.VISIBLE);
    }


}
