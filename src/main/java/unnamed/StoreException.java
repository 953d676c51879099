package unnamed;

/**
 * Unchecked, so RecordIndexStore can throw it without declaring it.
 */
public final class StoreException extends RuntimeException {
    public StoreException(String message) {
        super(message);
    }
}
