package ixrano.platform6.commons.utils;

public class UtilString {
}
