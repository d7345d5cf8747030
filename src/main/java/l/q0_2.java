package l;

/**
 * Marks a value that may be null.
 */
public @interface q0_2 {
}
