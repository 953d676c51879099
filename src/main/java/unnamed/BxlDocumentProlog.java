/*
 * Holds the header fields of a BXL document: name, type, version, timestamp, document length and
 * crc32. They are set once in the constructor, and only the length and a text dump are exposed.
 */
package unnamed;

public final class BxlDocumentProlog {
   private String name;
   private byte type;
   private short version;
   private int timestamp;
   private int documentLength;
   private int crc32;

   public BxlDocumentProlog(String name, byte type, short version, int timestamp, int documentLength, int crc32) {
      // The fields are first reset to their defaults and then overwritten, so the stored values
      // are exactly the arguments.
      this.name = null;
      this.type = 0;
      this.version = 0;
      this.timestamp = 0;
      this.documentLength = 0;
      this.crc32 = 0;
      this.name = name;
      this.type = type;
      this.version = version;
      this.timestamp = timestamp;
      this.documentLength = documentLength;
      this.crc32 = crc32;
   }

   public final int getDocumentLength() {
      return this.documentLength;
   }

   public final String toString() {
      // type is a byte, so Integer.toHexString sign-extends it, and a type of -1 prints as
      // ffffffff. crc32 is printed in hex after a 0x prefix.
      return (new StringBuffer()).append("BXLDocumentProlog[name=").append(this.name).append(", type=").append(Integer.toHexString(this.type)).append(", version=").append(this.version).append(", timestamp=").append(this.timestamp).append(", documentLength=").append(this.documentLength).append(", crc32=0x").append(Integer.toHexString(this.crc32)).append("]").toString();
   }
}
