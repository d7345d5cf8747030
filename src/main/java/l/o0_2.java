package l;

/**
 * Marks a value that is never null.
 */
public @interface o0_2 {
}
