package app.util;

/**
 * Declares no members of its own; it only inherits the supertype.
 */
public interface Marker extends t2.a_2 {}
