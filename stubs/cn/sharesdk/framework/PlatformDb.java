package cn.sharesdk.framework;

/** Stand-in for ShareSDK's store of a platform's signed-in user. */
public class PlatformDb {
    String token;
    String userId;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
