/*
 * Spring calls setApplicationContext when it creates this bean and the context is stored in a
 * static field. The static getters read that field, so they work only after the bean exists;
 * before that they throw IllegalStateException.
 */
package ixrano.platform6.core.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

// Static access to the Spring ApplicationContext for code that is not itself a bean.
@Component
public class SpringFactory implements ApplicationContextAware {

    /**
     * Volatile, so a context stored by the startup thread is seen by other threads that call the
     * static getters.
     */
    private static volatile ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        // Read once into a local, so the null check and the return use the same value.
        ApplicationContext context = applicationContext;
        if (context == null) {
            throw new IllegalStateException("Spring ApplicationContext is not set yet (SpringFactory bean not initialized)");
        }
        return context;
    }

    public static Object getBean(String name) {
        return getApplicationContext().getBean(name);
    }

    public static <T> T getBean(Class<T> type) {
        return getApplicationContext().getBean(type);
    }
}
