package com.vellerel.h32.wanxin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellerel.h32.wanxin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xlyx_xingjia";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "5.00";
  public static final String ChannelId = "";
  public static final String Cid = "0";
  public static final int GameId = 30;
  public static final String URL = "https://login.game.example/login/login";
  public static final String UrlHeadersReferer = "https://res.game.example/";
  public static final int AppLogAid = -1;
  public static final String AppLogChannel = "";
  public static final double SdkVer = 1.3;
  public static final int CacheSize = 1000;
  public static final String AppSecretKey = "";
  public static final String TurboAppChannel = "";
  public static final String TurboAppName = "";
  public static final String TurboAppId = "";
  public static final String UserActionSetId = "";
  public static final boolean isShowSplashAnim = false;
  public static final boolean isNeedLoadAssetsRes = true;
}
