/*
 * Shows a top-anchored dialog that lists hang-up cause texts, read from the JSON array stored in
 * default shared preferences under "KeyAllNetWorkCodes", with one radio button per row.
 * onCreateView loads the preferences, fills the static list through getNetworkResponses, binds
 * ChoiceAdapter and pre-checks the row that matches the saved "KeySetedNetworkResponseMsg" text.
 * Tapping a row or its radio button updates the static selection fields and rebuilds the
 * position-to-checked map through checkedUnCheckedRadioBtn. OK dismisses the dialog and reports
 * the chosen text with its cause code. The list, selection, code map and preferences are static,
 * so onCreateView must set sp and the list before getNetworkResponses runs.
 */
package dialog_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tcl.app.myassistant.Config;
import tcl.app.myassistant.R;

public class FrgNetworkResponseDialog extends DialogFragment {
	ListView dialoglist;
	public static SharedPreferences sp;
	View rootView;
	public static ArrayList<String> arListShorted,arListWithoutSpace,
			arListVehicleHolder, newVehicleList;

	public static JSONArray jsonArray1;
	public static String strNetworkResponse;
	/**
	 * Maps each response text to its HangupCause code; getNetworkResponses fills it and the OK
	 * handler reads it. Entries are never removed here, so texts from earlier loads stay mapped,
	 * and a text that repeats keeps the last code seen.
	 */
	public static HashMap<String,String> mapCodes=new HashMap<>();
	public static int intNetworkResponsePo;
	/**
	 * Maps a row position to its checked state, which getView reads; checkedUnCheckedRadioBtn
	 * writes an entry for every row, with true only at the selected position.
	 */
	public static HashMap<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();
	ChoiceAdapter adapter;
	static android.content.SharedPreferences.Editor editor;

	/**
	 * Receives the chosen response; it is null after the no-argument constructor until OK finds a
	 * listening tab.
	 */
	GetNetworkResponseMsg myDoSomethingCallBack;

	// constructor
	public FrgNetworkResponseDialog(GetNetworkResponseMsg callback) {
		myDoSomethingCallBack = callback;
	}

	// The system re-creates a shown dialog through this one (after a rotation, say)
	public FrgNetworkResponseDialog() {
	}

	public interface GetNetworkResponseMsg {
		public void catchNetworkResponseMsg(String msg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reply_sms_dialoglist, container,
				false);
		// Window features must be requested before the dialog's content view is set, which
		// DialogFragment does after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Only the inflated layout's own background shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().setGravity(Gravity.TOP);
		WindowManager.LayoutParams params = getDialog().getWindow()
				.getAttributes();

		// With top gravity, x and y shift the window from its anchored spot by these dimensions,
		// truncated to whole pixels.
		params.x = (int) getResources().getDimension(
				R.dimen.custom_dialog_margin_right);
		params.y = (int) getResources().getDimension(
				R.dimen.custom_dialog_margin_top);
		getDialog().getWindow().setAttributes(params);

		// Assigned before getNetworkResponses, which reads the static sp.
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = sp.edit();
		// A fresh list for each view, so the adapter below is bound to it; getNetworkResponses
		// clears it and fills it.
		arListShorted = new ArrayList<String>();
		dialoglist = (ListView) rootView.findViewById(R.id.cam_list);
		TextView tvHeader = (TextView) rootView
				.findViewById(R.id.textViewDelete);
		tvHeader.setText("Select network response");
		tvHeader.setTypeface(Config.getCustomBoldFonts(getActivity()));

		ImageView img = (ImageView) rootView
				.findViewById(R.id.imgViewGotoSmsReply);
		img.setVisibility(View.GONE);

		Button btnOK = (Button) rootView.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-created without a callback: the tab shown under the dialog takes the choice
				Fragment tab = getFragmentManager().findFragmentById(R.id.frmLayOut);
				if (myDoSomethingCallBack == null && tab instanceof GetNetworkResponseMsg) {
					myDoSomethingCallBack = (GetNetworkResponseMsg) tab;
				}
				dismiss();
				Log.e("-------------", "------------------");
				// Hands back "<response text>#<hangup cause code>"
				if (myDoSomethingCallBack != null) {
					// For example, a selection "Busy" mapped to "17" is sent as "Busy#17"; a text
					// that has no entry in mapCodes is sent as "Busy#null".
					myDoSomethingCallBack.catchNetworkResponseMsg(strNetworkResponse+"#"+mapCodes.get(strNetworkResponse));
				}
			}

		});

		getNetworkResponses();
		adapter = new ChoiceAdapter(getActivity(), arListShorted);

		dialoglist.setAdapter(adapter);


		String Key_reply_po = "network_response_po";
		int save_po = sp.getInt(Key_reply_po, 0);
		String strKey = "KeySetedNetworkResponseMsg";
		// The default is the first row, so the list must hold at least one entry here, because
		// get(0) is evaluated even when a saved text exists.
		String reply_message = sp.getString(strKey, arListShorted.get(0));
		// When texts repeat, lastIndexOf picks the last matching row; it gives -1 when the saved
		// text is gone, so no row is checked and the selection stays on the first entry set by
		// getNetworkResponses.
		int i = arListShorted.lastIndexOf(reply_message);
		// The row shown checked is the selection, so OK without a tap keeps the saved choice.
		if (i >= 0) {
			strNetworkResponse = reply_message;
			intNetworkResponsePo = i;
		}

		// No notify is needed, because the adapter was set just above and draws its rows from
		// hashMap on its first layout.
		checkedUnCheckedRadioBtn(i, false);
		return rootView;
	}

	@SuppressWarnings("null")
	public static void getNetworkResponses() {
		try {
			arListShorted.clear();

			// When no codes are stored, the list stays empty.
			if (sp.getString("KeyAllNetWorkCodes", null) != null) {

				jsonArray1 = new JSONArray(sp.getString("KeyAllNetWorkCodes",
						null));

				for (int i = 0; i < jsonArray1.length(); i++) {
					JSONObject obb = jsonArray1.getJSONObject(i);
					String responseText = obb.getString("HangupCauseText");
					String responseCode= obb.getString("HangupCause");
					// The first entry is the selection until onCreateView finds the saved row or
					// the user taps one.
					if (i == 0) {
						strNetworkResponse=responseText;
						intNetworkResponsePo=0;
					}
					Log.e(responseCode,responseCode);
					arListShorted.add(responseText);
					mapCodes.put(responseText,responseCode);
				}
			}
		} catch (Exception e) {
			// A JSON error, such as a missing key or unparsable text, is printed and ends the
			// loop, keeping the rows already added.
			e.printStackTrace();
		}
	}

	// ViewHolder
	static class ViewHolder {
		TextView startloc_endLoc, endloc, distance, start_time, 
		triptime, totalKm, DailyAvg, stoppage;
		Button trip;
		LinearLayout LL_ReplySmsListRow;
		
	}

	// ///////////////////////////////////////////////// Adapter
	public class ChoiceAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<String> data;
		private LayoutInflater inflater = null;
		HashMap<String, String> mapTone;

		public ChoiceAdapter(Activity act, ArrayList<String> list) {
			activity = act;
			data = list;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each call rebinds the check state from hashMap and attaches new listeners that capture
		 * this position, so a recycled row always acts for the position it now shows.
		 */
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			View vi = convertView;
			if (convertView == null)
				vi = inflater.inflate(R.layout.list_row_replysms, null);

			TextView content = (TextView) vi.findViewById(R.id.content);
			final RadioButton radioButton = (RadioButton) vi
					.findViewById(R.id.radioReplySms);

			 radioButton.setChecked(hashMap.get(position));

			content.setText(data.get(position));
			content.setTypeface(Config.getCustomFonts(activity));

			radioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The radio button and the whole row select in the same way: they set the text
					// and position, then redraw.
					strNetworkResponse = arListShorted.get(position);
					intNetworkResponsePo= position;
					checkedUnCheckedRadioBtn(position, true);
					
				}
			});

			final LinearLayout LL_ReplySmsListRow = (LinearLayout) vi
					.findViewById(R.id.LL_ReplySmsListRow);
			
			LL_ReplySmsListRow.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.e("Item-Click", " Reply=Sms ==== ");
					
					strNetworkResponse = arListShorted.get(position);
					intNetworkResponsePo= position;
					checkedUnCheckedRadioBtn(position, true);
				}
			});

			return vi;
		}

		

	}

	// ///////////////////////////////////////////////// Unchecked all RadioButton
	public void checkedUnCheckedRadioBtn(int po, boolean notify) {
		for (int i = 0; i < arListShorted.size(); i++) {
			if (i == po) {
				hashMap.put(i, true);
			} else {
				hashMap.put(i, false);
			}
		}
		if (notify)
			adapter.notifyDataSetChanged();
		Log.e("hasMap=", hashMap.toString());
	}
}
