package ixrano.platform6.api.session;

public class SessionHelper {
}
