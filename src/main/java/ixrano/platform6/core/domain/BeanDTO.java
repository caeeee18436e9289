package ixrano.platform6.core.domain;

public class BeanDTO {
}
