package ixrano.platform6.core.rest.msg;

/** A request body that carries 3 positional values, dto1 to dto3, to a REST service. */
public class Muti3Bean<T1,T2,T3> extends Muti2Bean<T1,T2> {
    private T3 dto3;

    public Muti3Bean() {
    }

    public Muti3Bean(T1 dto1, T2 dto2, T3 dto3) {
        super(dto1, dto2);
        this.dto3 = dto3;
    }

    public T3 getDto3() {
        return dto3;
    }

    public void setDto3(T3 dto3) {
        this.dto3 = dto3;
    }
}
