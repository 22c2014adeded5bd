package in.co.evmetra.mychat;

/**
 * Registration intent service class calls this preference to
 * store & retrieve the status of registration & Token in the app's shared preferences.
 */
public class QuickstartPreferences {
    public static String url_name="portal.example/";
    public static String attach_url_name="portal.example/";
public static final String SCODE = "SCODE";


/**
 * Key under which the user's registration number is stored and sent as "rno".
 */
public static final String USERNAME = "UNAME";
/**
 * Key holding the push token.
 */
public static final String PUSH_TOKEN = "TAG";
public static final String APNO="APNO";
public static final String STUDENTNAME = "SNAME";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_RESULT = "Token";

    public static String sender_id="";


}
