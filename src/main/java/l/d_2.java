package l;

/**
 * Marks a method that may be called on any thread.
 */
public @interface d_2 {
}
