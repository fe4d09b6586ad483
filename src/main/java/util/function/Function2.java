package util.function;

import kotlin.Function;

/**
 * Two-argument function returning R; extends Function like the other arities.
 */
public interface Function2<P1, P2, R> extends Function<R> {
    public R invoke(P1 p1, P2 p2);
}
