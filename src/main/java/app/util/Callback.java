package app.util;

/**
 * Takes one value and returns an Object; implementers define both.
 */
public interface Callback extends t2.a_2 { Object invoke(Object value); }
