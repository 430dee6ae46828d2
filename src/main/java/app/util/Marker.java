package app.util;

/**
 * Declares no members of its own; it only inherits the supertype.
 */
public interface Marker extends kotlin.Function<Object> {}
