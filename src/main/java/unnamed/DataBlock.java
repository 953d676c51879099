/*
 * Pairs an int type tag with a byte array, both set in the constructor and only read afterwards.
 */
package unnamed;

public final class DataBlock {
   private int type;
   private byte[] data;

   public DataBlock(int type, byte[] data) {
      this.type = 0;
      this.data = null;
      this.type = type;
      this.data = data;
   }

   public final byte[] getData() {
      return this.data;
   }

   public final int getType() {
      return this.type;
   }
}
