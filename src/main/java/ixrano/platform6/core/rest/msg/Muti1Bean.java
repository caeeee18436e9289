package ixrano.platform6.core.rest.msg;

import java.io.Serializable;

/** A request body that carries 1 positional values, dto1 to dto1, to a REST service. */
public class Muti1Bean<T1> implements Serializable {
    private T1 dto1;

    public Muti1Bean() {
    }

    public Muti1Bean(T1 dto1) {
        this.dto1 = dto1;
    }

    public T1 getDto1() {
        return dto1;
    }

    public void setDto1(T1 dto1) {
        this.dto1 = dto1;
    }
}
