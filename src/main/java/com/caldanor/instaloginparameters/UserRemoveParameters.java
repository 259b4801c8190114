package com.caldanor.instaloginparameters;

/** The JSON (Gson field names) signed and sent when a follower is removed. */
public class UserRemoveParameters {

    private String _uuid;
    private String _uid;
    private String user_id;
    private String _csrftoken;

    public UserRemoveParameters(String uuid, String uid, String userId, String csrfToken) {
        this._uuid = uuid;
        this._uid = uid;
        this.user_id = userId;
        this._csrftoken = csrfToken;
    }
}
