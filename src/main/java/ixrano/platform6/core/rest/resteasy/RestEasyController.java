package ixrano.platform6.core.rest.resteasy;

public @interface RestEasyController {
}
