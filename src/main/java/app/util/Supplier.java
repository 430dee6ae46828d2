package app.util;

// Support types
public interface Supplier extends kotlin.Function<Object> { Object getValue(); }
