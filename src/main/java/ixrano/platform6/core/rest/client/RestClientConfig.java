package ixrano.platform6.core.rest.client;

public class RestClientConfig {
}
