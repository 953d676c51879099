package unnamed;

import java.io.InputStream;

/**
 * A simple structure class tying a byte stream to a meaningful name-string
 */
public final class NamedStream {
  /**
   * The byte stream
   */
  public final InputStream stream;
  
  
  /**
   * Name of the stream
   */
  public final String name;
  
  
  /**
   * Both fields are fixed at construction.
   */
  public NamedStream(InputStream stream, int length, String name) {
    this.stream = stream; 
    this.name = name; 
  }
}
