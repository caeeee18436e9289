package ixrano.platform6.core.shiroSecurity.contextThread;

public class ContextCommonHolder {
}
