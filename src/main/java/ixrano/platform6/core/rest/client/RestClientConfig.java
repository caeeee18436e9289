package ixrano.platform6.core.rest.client;

import ixrano.platform6.core.properties.PlatformProperties;

/** Where each remote service lives: "<name>" gives its host, "<name>.isRemote" ("true" or "false") whether it is a remote engine. */
public class RestClientConfig {

    private RestClientConfig() {
    }

    public static String getRestHost(String serviceName) {
        String host = PlatformProperties.getProperty(serviceName);
        return host != null ? host : PlatformProperties.getProperty("main");
    }

    public static String getIsRemote(String serviceName) {
        return PlatformProperties.getProperty(serviceName + ".isRemote");
    }
}
