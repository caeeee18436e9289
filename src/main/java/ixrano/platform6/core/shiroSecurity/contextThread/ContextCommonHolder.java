package ixrano.platform6.core.shiroSecurity.contextThread;

// Holds, per thread, the session cookie id of the request the thread works for (also on pool threads).
public class ContextCommonHolder {

    private static final ThreadLocal<String> COOKE_MID = new ThreadLocal<String>();

    private ContextCommonHolder() {
    }

    public static void setCookeMid(String cookeMid) {
        if (cookeMid == null) {
            COOKE_MID.remove();
        } else {
            COOKE_MID.set(cookeMid);
        }
    }

    public static String getCookeMid() {
        return COOKE_MID.get();
    }
}
