package com.caldanor.utils;

public class UserSearchModel {

    private String pk;
    private String username;
    private String full_name;
    private String profile_pic_url;

    public UserSearchModel(String pk, String username, String full_name, String profile_pic_url) {
        this.pk = pk;
        this.username = username;
        this.full_name = full_name;
        this.profile_pic_url = profile_pic_url;
    }

    public String getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }
}
