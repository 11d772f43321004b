/*
 * Checked exception carrying either no detail, a message, or an underlying cause.
 */
package app.barcode.core;

public final class WriterException extends Exception {

  public WriterException() {
  }

  public WriterException(String message) {
    super(message);
  }

  public WriterException(Throwable cause) {
    super(cause);
  }
}
