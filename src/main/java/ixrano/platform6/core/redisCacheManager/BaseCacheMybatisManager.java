package ixrano.platform6.core.redisCacheManager;

public class BaseCacheMybatisManager {
}
