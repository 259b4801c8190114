package com.caldanor.instaloginparameters;

/** The JSON (Gson field names) signed and sent with a follow or unfollow. */
public class UserUnfollowParameters {

    private String _uuid;
    private String _uid;
    private String user_id;
    private String _csrftoken;
    private String radio_type;

    public UserUnfollowParameters(String uuid, String uid, String userId, String csrfToken, String radioType) {
        this._uuid = uuid;
        this._uid = uid;
        this.user_id = userId;
        this._csrftoken = csrfToken;
        this.radio_type = radioType;
    }
}
