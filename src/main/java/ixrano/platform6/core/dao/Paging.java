package ixrano.platform6.core.dao;

public class Paging<T> {
}
