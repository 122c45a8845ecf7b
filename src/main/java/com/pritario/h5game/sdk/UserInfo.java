package com.pritario.h5game.sdk;

/**
 * The logged-in user as LoginXJ keeps it: the SDK's login answer, the page's verified user
 * and the device facts from the SDK info.
 */
public class UserInfo {
    public String code;
    public String xx_game_id;
    public String channel;
    public String ext_info;
    public String xx_game_secret;
    public String is_adult;
    public String deviceId;
    public String deviceInfo;
    public String userId;
    public String userName;
    public String token;
    public String androidId;
    public String imei;
    public String deviceType;
    public String osVersion;
    public String network;
    public String operator;
}
