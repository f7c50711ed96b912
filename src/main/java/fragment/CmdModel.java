/*
 * Holds four independent strings, All, Busy, UA and UR, each behind a plain getter and setter, all
 * starting null.
 */
package fragment;

public class CmdModel {
    String All;

    public String getAll() {
        return All;
    }

    public void setAll(String all) {
        All = all;
    }

    public String getBusy() {
        return Busy;
    }

    public void setBusy(String busy) {
        Busy = busy;
    }

    public String getUA() {
        return UA;
    }

    public void setUA(String UA) {
        this.UA = UA;
    }

    public String getUR() {
        return UR;
    }

    public void setUR(String UR) {
        this.UR = UR;
    }

    /**
     * These fields are instance fields like All above; declaring them after the accessors changes
     * nothing.
     */
    String Busy;
    String UA;
    String UR;
}
