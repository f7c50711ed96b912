package tcl.app.myassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import activity.AccessBilityActivity;
import bgtask.BgTaskDidDetail;
import bgtask.BgTaskDidList;
import fcm.BgTaskHitFcmToken;
import fragment.DidDetailModel;
import fragment.DidListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import standin.ContactsStandIn;

public class RulesTest extends AppTestBase {

    @Test
    public void isNumericTakesOnlyARunOfDigits() {
        assertTrue(Config.isNumeric("1234"));
        assertFalse(Config.isNumeric(""));
        assertFalse(Config.isNumeric("12a"));
        assertFalse(Config.isNumeric("98765,"));
    }

    @Test
    public void aMobileNumberIsTenDigitsOrMoreOptionallyLedByPlus() {
        assertTrue(Config.isValidMno("9876543210"));
        assertTrue(Config.isValidMno("+919876543210"));
        assertEquals("9876543210", Config.getLast10DigitMno("+919876543210"));
        assertFalse(Config.isValidMno(""));
        assertFalse(Config.isValidMno("98765abcde"));
        assertFalse(Config.isValidMno("98765 43210"));
        assertFalse(Config.isValidMno("987654321"));
    }

    @Test
    public void contactNameIsLookedUpByNumberOrMarkedMissing() {
        ContactsStandIn.install().add("Asha", "+91 98765 43210");
        assertEquals("Asha", Config.getContactName(app, "9876543210"));
        assertEquals("X-X", Config.getContactName(app, "9811122233"));
    }

    /** Records what a BgTask reports. */
    static class Outcome implements BgTask.BgTaskInterface {
        final List<String> said = new ArrayList<>();

        public void onSuccess(String result, boolean Flag) {
            said.add(result);
        }

        public void onCancel() {
            said.add("cancelled");
        }

        public void onError(String message) {
            said.add(message);
        }
    }

    @Test
    public void bgTaskReportsTheReplyAFailureOrACancel() throws Exception {
        AccessBilityActivity screen = Robolectric.buildActivity(AccessBilityActivity.class).setup().get();
        Outcome outcome = new Outcome();
        new BgTask(outcome, screen, "https://service.example/appsapi/getdidlist.php?usr=1&pid=none", false).execute();
        until(() -> outcome.said.size() == 1);
        assertTrue(outcome.said.get(0).startsWith("{\"Status\":\"error\""));

        new BgTask(outcome, screen, "https://service.example/appsapi/getdidlist.php", true).execute();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).cancel();
        until(() -> outcome.said.size() == 3);
        assertTrue(outcome.said.subList(1, 3).contains("cancelled"));

        server.stop();
        new BgTask(outcome, screen, "https://service.example/appsapi/getdidlist.php", false).execute();
        until(() -> outcome.said.size() == 4);
        assertEquals("Server not responding.", outcome.said.get(3));
    }

    /** Records what the other background tasks report. */
    static class Said extends ArrayList<String> implements BgTaskDidDetail.BgTaskDidDetailInterface,
            BgTaskDidList.BgTaskDidListInterface, BgTaskHitFcmToken.BgTaskFcmInterface {
        public void onSuccessDidDetail(ArrayList<DidDetailModel> obb, boolean FlagLoader) { add("calls"); }
        public void onErrorDidDetail(String strError) { add(strError); }
        public void onCancelDidDetail() { add("cancelled"); }
        public void onSuccessDidList(ArrayList<DidListModel> obb, boolean FlagLoader) { add("numbers"); }
        public void onErrorDidList(String strError) { add(strError); }
        public void onCancelDidList() { add("cancelled"); }
        public void fcmSuccess(String result) { add(result); }
        public void fcmError(String result) { add(result); }
        public void fcmCancle() { add("cancelled"); }
    }

    @Test
    public void aFinishedRequestWithItsProgressDialogIsNoCancel() throws Exception {
        AccessBilityActivity screen = Robolectric.buildActivity(AccessBilityActivity.class).setup().get();
        Said said = new Said();
        new BgTaskDidDetail(said, screen, "https://calls.example/appsapi/getcalldetails.php?did=9212001001&page=1&count=2", true).execute();
        new BgTaskDidList(said, screen, "https://service.example/appsapi/getdidlist.php?pid=none", false).execute();
        // without Play services there is no token to send
        new BgTaskHitFcmToken(said, screen).execute();
        until(() -> said.size() >= 3);
        assertEquals(Arrays.asList("calls", "Unknown profile.", "registration failed"), said);
    }

    @Test
    public void callTimesAreLabelledTodayYesterdayDayMonthOrWithTheYear() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar when = Calendar.getInstance();
        assertEquals("Today 02:07 PM", DateParser.getFormattedTime(day.format(when.getTime()) + " 14:07:00"));
        when.add(Calendar.DATE, -1);
        assertEquals("Yesterday 09:15 AM", DateParser.getFormattedTime(day.format(when.getTime()) + " 09:15:00"));
        // a day of this year that is neither today nor yesterday
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String other = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) > 3 ? "-01-01" : "-12-31";
        assertEquals((other.equals("-01-01") ? "1 Jan" : "31 Dec") + " 12:00 AM",
                DateParser.getFormattedTime(year + other + " 00:00:00"));
        assertEquals("5 Mar 2020 06:40 PM", DateParser.getFormattedTime("2020-03-05 18:40:00"));
    }

    @Test
    public void generatorPrintsAFieldAndItsAccessorsForEachName() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            GS_Generator.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String source = printed.toString();
        assertTrue(source.startsWith("Total Fields: 18\nprivate String DeviceId;\n"));
        assertTrue(source.contains("public String getTitles() { return Titles;  }\n"
                + "public void setTitles(String Titles){ this.Titles = Titles;}"));
    }
}
