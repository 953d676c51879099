package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws relative to origin, confined to a clip of the given size placed at that origin.
 */
public final class Painter {
  private Color color; 

  private Font font;

  /**
   * The MIDP 2.0 graphics container instance
   */
  private final Graphics graphics;

  /**
   * The origin of this painter
   */
  private Point origin;

  /**
   * The clipping rectangle
   */
  private Dimension clip;

  
  /**
   * A pixel buffer for translucent fills
   */
  private final int[] buffer = new int[100];  


  public Painter(Graphics graphics, Point origin, Dimension clip) {
    this.graphics = graphics; 
    this.origin = new Point(origin);
    this.clip = new Dimension(clip);
    
    // The clip is applied at once, so drawing is confined from the first call.
    applyClip();
  }


  public final Graphics getGraphics() {
    return graphics;
  }

  
  public final void drawImage(Image img, int x, int y){
    graphics.drawImage(img, origin.getX() + x, origin.getY() + y, 
                               Graphics.LEFT | Graphics.TOP);
  }
  
  
  public final void drawText(String s, int x, int y) {
    drawOutlinedText(s, x, y, 0, null);
  }
  
  
  public final void drawOutlinedText(String s, int x, int y, int weight, Color outlineColor) {
    if(s == null || s.length() == 0) {
      return;
    }
    
    Point offset = offsetOf(x, y);
    
    // A font must be set before any text is drawn.
    int height = font.getMetrics().getValue();
    int y2 = offset.getY();

    if (weight > 0) {
      // Weight is capped at 3. Each outline tile is advance+2*weight by height+2*weight, e.g.
      // 12x16 for advance 8, height 12, weight 2. The outline pass runs first so the glyphs lie on
      // top.
      if (weight > 3) {
        weight = 3;
      }
      
      int tmpX = offset.getX();
      
      for(int i = 0; i < s.length(); i++) {
        char c = s.charAt(i);

        int data[] = DataStore.renderGlyph(font, outlineColor, c, weight); 
        int advance = DataStore.charWidth(font, c);
  
        // The tile's margin of weight pixels lies left of and above the glyph.
        graphics.drawRGB(data, 
                         0, // offset
                         advance + (2 * weight), // scanlength
                         tmpX - weight, // dstX
                         y2 - weight, // dstY
                         advance + (weight * 2), // width
                         height + (weight * 2), // height
                                    true); // causes transparent pixels
        
        // Steps by advance alone, so the outline lines up with the glyph pass.
        tmpX += advance;
      }
    }
    
    int tmpX = offset.getX();

    for(int i = 0; i < s.length(); i++) {
      char c = s.charAt(i); 
      
      if (font == null) {
        throw new IllegalArgumentException("font cannot be null");
      }
      
      if (color == null) {
        throw new IllegalArgumentException("color cannot be null");
      }
      
      // Alpha is dropped here; per-pixel alpha comes from glyph coverage scaled by the color's
      // alpha.
      int rgb = color.getRgb() & 0x00FFFFFF;
      
      float f = (float) ((float) color.getAlpha()/255f);

      /*
       * Convert the glyph's alpha values to an ARGB array for drawing 
       * pixel-by-pixel.
       */
      
      int glyph[]; 
      Glyph res; 
      
      if ((res = font.getGlyph(c)) != null) {
        byte[] data = res.getData(); 
        glyph = new int[data.length];
        
        for (int k = 0; k < data.length; k++) {
          int a; 
          
          // e.g. coverage 200 at alpha 128: 200*0.502+0.5 = 100.9, giving 100.
          if (f == 1.0f) {
            a = (0xFF & data[k]); 
          } else {
            a = (int) ((float) (0xFF & data[k])*f + 0.5);
          }
          
          glyph[k] = (a << 24) | rgb; 
        }
      } else {
        // A character without a glyph gets an empty pixel array.
        glyph = new int[0]; 
      }

      int advance = DataStore.charWidth(font, c); 
      
      // Zero-width characters, or a zero font height, draw nothing and do not advance.
      if (advance > 0 && height > 0) {
        graphics.drawRGB(glyph, 
                         0, // offset
                         advance, // scanlength
                         tmpX, // dstX
                         y2, // dstY
                         advance, // width
                         height, // height
                         true); // causes transparent pixels        
        tmpX += advance; 
      }
    }
  }

  
  /**
   * Draws a filled rectangle on the Painter's graphics 
   * context, offset by the Painter's origin. Only the y
   * coordinate is used for the position.
   * 
   * @param x
   * @param y
   * @param width
   * @param height
   */
  public final void fillRect(int x, int y, int width, int height) {
    Point physical = offsetOf(0, y);
    
    int a = color.getAlpha();
    int rgb = color.getRgb();
    
    // Opaque colors use a plain fill; alpha 0 draws nothing.
    if (a == 255) {
      graphics.setColor(rgb);  
      graphics.fillRect(physical.getX(), 
          physical.getY(), 
          width, 
          height);
      
      return;
    }
    
    if (a > 0) {
      // The buffer is shared by all fills; the lock keeps concurrent fills from overwriting it.
      // Its 100 ints form one 10x10 tile.
      synchronized (buffer) {
        /*
         * fill up a buffer for drawing
         */
        for(int i = 0; i < buffer.length; i++) {
          buffer[i] = rgb;
        }
        
        /*
         * draw tiles of w=10,h=10, the last ones cut to the rectangle
         */
        for (int i = 0; i < (height + 9) / 10; i++) {
          for (int j = 0; j < (width + 9) / 10; j++) {
            graphics.drawRGB(buffer, 
                             0,  // offset
                             10, // scanlength
                             physical.getX() + j * 10, // dstX
                             physical.getY() + i * 10, // dstY
                             Math.min(10, width - j * 10), // width
                             Math.min(10, height - i * 10), // height
                             true); // causes transparent pixels
          }
        }
      }      

    } 
  }
  

  /**
   * Sets the color in which primitive drawing operations are performed.
   * 
   * @param color
   * The color in which primitive drawing operations are performed
   */
  public final void setColor(Color color) {
    this.color = color; 
  }
  
  
  /**
   * Sets the font context for text drawing.
   * 
   * @param f2
   */
  public final void setFont(Font f2) {
    this.font = f2; 
  }
  
  
  /**
   * Returns a new Dimension built from the clip.
   */
  public final Dimension getClip() {
    return new Dimension(clip); 
  }
  
  
  private void applyClip() {
    graphics.setClip(origin.getX(), 
        origin.getY(), 
        clip.getWidth(), 
        clip.getHeight());
  }
  
  
  private Point offsetOf(int x, int y) {
    return new Point(origin.getX() + x, origin.getY() + y); 
  }
  

  
  /**
   * The given objects are stored directly, so later changes to them move the offsets. The clip is
   * reapplied at once.
   */
  public final void setViewport(Point src, Dimension clip) {
    origin = src; 
    this.clip = clip; 
      
    applyClip();
  }
}
