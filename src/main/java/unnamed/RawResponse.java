package unnamed;

public final class RawResponse {
  
    private int code;
    
    private byte data[];

    public RawResponse(Font font, int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final byte[] getData() {
        return data;
    }

    public final int getCode() {
        return code;
    }
}
