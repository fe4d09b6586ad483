package util.function;

import kotlin.Function;

/**
 * Three-argument function returning R; extends Function like the other arities.
 */
public interface Function3<P1, P2, P3, R> extends Function<R> {
    public R invoke(P1 p1, P2 p2, P3 p3);
}
