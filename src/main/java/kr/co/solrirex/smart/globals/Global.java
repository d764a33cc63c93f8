package kr.co.solrirex.smart.globals;

/**
 * Static fields shared across the app; each stays null until assigned.
 */
public class Global {
    // app url
    public static String appUrl;

    // unique identification of device
    public static String uuid;

    // fcm token
    public static String fcmToken;

    public static String token;

}
