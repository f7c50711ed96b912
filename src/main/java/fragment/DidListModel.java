/*
 * Wraps one string, read and written as the DID through getDid and setDid.
 */
package fragment;

public class DidListModel {


    String _mno;

    public String getDid() {
        return _mno;
    }

    public void setDid(String _mno) {
        this._mno = _mno;
    }
}
