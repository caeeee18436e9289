package ixrano.platform6.core.rest.msg;

/** A request body that carries 6 positional values, dto1 to dto6, to a REST service. */
public class Muti6Bean<T1,T2,T3,T4,T5,T6> extends Muti5Bean<T1,T2,T3,T4,T5> {
    private T6 dto6;

    public Muti6Bean() {
    }

    public Muti6Bean(T1 dto1, T2 dto2, T3 dto3, T4 dto4, T5 dto5, T6 dto6) {
        super(dto1, dto2, dto3, dto4, dto5);
        this.dto6 = dto6;
    }

    public T6 getDto6() {
        return dto6;
    }

    public void setDto6(T6 dto6) {
        this.dto6 = dto6;
    }
}
