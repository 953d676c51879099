package unnamed;

/**
 * Keeps the image bytes of the element whose ID equals targetId; every other element's data is
 * ignored.
 */
public final class ChunkReceiver implements ParserListener {
   private final int targetId;
   private int currentId;
   private byte[] data;

   public ChunkReceiver(int targetId) {
      this.currentId = 0;
      this.data = null;
      this.targetId = targetId;
   }

   // Tracks the current element id and keeps the image data of the element with the target id
   public final void onValue(AttributeKey key, Object value) {
      // An ID only moves the current id while it is not the target, so once matched, the id stays
      // until the element starts or ends.
      if (this.currentId != this.targetId && key == AttributeKey.ID) {
         this.currentId = ((Integer)value).intValue();
         return;
      }

      if (this.currentId == this.targetId && key == AttributeKey.IMAGE_DATA) {
         this.data = (byte[])value;
      }
   }

   /**
    * Resetting here and in startElement keeps image data from being taken outside the matched
    * element.
    */
   public final void elementEnd() {
      this.currentId = 0;
   }

   public final void startElement(ElementMarker marker) {
      this.currentId = 0;
   }

   public final void endDocument() {
   }

   public final byte[] getData() {
      return this.data;
   }
}
