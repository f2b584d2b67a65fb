/*
 * Names the user a purchase belongs to by channel and id. Either value may stay null when a
 * single-argument constructor is used, and the setters can fill it in later.
 */
package com.milevo.mobill.api.model;

import com.milevo.mobill.util.ObjectUtils;

/**
 * The user a purchase is made for: channel and user id.
 */
public class UserSession {
    private UserChannel userChannel;
    private String userId;

    public UserSession(String userId) {
        this.userId = userId;
    }

    public UserSession(UserChannel userChannel) {
        this.userChannel = userChannel;
    }

    public UserSession(UserChannel userChannel, String userId) {
        this.userChannel = userChannel;
        this.userId = userId;
    }

    public UserChannel getUserChannel() {
        return userChannel;
    }

    public void setUserChannel(UserChannel userChannel) {
        this.userChannel = userChannel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * True only when userId is non-null and non-empty. The channel plays no part, so a session
     * built from a channel alone counts as unregistered.
     */
    public boolean isRegisteredUser() {
        return !ObjectUtils.isEmpty(userId);
    }

    @Override
    public String toString() {
        return "UserSession{userChannel=" + userChannel + ", userId=" + userId + "}";
    }
}
