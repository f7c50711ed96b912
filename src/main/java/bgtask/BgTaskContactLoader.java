/*
 * Reads phone contacts from a cursor on a background thread and returns up to Config.ContactCount
 * of them, sorted by name. It resumes past the row index where an earlier run stopped.
 * onPreExecute shows a top-anchored, transparent progress dialog. doInBackground walks the cursor,
 * filters and de-duplicates rows into a TreeMap, then turns the entries into ContactModel objects.
 * onPostExecute closes the dialog and passes the list, the new cursor index and the flag to the
 * callback. The task moves the cursor's position but never closes it, so the caller keeps
 * ownership of the cursor.
 */
package bgtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import fragment.ContactModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.R;

public class BgTaskContactLoader extends AsyncTask<Void, Void, ArrayList<ContactModel>> {

    BgTaskContactLoaderInterface myDoSomethingCallBack;

    Context ctx;
    String Url;
    Cursor cursor;
    /**
     * Index of the last row already handled: rows at or below it are skipped, and after a run it
     * holds where this run stopped, ready to pass as cIndex to the next task.
     */
    int cursorIndex = 0;

    ProgressDialog barProgressDialog;
    boolean Flag;

    public BgTaskContactLoader(BgTaskContactLoaderInterface myCallBack, Context context, Cursor myCursor, boolean flag, int cIndex) {
        this.myDoSomethingCallBack = myCallBack;
        this.ctx = context;
        this.cursor = myCursor;
        this.cursorIndex = cIndex;
        this.Flag = flag;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        barProgressDialog = ProgressDialog.show(ctx, "", "");

        barProgressDialog.setContentView(R.layout.new_pro_dark22);
        barProgressDialog.getWindow().setGravity(Gravity.TOP);
        WindowManager.LayoutParams wmlp = barProgressDialog.getWindow().getAttributes();
        barProgressDialog.getWindow().setAttributes(wmlp);
        RelativeLayout relativeLayoutProgressBar = (RelativeLayout) barProgressDialog.findViewById(R.id.progressBarRelativeLayout);
        relativeLayoutProgressBar.setGravity(Gravity.CENTER);
        barProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        barProgressDialog.show();

        barProgressDialog.setCanceledOnTouchOutside(false);
        // Back closes the dialog, but the empty listener leaves the task running, so onPostExecute
        // and the callback still happen.
        barProgressDialog.setCancelable(true);
        barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
    }

    @Override
    protected ArrayList<ContactModel> doInBackground(Void... params1) {

        ArrayList<ContactModel> listLocal = new ArrayList<>();
        try {
            int cIndexLocal = 0;
            int i = 0;

            // Every name and number seen goes into these sets before the null and length checks,
            // rejected rows included. A row is kept only when neither its name nor its number
            // appeared in any earlier row past the skip point.
            HashSet hsetName = new HashSet();
            HashSet hsetMno = new HashSet();
            LinkedHashSet hsetMnoLast = new LinkedHashSet();

            Log.e("Ab-Size=", "=" + String.valueOf(cursor.getCount()));
            cursor.moveToFirst();
            // The TreeMap is keyed on the capitalised name, so output follows String's
            // case-sensitive order. Names that differ only in their first letter's case, such as
            // "alice" and "Alice", share one key, and the later number replaces the earlier one.
            Map<String, String> map = new TreeMap<String, String>();

            while (!cursor.isAfterLast()) {
                // Rows up to the previous cursor index were already loaded
                if (cIndexLocal > cursorIndex) {
                    String Mno = cursor.getString(
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // The display name is taken from the first column of the cursor's projection.
                    String Name = cursor.getString(0);
                    Log.e(Name, "=" + Mno + "=>" + Name);

                    boolean isNewName = hsetName.add(Name);
                    boolean isNewMno = hsetMno.add(Mno);
                    if (Mno != null && !Mno.isEmpty() && Mno.length() != 0) {
                        if (isNewName && isNewMno) {
                            String mnoWithoutSpaces = Mno.replaceAll("\\s+","");
                            String strMno = "";
                            // Example: "+91 98765 43210" loses its spaces to "+919876543210" (13
                            // characters), and its last 10 characters, "9876543210", are
                            // validated. The map still stores the whole space-free string. Numbers
                            // shorter than 10 characters after stripping are dropped.
                            if (mnoWithoutSpaces.length() >= 10) {
                                // Keep the last 10 digits of the number
                                strMno = mnoWithoutSpaces.substring(mnoWithoutSpaces.length() - 10).trim();
                                if (Config.isValidMno(strMno.trim())) {
                                    // A row without a name is passed over.
                                    if (strMno.trim().length() >= 10 && Name != null && !Name.isEmpty()) {
                                        // Only the first character is upper-cased, so "bob smith"
                                        // becomes "Bob smith".
                                        String name = Name.substring(0, 1).toUpperCase() + Name.substring(1);
                                        map.put(name, mnoWithoutSpaces);
                                        hsetMnoLast.add(strMno); //We Stored converted Mno into this
                                        i++;
                                    }
                                }
                            }
                            // i counts accepted contacts only. The break skips the cIndexLocal
                            // increment, so the saved index points at this last consumed row and
                            // the next run starts after it.
                            if (i == Config.ContactCount) {
                                break;
                            }
                        }

                    }
                } else {
                    Log.e("Free=", String.valueOf(cIndexLocal));
                }
                cIndexLocal++;
                cursor.moveToNext();
            }
            // This line is skipped when an exception is thrown, so the callback then gets back the
            // caller's own index and an empty list. After a full pass it equals the row count.
            cursorIndex = cIndexLocal;

            Log.e("CursorIndex=", String.valueOf(cIndexLocal));

            Set<Map.Entry<String, String>> set = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();

                ContactModel contact = new ContactModel();
                contact.setContactName(entry.getKey());
                contact.setMobileNumber(entry.getValue());
                listLocal.add(contact);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listLocal;
    }

    @Override
    protected void onPostExecute(ArrayList<ContactModel> result) {
        super.onPostExecute(result);
        barProgressDialog.dismiss();
        barProgressDialog.cancel();
        // cursorIndex is the value updated in doInBackground, and Flag is passed through
        // unchanged.
        myDoSomethingCallBack.onSuccessContactLoader(result, cursorIndex, Flag);

    }

    /**
     * Called on the main thread with the sorted contacts, the index to use as cIndex for the next
     * loader, and the caller's flag.
     */
    public interface BgTaskContactLoaderInterface {
        void onSuccessContactLoader(ArrayList<ContactModel> obb, int cursorIndex, boolean Flag);
    }
}
