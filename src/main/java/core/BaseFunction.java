package core;

/**
 * Common parent of the util.function interfaces; R is the result type of their invoke.
 */
public interface BaseFunction<R> {
}
