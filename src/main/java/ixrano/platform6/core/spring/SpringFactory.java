package ixrano.platform6.core.spring;

public class SpringFactory {
}
