package app.util;

/**
 * Takes one value and returns an Object; implementers define both.
 */
public interface Callback extends kotlin.Function<Object> { Object invoke(Object value); }
