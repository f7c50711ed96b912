/*
 * Holds one message record as five strings: sender, formatted time, body, matched keyword and a
 * millisecond time. They are set through the five-argument constructor or the setters and read
 * back through paired getters, with nothing parsed or checked on the way.
 */
package fragment;

/**
 * Modal Of Msg
 */
public class CallsModel {

    String _sender;
    String _time;
    String _msgBody;
    String _matchKeyword;
    String _times_inMilles;

    /**
     * Leaves every field null until the setters run.
     */
    public CallsModel(){}

    public CallsModel(String _sender, String _time, String _msgBody, String _matchKeyword, String _times_inMilles) {
        this._sender = _sender;
        this._time = _time;
        this._msgBody = _msgBody;
        this._matchKeyword = _matchKeyword;
        this._times_inMilles = _times_inMilles;
    }

    public String getSender() {
        return _sender;
    }

    public void setSender(String _sender) {
        this._sender = _sender;
    }

    /**
     * Returns _time exactly as it was stored, so any formatting has to happen before it is set.
     */
    public String getMsgFormatedTime() {
        return _time;
    }

    public void setMsgFormatedTime(String _time) {
        this._time = _time;
    }

    public String getMsgBody() {
        return _msgBody;
    }

    public void setMsgBody(String _msgBody) {
        this._msgBody = _msgBody;
    }

    public String getMsgMatchKeyWord() {
        return _matchKeyword;
    }

    public void setMsgMatchKeyWord(String _matchKeyword) {
        this._matchKeyword = _matchKeyword;
    }

    /**
     * The millisecond time is kept as a String, so a caller must parse it before comparing or
     * sorting by it.
     */
    public String getMsgTimesInMilles() {
        return _times_inMilles;
    }

    /**
     * Writes the same field that getMsgTimesInMilles reads, despite the differing name.
     */
    public void setMsgMsgTimesInMilles(String _times_inMilles) {
        this._times_inMilles = _times_inMilles;
    }
}
