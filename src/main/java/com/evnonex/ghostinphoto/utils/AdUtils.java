/*
 * Holds only string constants. The two extra keys name values of the promo intent, the preference
 * name is shared with CrossPromotion, and the class holds no state.
 */
package com.evnonex.ghostinphoto.utils;

/**
 * Keys of the promo notification's extras, the name of the promo preferences and the ad unit ids
 * read by the activities.
 */
public class AdUtils {
    public static final String APP_PACKAGE_NAME = "app_package_name";
    public static final String APP_BANNER_URL = "app_banner_url";
    public static final String FCM_CROSS_PROMO_PREF = "fcm_cross_promo_pref";
    public static final String ADMOB_AD_UNIT_ID_SECOND_PAGE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String ADMOB_AD_UNIT_ID_SHARE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}
