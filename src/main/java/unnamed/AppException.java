/*
 * Checked exception raised with either a message or an int code.
 */
package unnamed;

public final class AppException extends Exception {

    public AppException(String msg) {
        super(msg);
    }

    public AppException(int code) {
    }
}
