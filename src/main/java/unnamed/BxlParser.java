package unnamed;

import com.velvelor.cameleon.DebugLog;
import com.velvelor.cameleon.ProgressReporter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

/**
 * Reads a BXL document (signature, header, then a stream of marker bytes) and reports elements and
 * values to the listener. When an object store is set, it also builds a rewritten copy of the
 * stream in which inline byte arrays are replaced by record indices.
 */
public final class BxlParser {
  private static final byte[] SIGNATURE = {'B', 'X', 'L'};
  private ParserListener listener;
  private boolean finished = false;
  private ByteArrayOutputStream output;
  private DataStore objectStore;
  private ProgressReporter progressListener;

  
  public BxlParser() {
  }
  
  /**
   * Resets this parser: drops the listener, clears the finished flag,
   * closes the OutputStream, closes and drops the object store and drops
   * the progress listener.
   * 
   * In essence, calling this method "resets" the parser so 
   * that it may be reused. 
   */
  public final void reset() {
    listener = null; 
    finished = false; 
    
    // Closing a ByteArrayOutputStream has no effect and the field is kept, so getOutput still
    // returns the last copy after a reset.
    if (output != null) {
      try {
        output.close(); 
      } catch (IOException e) {
      }
    }
    
    if(objectStore != null) {
      objectStore.close(); 
      objectStore = null; 
    }
    
    progressListener = null;
  }


  public final void setObjectStore(DataStore objectStore) {
    this.objectStore = objectStore; 
  }

  
  /**
   * Returns a new array holding the rewritten stream from the last parse that ran with an
   * object store, or null if there was none.
   */
  public final byte[] getOutput() {
    if (output != null) {
      return output.toByteArray(); 
    } else {
      return null; 
    }
  }
  
  
  /**
   * Parses a BXL document from the stream and passes its elements and
   * values to the listener.
   */
  public final synchronized void parse(InputStream input) 
  throws IOException, AppException {

    // Without input or a listener, parse returns without reading anything.
    if (input == null) {
      return; 
    }
    
    if (listener == null) {
      return; 
    }
    
    DataOutputStream dos = null;

    // The rewritten copy is only built when an object store is set; otherwise dos stays null and
    // every write below is skipped.
    if (objectStore != null) {
      output = new ByteArrayOutputStream();
      dos = new DataOutputStream(output);
    }
    
    DataInputStream in = new DataInputStream(input);
    
    /*
     * Read in the BXL file signature and verify that it is indeed 
     * a BXL file
     */
    BxlDocumentProlog prolog = readHeader(in, dos);
    
    // The total is the length declared in the header; bytesRead counts only bytes after the
    // header.
    if (progressListener != null) {
      progressListener.setTotal(prolog.getDocumentLength()); 
    }
    
    int bytesRead = 0;
    int depth = 0;
    
    // Parsing stops at the end marker that brings depth back to zero, or once the counted bytes
    // reach the declared length, whichever comes first.
    while (!finished && bytesRead < prolog.getDocumentLength()) {
      byte value = in.readByte();
      bytesRead++;
      
      final Attribute attribute = AttributeRegistry.getAttribute(value);
      
      if(attribute == null) {
        throw new AppException(0);
      }
      
      // The marker byte is written before its payload so the copy keeps the input order.
      if(dos != null) {
        dos.write(value);
      }

      switch(attribute.getType()) {
        // element start
        case 1: {
          depth++;
          ElementMarker marker = (ElementMarker) attribute; 
          listener.startElement(marker);
          break; 
        }

        // attribute key followed by its value
        case 2: {
          try {
            final AttributeKey key = (AttributeKey) attribute;
  
            final AttributeType type = key.getDataType();
            
            Object valueObj = null;
            // Counts the payload bytes taken from the input, e.g. 2 for a short and 4 for an int;
            // it is added to bytesRead after the value is reported.
            int parsed = 0; 
  
            if (type == AttributeType.TYPE_BYTE) {
              final byte tmp = in.readByte(); 
              valueObj = new Integer(tmp); 
              
              if (dos != null) {
                dos.writeByte(tmp);
              }
              
              parsed++; 
            } else if (type == AttributeType.TYPE_SHORT) {
              short tmp = in.readShort(); 
              valueObj = new Integer(tmp);
              
              if (dos != null) {
                dos.writeShort(tmp); 
              }
              
              parsed += 2; 
            } else if (type == AttributeType.TYPE_INTEGER) {
              int tmp = in.readInt();
              valueObj = new Integer(tmp);         
              
              if (dos != null) {
                dos.writeInt(tmp); 
              }
              
              parsed += 4; 
            } else if (type == AttributeType.TYPE_BYTE_ARRAY) {
              int length;
              
              // A length of zero reports null as the value.
              if ((length = in.readInt()) != 0 ) {
                // -1 means the data is already stored and only a 2-byte index follows, hence 6
                // bytes counted. Without an object store an empty array is reported.
                if (length == -1) {
                  // the data is already stored locally, only its index follows
                  final short index = in.readShort();
                  byte[] tmp; 
                  
                  if (objectStore != null) {
                    tmp = objectStore.getRecord(index);
                    
                    listener.onValue(AttributeKey.LOCAL_OBJ_STORE_NAME, 
                        objectStore.getName()); 
                    
                    listener.onValue(AttributeKey.LOCAL_OBJ_ID, 
                        new Integer(index)); 
                  } else {
                    tmp = new byte[0];
                  }
                  
                  // The copy keeps the reference as it came.
                  if (dos != null) {
                    dos.writeInt(-1);
                    dos.writeShort(index);
                  }
                  
                  valueObj = tmp; 
                  parsed += 6; 
                } else {                
                  // Any other negative length is rejected.
                  if (length < 0) {
                    throw new AppException(0);
                  }
                  
                  final byte[] tmp = readBytes(in, length);
                  valueObj = tmp; 
                  
                  // In the copy, the inline data becomes -1 plus a 2-byte index, e.g. a 1000-byte
                  // array shrinks from 1004 bytes to 6. Without a store, index 0 is written.
                  if (dos != null) {
                    // store the data locally and write only its index
                    dos.writeInt(-1);
                    
                    int index = 0;
  
                    if (objectStore != null) {
                      index = objectStore.addRecord(tmp);
  
                      listener.onValue(AttributeKey.LOCAL_OBJ_STORE_NAME, 
                          objectStore.getName()); 
  
                      listener.onValue(AttributeKey.LOCAL_OBJ_ID, 
                          new Integer(index)); 
                    }
                    
                    // writeShort keeps only the low 16 bits of the index.
                    dos.writeShort(index);
                  }
                  
                  // e.g. a length of 1000 counts 1004 bytes.
                  parsed += (4 + length); 
                }
              } else {
                // Only the 4 length bytes, copied as they came.
                if (dos != null) {
                  dos.writeInt(0);
                }
                
                parsed += 4; 
              }
            } else if (type == AttributeType.TYPE_UTF8_STRING) {
              String tmp = in.readUTF();
              valueObj = tmp; 
              
              if (dos != null) {
                dos.writeUTF(tmp); 
              }
              
              // readUTF takes a 2-byte length followed by the encoded bytes, e.g. "abc" counts 5.
              // The encoding is modified UTF-8: NUL takes 2 bytes, each surrogate 3.
              parsed += 2; 
              for (int k = 0; k < tmp.length(); k++) {
                char ch = tmp.charAt(k);
                parsed += (ch >= 1 && ch <= 0x7F) ? 1 : (ch <= 0x7FF ? 2 : 3);
              }
            } else if (type == AttributeType.TYPE_BOOLEAN_TRUE) {
              // This type carries no payload; the key alone stands for true. Unlisted types report
              // null.
              valueObj = new Boolean(true); 
            }        
  
            listener.onValue(key, valueObj);
            bytesRead += parsed; 
          } catch (EOFException e) {
            throw new AppException(0);
          } 
          
          break; 
        }
  
        // element end
        case 0: {
          // Depth drops for every end marker, but the listener is only told for ELEMENT_END.
          depth--;
          ElementEndMarker marker = (ElementEndMarker) attribute; 
          
          if (marker == ElementEndMarker.ELEMENT_END) {
            listener.elementEnd();    
          }
          
          if (depth == 0) {
            System.out.println("BXL document end");
            
            finished = true;
          }
          
          break; 
        }
  
        // Types other than 0, 1 and 2 abort the parse.
        default: {
          throw new AppException("Unknown marker");        
        }
      }
      
      if (progressListener != null) {
        progressListener.setLoaded(bytesRead); 
      }
    }
    
    DebugLog.log("# done parsing " + 
                                      bytesRead + 
                                      "/" + 
                                      prolog.getDocumentLength()); 
    
    if (output != null) {
      DebugLog.log("# stripped input size: " + output.size()); 
    }
    
    listener.endDocument();    
  }
  
  
  /**
   * Returns exactly length bytes or throws EOFException. Up to 4096 bytes are read into one array.
   * Larger lengths are read in 4096-byte chunks, so memory grows only as data arrives; e.g. 10000
   * bytes need at least three reads.
   */
  private static byte[] readBytes(DataInputStream in, int length) 
  throws IOException {
    final int chunkSize = 4096;
    
    if (length <= chunkSize) {
      final byte[] data = new byte[length];
      in.readFully(data);
      return data;
    }
    
    final ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
    final byte[] chunk = new byte[chunkSize];
    int remaining = length;
    
    while (remaining > 0) {
      // read may return fewer bytes than asked; the loop continues until none remain.
      int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
      
      if (n == -1) {
        throw new EOFException();
      }
      
      buf.write(chunk, 0, n);
      remaining -= n;
    }
    
    return buf.toByteArray();
  }
  
  
  /**
   * Header layout: 3-byte signature, short version, byte type, UTF tag, int timestamp, int length,
   * int checksum. That is 20 bytes plus the tag's encoded length. Each field is echoed to out when
   * it is not null, and truncation becomes an AppException.
   */
  private static BxlDocumentProlog readHeader(DataInputStream in, DataOutputStream out)
  throws IOException, AppException {
    byte[] buffer = new byte[SIGNATURE.length];
    int read;
    
    // A first read that returns fewer than three bytes is treated as a premature end.
    if ((read = in.read(buffer)) == -1 || read < SIGNATURE.length) {
      throw new AppException("Premature end of document (signature)");
    } 
    
    for (int i = 0; i < SIGNATURE.length; i++) {
      if (buffer[i] != SIGNATURE[i]) {
        throw new AppException("Invalid document signature"); 
      }
    }
    
    // The signature is copied only after it has been verified.
    if (out != null) {
      out.write(buffer); 
    }
    
    short version;
    
    try {
      version = in.readShort();
      
      if (out != null) {
        out.writeShort(version); 
      }
    } catch (EOFException e) {
      throw new AppException(0);
    }
    
    byte type;
  
    try {
      type = in.readByte();
      
      if (out != null) {
        out.writeByte(type); 
      }
    } catch (EOFException e) {
      throw new AppException(0); 
    }
    
    String tag;
    
    try {
      tag = in.readUTF();
      
      if (out != null) {
        out.writeUTF(tag); 
      }
    } catch (EOFException e) {
      throw new AppException(0); 
    } catch (UTFDataFormatException e) {
      throw new AppException(0); 
    }
    
    int timestamp;
    
    try {
      timestamp = in.readInt();
      
      if (out != null) {
        out.writeInt(timestamp); 
      }
    } catch (EOFException e) {
      throw new AppException(0); 
    }
    
    int length;
    
    try {
      length = in.readInt();
      
      if (out != null) {
        out.writeInt(length); 
      }
    } catch (EOFException e) {
      throw new AppException(0);
    }
    
    int checksum;
    
    try {
      checksum = in.readInt();
      
      if (out != null) {
        out.writeInt(checksum); 
      }
    } catch (EOFException e) {
      throw new AppException(0); 
    }
    
    // The checksum is only stored here, not compared.
    return new BxlDocumentProlog(tag, type, version, timestamp, length, checksum);
  }
  
  
  public final void setListener(ParserListener listener) {
    this.listener = listener; 
  }


  public final void setProgressListener(ProgressReporter rlistener) {
    progressListener = rlistener;
  }  
}
