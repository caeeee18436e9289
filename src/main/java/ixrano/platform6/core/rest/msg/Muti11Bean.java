package ixrano.platform6.core.rest.msg;

/** A request body that carries 11 positional values, dto1 to dto11, to a REST service. */
public class Muti11Bean<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10,T11> extends Muti10Bean<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10> {
    private T11 dto11;

    public Muti11Bean() {
    }

    public Muti11Bean(T1 dto1, T2 dto2, T3 dto3, T4 dto4, T5 dto5, T6 dto6, T7 dto7, T8 dto8, T9 dto9, T10 dto10, T11 dto11) {
        super(dto1, dto2, dto3, dto4, dto5, dto6, dto7, dto8, dto9, dto10);
        this.dto11 = dto11;
    }

    public T11 getDto11() {
        return dto11;
    }

    public void setDto11(T11 dto11) {
        this.dto11 = dto11;
    }
}
