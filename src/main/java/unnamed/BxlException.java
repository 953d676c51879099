/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package unnamed;

public final class BxlException extends RuntimeException {
  public BxlException() {
    super(); 
  }

  public BxlException(String message) {
    super(message);
  }
}
