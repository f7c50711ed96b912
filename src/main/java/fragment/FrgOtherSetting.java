package fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

import bgtask.BgTaskContactLoader;

import java.util.ArrayList;
import java.util.List;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.R;

/**
 * The "My Settings" tab: the service's enable/disable guide (frg_enable_disable6), with fonts
 * applied. The paging flow is the same as FrgContactList's, but nothing starts it.
 */
public class FrgOtherSetting extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, BgTaskContactLoader.BgTaskContactLoaderInterface {

    View view;

    ArrayList<ContactModel> obbArrayListTop = new ArrayList<>();

    SharedPreferences sp;

    LinearLayoutManager mLayoutManager=null;
    ContactAdapter mAdapter;
    public BgTaskContactLoader myAsyncTask;
    public static Cursor myCursor;
    public Context ctx;

    /**
     * These statics belong to this class only, separate from FrgContactList's fields of the same
     * names.
     */
    public static boolean isBusy = false;
    public static boolean loadingMore = false;
    public static int cIndex=0;


    /**
     * The value is stored under "bString".
     */
    static final FrgOtherSetting newInstance(String value) {
        FrgOtherSetting fragment = new FrgOtherSetting();
        Bundle args = new Bundle();
        args.putString("bString", value);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.frg_enable_disable6, container, false);
        // Taken from getActivity; the font calls below assume the fragment is attached.
        ctx=getActivity();
        TextView tv_0001 = (TextView)view.findViewById(R.id.tv_0001);
        TextView tv_0002 = (TextView)view.findViewById(R.id.tv_0002);
        TextView tv_0003 = (TextView)view.findViewById(R.id.tv_0003);
        TextView tv_0004 = (TextView)view.findViewById(R.id.tv_0004);
        TextView tv_0005 = (TextView)view.findViewById(R.id.tv_0005);
        TextView tv_0006 = (TextView)view.findViewById(R.id.tv_0006);
        TextView tv_0007 = (TextView)view.findViewById(R.id.tv_0007);
        TextView tv_0008 = (TextView)view.findViewById(R.id.tv_0008);
        // Config.getCustomFonts is called once for each of the thirteen TextViews below.
        tv_0001.setTypeface(Config.getCustomFonts(ctx));
        tv_0002.setTypeface(Config.getCustomFonts(ctx));
        tv_0003.setTypeface(Config.getCustomFonts(ctx));
        tv_0004.setTypeface(Config.getCustomFonts(ctx));
        tv_0005.setTypeface(Config.getCustomFonts(ctx));
        tv_0006.setTypeface(Config.getCustomFonts(ctx));
        tv_0007.setTypeface(Config.getCustomFonts(ctx));
        tv_0008.setTypeface(Config.getCustomFonts(ctx));


        TextView tv_0009 = (TextView)view.findViewById(R.id.tv_0009);
        TextView tv_00010 = (TextView)view.findViewById(R.id.tv_00010);
        TextView tv_00011 = (TextView)view.findViewById(R.id.tv_00011);
        TextView tv_00012 = (TextView)view.findViewById(R.id.tv_00012);
        TextView tv_00013 = (TextView)view.findViewById(R.id.tv_00013);
        tv_0009.setTypeface(Config.getCustomFonts(ctx));
        tv_00010.setTypeface(Config.getCustomFonts(ctx));
        tv_00011.setTypeface(Config.getCustomFonts(ctx));
        tv_00012.setTypeface(Config.getCustomFonts(ctx));
        tv_00013.setTypeface(Config.getCustomFonts(ctx));
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null when the fragment is detached.
        Loader<Cursor> cursorLoader = null;
        if (getActivity() != null) {
            Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Queries all phone columns with no selection and the default sort order.
            cursorLoader = new CursorLoader(getActivity(), CONTENT_URI, null, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(cursor != null)
        {
            Log.e("SIZE:",String.valueOf(cursor.getCount()));
            // Kept so later pages read from the same cursor; the loader manages this cursor's
            // lifetime.
            myCursor = cursor;
            // First page: flag true builds the list view, starting from index 0.
            loadPage(cursor,true,0);
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void loadPage(Cursor cursor , boolean flag , int cIndex) {

        // Each call starts a new task and replaces the previous reference.
        myAsyncTask = new BgTaskContactLoader(FrgOtherSetting.this, getActivity(), cursor ,flag ,cIndex);
        myAsyncTask.execute();

    }

    @Override
    public void onSuccessContactLoader(ArrayList<ContactModel> list , int cursorIndex ,boolean Flag) {

        // Both flags are cleared first, and loadingMore is turned back on below only when this
        // page was full.
        isBusy = false;
        loadingMore = false;
        cIndex=cursorIndex;
        // Pages accumulate in one list; running the same index twice would add its rows twice.
        obbArrayListTop.addAll(list);
        // Only the first page builds the RecyclerView. Later pages just notify, because the
        // adapter holds this same list.
        if(Flag) {
            setupRecyclerView(obbArrayListTop);
        } else {
            mAdapter.notifyDataSetChanged();
        }

        // A page shorter than Config.ContactCount counts as the last page. For example, if
        // ContactCount were 50, a 30-row page would leave loadingMore false and stop further
        // requests.
        if(list.size() >= Config.ContactCount)
        loadingMore = true;
        Log.e("New_Size=>>>>>>>>>>>", String.valueOf(list.size()+" cIndex="+cIndex));
    }


    private void setupRecyclerView(ArrayList<ContactModel> list) {
        // Requires an R.id.recyclerview inside the inflated layout, since the result is used
        // without a null check.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps a reference to this list rather than a copy, so rows added to
        // obbArrayListTop appear after a notify.
        mAdapter = new ContactAdapter(list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Added once, because setupRecyclerView runs only for the first page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                Log.e("Hit->","onScrolled.==>="+String.valueOf(isBusy +" && "+loadingMore));
                // load the next page once the end of the list is reached
                if (!isBusy&& loadingMore){
                    // Fires when the last item is visible and at least one full page is loaded.
                    // firstVisibleItemPosition is -1 when nothing is laid out. For example, 10
                    // visible rows starting at position 40 with 50 items gives 50 >= 50.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= Config.ContactCount) {
                        // Set before the task starts so further scroll events cannot request the
                        // same page again.
                        isBusy = true;
                        loadPage(myCursor ,false ,cIndex);
                    }
                }
            }
        });

    }


    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {

        public List<ContactModel> adapterList;
        public ContactAdapter (List<ContactModel> adapterList1) {
            this.adapterList = adapterList1;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            @SuppressLint("PrivateResource") View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_card_view, parent, false);
            return new MyViewHolder(itemView);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final ContactModel local_List = adapterList.get(position);
            final String name = local_List.getContactName();
            holder.tv_name.setText(name);
            holder.tv_mno.setText(local_List.getMobileNumber());
            // Reads the first character of the name, so the name must be non-null and non-empty.
            String firstChar = name.substring(0, 1).toUpperCase();
            final char ch = name.charAt(0);
            // Holders are recycled, so the placeholder is hidden first and each branch below then
            // sets both views' visibility.
            holder.imgUnKwoun.setVisibility(View.GONE);
            try {

                // A letter initial is shown only for a name that starts with a letter and is not
                // "unknown" in any case. Every other name shows the placeholder image.
                if(!name.toLowerCase().equals("unknown") && Character.isLetter(ch) && !name.startsWith("+") &&
                        !name.startsWith("7") && !name.startsWith("8") && !name.startsWith("9")) {
                    holder.tvCircleFirstChar.setVisibility(View.VISIBLE);
                    holder.tvCircleFirstChar.setText(firstChar);
                } else {
                    holder.tvCircleFirstChar.setVisibility(View.GONE);
                    holder.imgUnKwoun.setVisibility(View.VISIBLE);
                }

            } catch (NumberFormatException e) {}
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }
        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_name,tvCircleFirstChar,tv_mno,tv_OP_name,tv_comm_time,tv_Circle_Name;
            LinearLayout llll;
            RelativeLayout RRMain;
            ImageView imgAction,imgUnKwoun;
            AppCompatCheckBox cbSyncStatus;

            public MyViewHolder(View view) {
                super(view);

                tv_name = (TextView)view.findViewById(R.id.tvPersonName);
                tv_mno = (TextView)view.findViewById(R.id.tvPersonMno);
                tvCircleFirstChar = (TextView)view.findViewById(R.id.tvCircle);
                imgUnKwoun = (ImageView)view.findViewById(R.id.imgUnKwoun);
            }
        }
    }


}
