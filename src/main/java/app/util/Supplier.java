package app.util;

// Support types
public interface Supplier extends t2.a_2 { Object getValue(); }
