package ixrano.platform6.core.rest.msg;

/** A request body that carries 9 positional values, dto1 to dto9, to a REST service. */
public class Muti9Bean<T1,T2,T3,T4,T5,T6,T7,T8,T9> extends Muti8Bean<T1,T2,T3,T4,T5,T6,T7,T8> {
    private T9 dto9;

    public Muti9Bean() {
    }

    public Muti9Bean(T1 dto1, T2 dto2, T3 dto3, T4 dto4, T5 dto5, T6 dto6, T7 dto7, T8 dto8, T9 dto9) {
        super(dto1, dto2, dto3, dto4, dto5, dto6, dto7, dto8);
        this.dto9 = dto9;
    }

    public T9 getDto9() {
        return dto9;
    }

    public void setDto9(T9 dto9) {
        this.dto9 = dto9;
    }
}
