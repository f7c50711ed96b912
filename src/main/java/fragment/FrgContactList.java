/*
 * Lists the device's phone-number contacts in a RecyclerView, one page at a time. Once
 * READ_CONTACTS is granted, a CursorLoader queries phone rows and hands the cursor to
 * onLoadFinished. That method starts a BgTaskContactLoader for the first page, and the task
 * reports back through onSuccessContactLoader. Each page is appended to one shared list. A scroll
 * listener requests the next page from the saved cursor index, guarded by static busy and
 * more-pages flags.
 */
package fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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

public class FrgContactList extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, BgTaskContactLoader.BgTaskContactLoaderInterface {

    View view;

    /**
     * Accumulates every loaded page; the adapter holds this same list object, so
     * notifyDataSetChanged shows appended rows.
     */
    ArrayList<ContactModel> obbArrayListTop = new ArrayList<>();

    SharedPreferences sp;

    LinearLayoutManager mLayoutManager=null;
    ContactAdapter mAdapter;
    public BgTaskContactLoader myAsyncTask;
    /**
     * Static, like the flags below, so the value is shared by every instance of this fragment in
     * the process.
     */
    public static Cursor myCursor;

    /**
     * True while a next-page task runs; set by the scroll listener, cleared when a page arrives.
     */
    public static boolean isBusy = false;
    /**
     * True only when the last page was full, meaning more rows may remain.
     */
    public static boolean loadingMore = false;
    /**
     * Cursor index reported by the last finished page; the next page resumes from it.
     */
    public static int cIndex=0;


    static final FrgContactList newInstance(String value) {
        FrgContactList fragment = new FrgContactList();
        Bundle args = new Bundle();
        args.putString("bString", value);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab, container, false);

        // Without READ_CONTACTS the method returns null, so no view is shown and no loader starts.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

            // Loader id 1 on the activity's loader manager; a CursorLoader re-queries on data
            // changes, so onLoadFinished can run again with a new cursor.
            getActivity().getSupportLoaderManager().initLoader(1, null, this);
            return view;
        } else {
            return null;
        }

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Loader<Cursor> cursorLoader = null;
        // Returns a null loader when the fragment has no activity.
        if (getActivity() != null) {
            Uri CONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Queries every phone-number row with all columns, no filter and default order; a
            // contact with several numbers yields several rows.
            cursorLoader = new CursorLoader(getActivity(), CONTENT_URI, null, null, null, null);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if(cursor != null)
        {
            Log.e("SIZE:",String.valueOf(cursor.getCount()));
            myCursor = cursor;
            // First page: flag true builds the list view. The loader reads only rows after the
            // index, so -1 starts at row 0.
            loadPage(cursor,true,-1);
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public void loadPage(Cursor cursor , boolean flag , int cIndex) {

        // Passes this fragment as the callback, so the result arrives in onSuccessContactLoader
        // along with the flag given here.
        myAsyncTask = new BgTaskContactLoader(FrgContactList.this, getActivity(), cursor ,flag ,cIndex);
        myAsyncTask.execute();

    }

    @Override
    public void onSuccessContactLoader(ArrayList<ContactModel> list , int cursorIndex ,boolean Flag) {

        // Both flags are cleared first; loadingMore is set again below only for a full page, so a
        // short page stops paging.
        isBusy = false;
        loadingMore = false;
        cIndex=cursorIndex;
        // Pages accumulate in one list. The first page starts it anew, as when the loader hands
        // over a changed cursor.
        if (Flag) {
            obbArrayListTop.clear();
        }
        obbArrayListTop.addAll(list);
        if(Flag) {
            setupRecyclerView(obbArrayListTop);
        } else {
            // Relies on an earlier first-page callback having created mAdapter.
            mAdapter.notifyDataSetChanged();
        }

        // For example, with Config.ContactCount at 50, a page of 50 rows allows another load,
        // while 37 rows ends loading.
        if(list.size() >= Config.ContactCount)
        loadingMore = true;
        Log.e("New_Size=>>>>>>>>>>>", String.valueOf(list.size()+" cIndex="+cIndex));
    }


    private void setupRecyclerView(ArrayList<ContactModel> list) {
        // Uses the view inflated in onCreateView.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ContactAdapter(list);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // One listener: setupRecyclerView runs again when the loader hands over a changed cursor.
        recyclerView.clearOnScrollListeners();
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
                    // For example, with 50 items, 8 visible and the first at position 42, 42 + 8 =
                    // 50 reaches the total and a load starts; position -1 means nothing is shown
                    // yet.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= Config.ContactCount) {
                        // Set before the task starts, so scroll events during the load do not
                        // start duplicate tasks.
                        isBusy = true;
                        loadPage(myCursor ,false ,cIndex);
                    }
                }
            }
        });

    }


    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.MyViewHolder> {

        /**
         * Holds the same list as obbArrayListTop, not a copy.
         */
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
            // Requires a non-empty name, since both this line and the next read its first
            // character.
            String firstChar = name.substring(0, 1).toUpperCase();
            final char ch = name.charAt(0);
            // Reset on every bind because holders are recycled; the first branch below leaves the
            // image hidden.
            holder.imgUnKwoun.setVisibility(View.GONE);
            try {

                // Shows the initial only for names other than "unknown" (in any case) that start
                // with a letter; for example "anna" shows A, while "+9198" gets the placeholder
                // image.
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

            /**
             * Looks up the four views that onBindViewHolder fills from list_row_card_view.
             */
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
