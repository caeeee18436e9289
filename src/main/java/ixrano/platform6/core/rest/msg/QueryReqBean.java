package ixrano.platform6.core.rest.msg;

public class QueryReqBean<T> {
}
