package ixrano.platform6.core.properties;

public class PlatformConstant {
}
