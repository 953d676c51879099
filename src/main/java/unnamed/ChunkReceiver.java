package unnamed;

/**
 * Keeps the image bytes of the element whose ID equals targetState; every other element's data is
 * ignored.
 */
public final class ChunkReceiver implements ParserListener {
   private final int targetState;
   private int state;
   private byte[] data;

   public ChunkReceiver(int targetState) {
      this.state = 0;
      this.data = null;
      this.targetState = targetState;
   }

   // Tracks the current element id and keeps the image data of the element with the target id
   public final void onValue(AttributeKey key, Object value) {
      // An ID only moves the state while it is not at the target, so once matched, the state stays
      // until the element starts or ends.
      if (this.state != this.targetState && key == AttributeKey.ID) {
         this.state = ((Integer)value).intValue();
         return;
      }

      if (this.state == this.targetState && key == AttributeKey.IMAGE_DATA) {
         this.data = (byte[])value;
      }
   }

   /**
    * Resetting here and in startElement keeps image data from being taken outside the matched
    * element.
    */
   public final void elementEnd() {
      this.state = 0;
   }

   public final void startElement(ElementMarker marker) {
      this.state = 0;
   }

   public final void endDocument() {
   }

   public final byte[] getData() {
      return this.data;
   }
}
