/*
 * Checked exception with a message, thrown by the ingest response steps on failure.
 */
package EVNETIX;

 public class InvalidValueException extends Exception {
    public InvalidValueException(String msg) {
        super(msg);
    }
 }
