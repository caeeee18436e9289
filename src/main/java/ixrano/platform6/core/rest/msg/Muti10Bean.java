package ixrano.platform6.core.rest.msg;

/** A request body that carries 10 positional values, dto1 to dto10, to a REST service. */
public class Muti10Bean<T1,T2,T3,T4,T5,T6,T7,T8,T9,T10> extends Muti9Bean<T1,T2,T3,T4,T5,T6,T7,T8,T9> {
    private T10 dto10;

    public Muti10Bean() {
    }

    public Muti10Bean(T1 dto1, T2 dto2, T3 dto3, T4 dto4, T5 dto5, T6 dto6, T7 dto7, T8 dto8, T9 dto9, T10 dto10) {
        super(dto1, dto2, dto3, dto4, dto5, dto6, dto7, dto8, dto9);
        this.dto10 = dto10;
    }

    public T10 getDto10() {
        return dto10;
    }

    public void setDto10(T10 dto10) {
        this.dto10 = dto10;
    }
}
