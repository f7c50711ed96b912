/*
 * Carries one caller number and its call time, both as unchecked strings that start null.
 */
package fragment;

public class DidDetailModel {
   String CallerNumber;
   String CallTime;

    public String getCallerNumber() {
        return CallerNumber;
    }

    public void setCallerNumber(String callerNumber) {
        CallerNumber = callerNumber;
    }

    public String getCallTime() {
        return CallTime;
    }

    public void setCallTime(String callTime) {
        CallTime = callTime;
    }

}
