package com.naver.plug.moot.util;

/** The images a member's account has. */
public class MootAccount {
    public static final String USER_PROFILE = "profile";
    public static final String USER_COMMUNITY_BG = "communityBg";
}
