/*
 * Checked exception with a message, thrown by DateTime's setters and validating constructors when
 * a field is out of range.
 */
package unnamed;

public final class DateException extends Exception {
    public DateException(String details) {
        super(details);
    }
}
