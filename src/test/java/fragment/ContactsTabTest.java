/*
 * Checks how the contacts tab loads phone contacts. FrgContactList pages rows from the loader's
 * cursor into its adapter list, fifty at first and the rest once the list is scrolled to its end.
 * It starts over when the loader delivers a new cursor. BgTaskContactLoader is also run alone on a
 * fixed cursor to check how it filters, normalises and sorts rows. The shown helper reads the
 * adapter's list directly and returns an empty list while no adapter is set.
 */
package fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;

import activity.AccessBilityActivity;
import activity.MyAssistActivity;
import bgtask.BgTaskContactLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.ContactsStandIn;
import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.R;

public class ContactsTabTest extends AppTestBase {

    @Test
    public void contactsArePagedSortedAndStartWithTheFirstRow() throws Exception {
        ContactsStandIn contacts = ContactsStandIn.install();
        // Sixty contacts go in from 69 down to 10. Each page takes the next cursor rows and is
        // sorted on its own, so page one reads 20 up to 69 and page two reads 10 up to 19.
        for (int i = 69; i >= 10; i--) {
            contacts.add("Contact " + i, "98765432" + i);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MyAssistActivity main = Robolectric.buildActivity(MyAssistActivity.class).setup().get();
        main.findViewById(R.id.linearLayoutContact).performClick();
        until(() -> main.findViewById(R.id.recyclerview) != null && shown(main).size() == 50);
        // rows 0-49 hold Contact 69 down to Contact 20
        assertEquals("Contact 20", shown(main).get(0).getContactName());
        assertEquals("Contact 69", shown(main).get(49).getContactName());
        assertEquals("9876543269", shown(main).get(49).getMobileNumber());

        ((RecyclerView) main.findViewById(R.id.recyclerview)).scrollToPosition(49);
        // Scrolling to the last loaded row fetches the next page, which holds the remaining ten.
        until(() -> shown(main).size() == 60);
        assertEquals("Contact 10", shown(main).get(50).getContactName());
        assertEquals("Contact 19", shown(main).get(59).getContactName());

        // a change to the contacts hands the loader's new cursor over: the list starts anew
        contacts.add("Contact 70", "9876543270");
        // Loader 1 is the one feeding this tab, and onContentChanged makes it deliver a fresh
        // cursor.
        main.getSupportLoaderManager().getLoader(1).onContentChanged();
        until(() -> shown(main).size() != 60);
        // The list is replaced, not appended to: it holds fifty rows again, and the new first page
        // again starts at Contact 20.
        assertEquals(50, shown(main).size());
        assertEquals("Contact 20", shown(main).get(0).getContactName());
    }

    private static List<ContactModel> shown(MyAssistActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerview);
        return list.getAdapter() == null ? new ArrayList<ContactModel>()
                : ((FrgContactList.ContactAdapter) list.getAdapter()).adapterList;
    }

    @Test
    public void loaderDropsRepeatsAndShortNumbersAndSortsByName() throws Exception {
        // Six rows: a lowercase name, one number under two names, a second number for Asha, a
        // five-digit number and one plain row.
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        cursor.addRow(new Object[]{"ravi", "+91 98111 22233"});
        cursor.addRow(new Object[]{"Asha", "98765 43210"});
        cursor.addRow(new Object[]{"Asha", "9000000000"});
        cursor.addRow(new Object[]{"Meena", "98765 43210"});
        cursor.addRow(new Object[]{"Short", "12345"});
        cursor.addRow(new Object[]{"Bina", "9123456789"});
        List<ContactModel> page = new ArrayList<>();
        int[] next = {0};
        new BgTaskContactLoader(new BgTaskContactLoader.BgTaskContactLoaderInterface() {
            @Override
            public void onSuccessContactLoader(ArrayList<ContactModel> obb, int cursorIndex, boolean Flag) {
                page.addAll(obb);
                next[0] = cursorIndex;
            }
        }, Robolectric.buildActivity(AccessBilityActivity.class).setup().get(), cursor, true, -1).execute();
        // next stays 0 until the callback runs, so a non-zero value signals that the task has
        // finished.
        until(() -> next[0] != 0);
        // The index reaches 6 because all six rows were read, yet only three survive. Asha's
        // second row and Meena's repeat of Asha's number are dropped, and so is the five-digit
        // number. Names get a capital first letter and spaces leave the numbers, giving Asha,
        // Bina, Ravi.
        assertEquals(6, next[0]);
        assertEquals(3, page.size());
        assertEquals("Asha", page.get(0).getContactName());
        assertEquals("9876543210", page.get(0).getMobileNumber());
        assertEquals("Bina", page.get(1).getContactName());
        assertEquals("Ravi", page.get(2).getContactName());
        assertEquals("+919811122233", page.get(2).getMobileNumber());
        cursor.close();
    }
}
