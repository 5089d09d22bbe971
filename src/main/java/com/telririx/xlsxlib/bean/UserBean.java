/*
 * Logged-in user's profile: id, nickname, user type, avatar URL and VIP expiry. BaseApplication
 * rebuilds it with Gson from the JSON kept in shared preferences, so field names such as
 * user_avatar must match the JSON keys.
 */
package com.telririx.xlsxlib.bean;

/**
 * 登录用户信息
 */
public class UserBean {
    private String unionid;
    private String nickname;
    private int userType;
    /**
     * 用户头像
     */
    private UserAvatarBean user_avatar;
    /**
     * VIP到期时间（毫秒时间戳）
     */
    private long vipTime;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getUserType() {
        return userType;
    }

    public UserAvatarBean getUser_avatar() {
        return user_avatar;
    }

    public long getVipTime() {
        return vipTime;
    }

    public static class UserAvatarBean {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
