/*
 * Runs BgTaskDidList against the profile's DID-list endpoint and checks that it hands two numbers
 * to its callback and leaves them in the static Config.arrListDidList.
 */
package bgtask;

import static org.junit.Assert.assertEquals;

import activity.AccessBilityActivity;
import fragment.DidListModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import tcl.app.myassistant.AppTestBase;
import tcl.app.myassistant.Config;

public class DidListTest extends AppTestBase {

    @Test
    public void fetchesTheProfilesNumbersIntoConfig() throws Exception {
        registered("9876543210");
        ArrayList<DidListModel> got = new ArrayList<>();
        // Only the success callback records anything. An error or a cancel leaves got empty, so
        // the wait below is never met.
        new BgTaskDidList(new BgTaskDidList.BgTaskDidListInterface() {
            public void onSuccessDidList(ArrayList<DidListModel> obb, boolean FlagLoader) {
                got.addAll(obb);
            }

            public void onErrorDidList(String strError) {
            }

            public void onCancelDidList() {
            }
        }, Robolectric.buildActivity(AccessBilityActivity.class).setup().get(),
                "https://service.example/appsapi/getdidlist.php?usr=9876543210&pid=1001", false).execute();
        until(() -> got.size() == 2);
        // Config.arrListDidList is compared in order, DID first and then the virtual number.
        assertEquals(Arrays.asList("8010001001", "9212001001"), Config.arrListDidList);
    }
}
