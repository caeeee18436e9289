package ixrano.platform6.commons.utils;

public class Pinyin4jUtil {
}
