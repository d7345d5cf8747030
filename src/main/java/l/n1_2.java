package l;

/**
 * Marks a method that must be called on a worker thread, as it does disk or network work.
 */
public @interface n1_2 {
}
