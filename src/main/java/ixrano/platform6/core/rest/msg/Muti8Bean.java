package ixrano.platform6.core.rest.msg;

/** A request body that carries 8 positional values, dto1 to dto8, to a REST service. */
public class Muti8Bean<T1,T2,T3,T4,T5,T6,T7,T8> extends Muti7Bean<T1,T2,T3,T4,T5,T6,T7> {
    private T8 dto8;

    public Muti8Bean() {
    }

    public Muti8Bean(T1 dto1, T2 dto2, T3 dto3, T4 dto4, T5 dto5, T6 dto6, T7 dto7, T8 dto8) {
        super(dto1, dto2, dto3, dto4, dto5, dto6, dto7);
        this.dto8 = dto8;
    }

    public T8 getDto8() {
        return dto8;
    }

    public void setDto8(T8 dto8) {
        this.dto8 = dto8;
    }
}
