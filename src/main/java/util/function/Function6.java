package util.function;

import kotlin.Function;

/**
 * Declares no invoke method, so it adds nothing beyond Function.
 */
public interface Function6<P1, P2, P3, P4, P5, P6, R> extends Function<R> {
}
