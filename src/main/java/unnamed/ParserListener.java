/*
 * Callbacks a parser uses to report elements, values and the document's end.
 */
package unnamed;

public interface ParserListener {
  public void endDocument();

  public void startElement(ElementMarker marker);
  public void elementEnd();

  public void onValue(AttributeKey key, Object value);
}
