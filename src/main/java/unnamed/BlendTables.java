/*
 * Builds a 256 by 256 lookup table of rounded values of A/255 times Y, and holds three square
 * weight grids of side 3, 5 and 7, reachable by index 0 to 2 of weightTables.
 */
package unnamed;

public final class BlendTables
{
  public static final int mulTable[][] = new int[ 256 ][ 256 ];
	
  private static final int weights0[] = { 
    32, 64, 32, 
    64, 256, 64, 
    32, 64, 32 
  };

  private static final int weights1[] = { 
     4,  8, 32,  8,   4, 
     8, 32,128, 32,   8, 
    32,128,128,128,  32, 
     8, 32,128, 32,   8, 
     4,  8, 32,  8,   4, 
  };

  private static final int weights2[] = { 
     4,  8, 16, 32,  16,  8,  4, 
     8, 16, 32, 64,  32, 16,  8,
    16, 32, 64, 64,  64, 32, 16,
    32, 64, 64, 64,  64, 64, 32,
    16, 32, 64, 64,  64, 32, 16,
     8, 16, 32, 64,  32, 16,  8,
     4,  8, 16, 32,  16,  8,  4
  };


  public static final int weightTables[][] = { weights0, weights1, weights2 };

  static
  {
    for ( int A = 1; A < 256; A++ )
    {
      float alpha = A / 255.0F;
      for ( int Y = 1; Y < 256; Y++ ) {
         // Row 0 and column 0 are skipped and keep Java's default 0. For example, A=128 and Y=200
         // give 0.502*200+0.5=100.9, which truncates to 100.
         mulTable[ A ][ Y ] = (int)( alpha * Y + 0.5F );
      }
    }
  }
}
