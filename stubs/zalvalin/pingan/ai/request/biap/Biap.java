// Stand-in for the PingAn request SDK's address book (outside SDK). Each page's address is the
// setting biap.url (system property, default a server on this machine) plus the page's name.
package zalvalin.pingan.ai.request.biap;

public class Biap {
    private static final Biap INSTANCE = new Biap();

    public static Biap getInstance() {
        return INSTANCE;
    }

    private static String url(String page) {
        return System.getProperty("biap.url", "http://127.0.0.1:8080/essc/") + page;
    }

    public String getIndexUrl() { return url("index"); }
    public String getMainUrl() { return url("main"); }
    public String getLoginUrl() { return url("login"); }
    public String getScanCodeLogin() { return url("scanCodeLogin"); }
    public String getImpowerLogin() { return url("impowerLogin"); }
    public String getSetPwd() { return url("setPwd"); }
    public String getCheckCard() { return url("checkCard"); }
    public String getLogoutValidatePwd() { return url("logoutValidatePwd"); }
    public String getValidateOpt() { return url("validateOpt"); }
    public String getChangePwd() { return url("changePwd"); }
    public String getResetOpt() { return url("resetOpt"); }
    public String getQrCode() { return url("qrCode"); }
    public String getQr() { return url("qr"); }
    public String getFaceValidate() { return url("faceValidate"); }
    public String getRealPerson() { return url("realPerson"); }
    public String getOwnCard() { return url("ownCard"); }
}
