package util.function;

import core.BaseFunction;

/**
 * Two-argument function returning R; extends BaseFunction like the other arities.
 */
public interface Function2<P1, P2, R> extends BaseFunction<R> {
    public R invoke(P1 p1, P2 p2);
}
