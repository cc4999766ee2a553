/*
 * Holds an account's login name and password as a serializable bean with plain getters and
 * setters; the tests read getUserCount after a saved-account login.
 */
package com.example.administrator.zhongyi.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String userCount, userPassWord;

    public String getUserCount() {
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public String getUserPassWord() {
        return userPassWord;
    }

    public void setUserPassWord(String userPassWord) {
        this.userPassWord = userPassWord;
    }
}
