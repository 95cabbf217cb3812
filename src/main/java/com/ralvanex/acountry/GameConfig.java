/*
 * Supplies fixed build settings and lookup tables for the app: store and link strings, a
 * base64-encoded billing public key, notification icon choices, and per-service credentials handed
 * back in Bundles or filled into AdParams. All members are static, and nearly every method
 * computes its answer on each call with no shared state. The one shared piece is the
 * PlasmaItemInfo list, built once when that nested class is first used and read-only afterwards.
 * Several choices hinge on local boolean flags fixed at false, so those methods always take the
 * false branch. Item ids are translated between the SQ and Plasma forms through getPlasmaItemBySQ
 * and getSQItemByPlasma, which delegate to the nested class.
 */
package com.ralvanex.acountry;

import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.ralvanex.acity.ACity;
import com.ralvanex.acity.R;

import java.util.ArrayList;

/**
 * Holds nothing but static members, so it is used without creating an instance.
 */
public class GameConfig
{
    /**
     * At 60, one frame's share of a second comes to about 16.7 ms.
     */
    public static final int FPS_LIMIT = 60;


    /**
     * The prefix ends in "id=", so appending a package id such as getPackageName() forms a
     * complete details URI.
     */
    public static String getAndroidProtocol() {
        return "market://details?id=";
    }

    public static String getPackageName() {
        return "com.ralvanex.acity";
    }

    public static String getPreferencesName() {
        return "acity_prefs";
    }

    /**
     * Returned as a bare scheme name, without the "://" separator.
     */
    public static String getUrlScheme() {
        return "socialquantumacity";
    }


    /**
     * Two keys are held here, but isKakao is fixed at false, so callers always get the key at the
     * final return.
     */
    public static String getBase64EncodedPublicKey() {
        boolean isKakao = false;
        if(isKakao) {
            return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhTh+yxwdxh1ztNHF7wnnD7AlQOVrxBYtSHgYLcYTJH8isJKEgMWkJnjy49q5RLTb9SpfLhdnmW9g5QRMcZM8JX7tZJw7M0x4fuyQm+dMubh1KlqCCZe97DUvfZIe0Fp8i/u/bre+UTq2IvabtdxKcUusKhUKxyxU+27siQOStprGhlExpEwASADw1HNMNB5Hmkn+ctBpX1sgwrfBWjdzube03qo3cGly6YgpVT3mCL8LwfJeXfXm0iH/ttqc3U+NgpZNZR9lDhcDGgDf+PyHwKmLGTB5fZkNF6oOUmhP40CQXfmUSyYzZOscWd8KBjSBtaIdVBclldX+YLexlII+tQIDAQAB";
        }
        return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzSaiZHm87CcQlTTjDZxtXnEZgBW/C95TWFYKwUG5TXn2wWe78KDUbkEGv1wBFqU9ISeuuWy8lpe6zNFUzFPWKgxFd9R/54K57ji8OhWutwnjQket4Fmod0gNmFH/IJSlKhUYmeRE3cEDYGNK+ES0JSASBHWU4pEBwnX+1cRq9+V2JFa2IAzyBLvY660AMTsMhLzafCuAyVviXJlgdH3FDXc0i0ZYUYgSv0JXW3dCAIgWPccu2WxzTJzg7A2yUV9dN5E7BmYHanIgv9o8HgaZYpHH+oN2njmA+3vFlssZQLuHXyEKbd20VEDj/AgeHRSoli20s8eIRGYPA3+uy54r5wIDAQAB";
    }


    public static Class<ACity> getAppClass() {
        return ACity.class;
    }

    public static boolean isSplashScreen()
    {
        // Derived from the delay rather than stored separately: with getSplashDelay() at 0, the
        // test 0 > 0 is false. A delay such as 1500 would make this true.
        return GameConfig.getSplashDelay() > 0;
    }

    public static long getSplashDelay()
    {
        return 0;
    }


    public static boolean useOldGPApi()
    {
        return  false;
    }

    public static boolean useOldSamsungApi()
    {
        return      false;
    }

    public static String getGCMSenderId()
    {
        boolean isIntVer = false;
        if (isIntVer)
        {
            boolean useKakao = false;
            return useKakao ? "YOUR_KAKAO_GCM_SENDER_ID" : "YOUR_INT_GCM_SENDER_ID";
        }
        return "YOUR_GCM_SENDER_ID";
    }

    public static boolean isBuildAmazon() {
        return      false;
    }

    public static int getNotificationIcon()
    {
        // Only a true isBuildAmazon() yields -1; the error is logged and -1 is still returned, so
        // callers must check for it. As built, isBuildAmazon() is false and R.drawable.icon comes
        // back.
        int icon_id = isBuildAmazon() ? -1 : getAppIconId();
        if( icon_id == -1 )
            Logger.error("[gameconfig] getNotificationIcon invalid id value: " + icon_id);

        return icon_id;
    }

    public static int getSmallNotificationIcon()
    {
        // API 21 (Lollipop) and newer get the dedicated status bar drawable; older releases reuse
        // the full app icon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.status_bar_icon : getAppIconId();
    }

    public static int getAppIconId() {
        return R.drawable.icon;
    }

    public static boolean useLargeNotifyIcon() {
        return true;
    }

    /**
     * A custom notification layout: type 0 for the content, 1 for the expanded view. This build
     * uses the system's layouts, so there is none for any type.
     */
    public static RemoteViews getRemoteViews(int type, int notifType, String title, String msg) {
        return null;
    }

    public static String getHelpshiftAppKey() {
        return "YOUR_HELPSHIFT_APP_KEY";
    }

    public static String getHelpshiftDomainName() {
        return "YOUR_HELPSHIFT_DOMAIN.helpshift.com";
    }

    public static String getHelpshiftAppId() {
        return "YOUR_HELPSHIFT_APP_ID";
    }

    /**
     * Fills the ids of an ad service; false for a service that takes none.
     */
    public static boolean getAdsParamsFromService(AdManager.ServiceType type, AdManager.AdParams params)
    {
        // A null type throws NullPointerException here, as any switch on an enum does. TAP_JOY is
        // the only case that also fills param_1; when false is returned, params is left untouched.
        switch (type) {
            case IN_MOBI:
                params.param_0 = "YOUR_INMOBI_APP_ID";
                return true;
            case MILLENNIAL:
                params.param_0 = "YOUR_MILLENNIAL_GOAL_ID";
                return true;
            case FLURRY:
                params.param_0 = "YOUR_FLURRY_API_KEY";
                return true;
            case TAP_JOY:
                params.param_0 = "YOUR_TAPJOY_APP_ID";
                params.param_1 = "YOUR_TAPJOY_SECRET_KEY";
                return true;
            default:
                return false;
        }
    }





    public static Bundle getSocNetAdapterPreferences(String socnet_name, boolean useDevServer)
    {
        Bundle bundle = new Bundle();

        // compareTo(...) == 0 holds exactly when the strings are equal. A null socnet_name throws
        // NullPointerException at this point, and a name matching no branch yields an empty
        // Bundle.
        if( socnet_name.compareTo("vk") == 0 )
        {
            // The secret's key name differs by network: "secret_key" here and for mm, "app_secret"
            // for od, "app_secret_key" for of. A reader of the Bundle must ask for the key its own
            // branch writes.
            bundle.putString("app_id", "YOUR_VK_APP_ID");
            bundle.putString("secret_key", "YOUR_VK_SECRET_KEY");
            bundle.putString("vk_iphone_secret_id", "YOUR_VK_IPHONE_SECRET_ID");
        }
        else if( socnet_name.compareTo("mm") == 0 )
        {
            // mm is the only network with separate dev-server credentials; useDevServer has no
            // effect for any other name.
            if(useDevServer)
            {
                bundle.putString("app_id", "YOUR_MM_DEV_APP_ID");
                bundle.putString("secret_key", "YOUR_MM_DEV_SECRET_KEY");
            }
            else
            {
                bundle.putString("app_id", "YOUR_MM_APP_ID");
                bundle.putString("secret_key", "YOUR_MM_SECRET_KEY");
            }
        }
        else if( socnet_name.compareTo("od") == 0 )
        {
            bundle.putString("app_id", "YOUR_OD_APP_ID");
            bundle.putString("app_secret", "YOUR_OD_APP_SECRET");
            bundle.putString("app_key", "YOUR_OD_APP_KEY");
        }
        else if (socnet_name.compareTo("fb") == 0 )
        {
            // fb gets no ids, only this boolean, currently false.
            boolean return_token = false;
            bundle.putBoolean("facebook_return_token_as_auth", return_token);
        }
        else if( socnet_name.compareTo("of") == 0 )
        {
            bundle.putString("app_id", "YOUR_OF_APP_ID");
            bundle.putString("app_name", "Megacity");
            bundle.putString("app_key", "YOUR_OF_APP_KEY");
            bundle.putString("app_secret_key", "YOUR_OF_APP_SECRET_KEY");
        }

        return bundle;
    }


    /**
     * The Fortumo services that sell by SMS: service_id and app_secret, one service for coins and
     * one for megabucks, for the networks (by the game server's network id) that have them. Any
     * other network gets an empty Bundle.
     */
    public static Bundle getFortumoPreferences(long network, boolean isCoins)
    {
        Bundle bundle = new Bundle();
        if( network == 1 )
        {
            // Both strings are picked by the same isCoins test, so the id and the secret always
            // belong to the same service.
            bundle.putString("service_id", isCoins ? "YOUR_FORTUMO_COINS_SERVICE_ID" : "YOUR_FORTUMO_MEGA_SERVICE_ID");
            bundle.putString("app_secret", isCoins ? "YOUR_FORTUMO_COINS_APP_SECRET" : "YOUR_FORTUMO_MEGA_APP_SECRET");
        }
        return bundle;
    }

	
	public static String getPlasmaItemGroupID()
	{
		// With isIntVer fixed at false, the empty string is returned and the numeric group id is
		// never reached.
		boolean isIntVer = false;
        if (isIntVer)
			return "100000030752";

		return "";
	}

    public static String getPlasmaItemBySQ(String item_id)
    {
        // Calling this first triggers initialization of PlasmaItemInfo, which builds its list
        // before the lookup runs.
        return PlasmaItemInfo.getPlasmaItemBySQ(item_id);
    }

    public static String getSQItemByPlasma(String item_id)
    {
        return PlasmaItemInfo.getSQItemByPlasma(item_id);
    }

    /**
     * A two-way lookup between SQ shop item ids and Plasma item ids, kept private so it is
     * reachable only through GameConfig's two delegating methods.
     */
    private static class PlasmaItemInfo
    {
        /**
         * An immutable pair: both fields are set once in the constructor and there are no setters.
         */
        private static class PlasmaItem
        {
            private String sqShopItem;
            private String plasmaShopItem;

            PlasmaItem(String _sqShopItem, String _plasmaShopItem)
            {
                sqShopItem = _sqShopItem;
                plasmaShopItem = _plasmaShopItem;
            }

            public String getSQItem() {return sqShopItem;}
            public String getPlasmaItem() {return plasmaShopItem;}
        };

        /**
         * Built with double-brace initialization, an anonymous ArrayList subclass whose
         * initializer block runs once during class initialization. With isIntVer false, only the
         * second branch's 35 entries are added. Within that branch, every SQ id and every Plasma
         * id appears exactly once, so lookups in both directions are unambiguous.
         */
        public static ArrayList<PlasmaItem> list = new ArrayList<PlasmaItem>(){{
            boolean isIntVer = false;
            if (isIntVer)
            {
                add(new PlasmaItem("com.ralvanex.acity.fb.10000coins.int", "000000060056"));
                add(new PlasmaItem("com.ralvanex.acity.fb.50000coins.int", "000000060057"));
                add(new PlasmaItem("com.ralvanex.acity.fb.150000coins.int", "000000060059"));
                add(new PlasmaItem("com.ralvanex.acity.fb.600000coins.int", "000000060060"));
                add(new PlasmaItem("com.ralvanex.acity.fb.1500000coins.int", "000000060061"));
                add(new PlasmaItem("com.ralvanex.acity.fb.5000000coins.int", "000000060062"));
                add(new PlasmaItem("com.ralvanex.acity.fb.12000000coins.int", "000000060063"));
                add(new PlasmaItem("com.ralvanex.acity.fb.3mega.int", "000000060048"));
                add(new PlasmaItem("com.ralvanex.acity.fb.10mega.int", "000000060049"));
                add(new PlasmaItem("com.ralvanex.acity.fb.30mega.int", "000000060050"));
                add(new PlasmaItem("com.ralvanex.acity.fb.100mega.new.int", "000000060051"));
                add(new PlasmaItem("com.ralvanex.acity.fb.250mega.int", "000000060052"));
                add(new PlasmaItem("com.ralvanex.acity.fb.750mega.int", "000000060053"));
                add(new PlasmaItem("com.ralvanex.acity.fb.1700mega.int", "000000060054"));
                add(new PlasmaItem("com.ralvanex.acity.fb.pack1.int", "000000060064"));
                add(new PlasmaItem("com.ralvanex.acity.fb.pack2.int", "000000060066"));
                add(new PlasmaItem("com.ralvanex.acity.fb.pack3.int", "000000060067"));
                add(new PlasmaItem("com.ralvanex.acity.3mega.rubin", "000001011901"));
                add(new PlasmaItem("com.ralvanex.acity.10mega.rubin", "000001011902"));
                add(new PlasmaItem("com.ralvanex.acity.30mega.rubin", "000001011903"));
                add(new PlasmaItem("com.ralvanex.acity.100mega.rubin", "000001011905"));
                add(new PlasmaItem("com.ralvanex.acity.250mega.rubin", "000001011906"));
                add(new PlasmaItem("com.ralvanex.acity.750mega.rubin", "000001011907"));
                add(new PlasmaItem("com.ralvanex.acity.1700mega.rubin", "000001011908"));
                add(new PlasmaItem("com.ralvanex.acity.3mega.drum", "000001015396"));
                add(new PlasmaItem("com.ralvanex.acity.10mega.drum", "000001015397"));
                add(new PlasmaItem("com.ralvanex.acity.30mega.drum", "000001015398"));
                add(new PlasmaItem("com.ralvanex.acity.100mega.drum", "000001015399"));
                add(new PlasmaItem("com.ralvanex.acity.250mega.drum", "000001015400"));
                add(new PlasmaItem("com.ralvanex.acity.750mega.drum", "000001015401"));
                add(new PlasmaItem("com.ralvanex.acity.1700mega.drum", "000001015402"));
            }
            else
            {
                add(new PlasmaItem("com.ralvanex.acity.mm.3mega", "000000056210"));
                add(new PlasmaItem("com.ralvanex.acity.mm.10mega", "000000056211"));
                add(new PlasmaItem("com.ralvanex.acity.mm.30mega", "000000056212"));
                add(new PlasmaItem("com.ralvanex.acity.mm.50mega", "000000056213"));
                add(new PlasmaItem("com.ralvanex.acity.mm.100mega.new", "000000056214"));
                add(new PlasmaItem("com.ralvanex.acity.mm.250mega", "000000056215"));
                add(new PlasmaItem("com.ralvanex.acity.mm.750mega", "000000056216"));

                add(new PlasmaItem("com.ralvanex.acity.vk.3mega", "000000056196"));
                add(new PlasmaItem("com.ralvanex.acity.vk.10mega", "000000056197"));
                add(new PlasmaItem("com.ralvanex.acity.vk.30mega", "000000056198"));
                add(new PlasmaItem("com.ralvanex.acity.vk.50mega", "000000056199"));
                add(new PlasmaItem("com.ralvanex.acity.vk.100mega.new", "000000056200"));
                add(new PlasmaItem("com.ralvanex.acity.vk.250mega", "000000056201"));
                add(new PlasmaItem("com.ralvanex.acity.vk.750mega", "000000056202"));

                add(new PlasmaItem("com.ralvanex.acity.od.3mega", "000000056203"));
                add(new PlasmaItem("com.ralvanex.acity.od.10mega", "000000056204"));
                add(new PlasmaItem("com.ralvanex.acity.od.30mega", "000000056205"));
                add(new PlasmaItem("com.ralvanex.acity.od.50mega", "000000056206"));
                add(new PlasmaItem("com.ralvanex.acity.od.100mega.new", "000000056207"));
                add(new PlasmaItem("com.ralvanex.acity.od.250mega", "000000056208"));
                add(new PlasmaItem("com.ralvanex.acity.od.750mega", "000000056209"));

                add(new PlasmaItem("com.ralvanex.acity.sq.3mega", "000000056182"));
                add(new PlasmaItem("com.ralvanex.acity.sq.10mega", "000000056183"));
                add(new PlasmaItem("com.ralvanex.acity.sq.30mega", "000000056184"));
                add(new PlasmaItem("com.ralvanex.acity.sq.50mega", "000000056185"));
                add(new PlasmaItem("com.ralvanex.acity.sq.100mega.new", "000000056186"));
                add(new PlasmaItem("com.ralvanex.acity.sq.250mega", "000000056187"));
                add(new PlasmaItem("com.ralvanex.acity.sq.750mega", "000000056188"));

                add(new PlasmaItem("com.ralvanex.acity.10000coins", "000000056189"));
                add(new PlasmaItem("com.ralvanex.acity.50000coins", "000000056190"));
                add(new PlasmaItem("com.ralvanex.acity.150000coins", "000000056191"));
                add(new PlasmaItem("com.ralvanex.acity.350000coins", "000000056192"));
                add(new PlasmaItem("com.ralvanex.acity.600000coins", "000000056193"));
                add(new PlasmaItem("com.ralvanex.acity.1500000coins", "000000056194"));
                add(new PlasmaItem("com.ralvanex.acity.5000000coins", "000000056195"));
            }
        }};

        /**
         * A linear scan in list order that returns the first match. Null or unknown input returns
         * "" rather than null. For example, "com.ralvanex.acity.mm.3mega" reaches the first entry
         * and returns "000000056210".
         */
        public static String getPlasmaItemBySQ(String sq_id)
        {
            if( sq_id == null ) return "";
            for( int i = 0; i < list.size(); i++ )
            {
                PlasmaItem info = list.get(i);
                if( sq_id.equals(info.getSQItem()) )
                    return info.getPlasmaItem();
            }
            return "";
        }

        /**
         * The mirror of getPlasmaItemBySQ, matching on the Plasma side. For example,
         * "000000056182" returns "com.ralvanex.acity.sq.3mega"; null or an unmatched id gives "".
         */
        public static String getSQItemByPlasma(String plasma_id)
        {
            if( plasma_id == null ) return "";
            for( int i = 0; i < list.size(); i++ )
            {
                PlasmaItem info = list.get(i);
                if( plasma_id.equals(info.getPlasmaItem()) )
                    return info.getSQItem();
            }
            return "";
        }
    };
}
