package ixrano.platform6.core.rest.msg;

/** A request body that carries 7 positional values, dto1 to dto7, to a REST service. */
public class Muti7Bean<T1,T2,T3,T4,T5,T6,T7> extends Muti6Bean<T1,T2,T3,T4,T5,T6> {
    private T7 dto7;

    public Muti7Bean() {
    }

    public Muti7Bean(T1 dto1, T2 dto2, T3 dto3, T4 dto4, T5 dto5, T6 dto6, T7 dto7) {
        super(dto1, dto2, dto3, dto4, dto5, dto6);
        this.dto7 = dto7;
    }

    public T7 getDto7() {
        return dto7;
    }

    public void setDto7(T7 dto7) {
        this.dto7 = dto7;
    }
}
