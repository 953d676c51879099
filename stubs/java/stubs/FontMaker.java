/*
 * Font maker: the short program that made the app's fonts,
 * src/main/resources/com/velvelor/cameleon/cameleonapp/fonts/Arial-<size>.dlf, one for each of
 * Font's standard sizes. It renders printable ASCII and the Polish letters of the app's strings
 * from Debian's DejaVu Sans (fonts-dejavu-core), anti-aliased, into the format FontLoader reads:
 * signature DF DF, int line spacing, UTF name, int size, int cell height, int count, (char, int
 * advance) pairs, then one coverage byte per pixel of each glyph cell in the same order.
 *
 *   java -cp target/test-classes stubs.FontMaker [ttf] [output folder]
 */
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FontMaker {
    private static final int[] SIZES = {8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 20, 22};
    private static final String POLISH = "\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c"
            + "\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b";

    public static void main(String[] args) throws Exception {
        String ttf = args.length > 0 ? args[0] : "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
        File out = new File(args.length > 1 ? args[1]
                : "src/main/resources/com/velvelor/cameleon/cameleonapp/fonts");
        out.mkdirs();
        StringBuilder chars = new StringBuilder();
        for (char c = 32; c < 127; c++) chars.append(c);
        chars.append(POLISH);
        Font base = Font.createFont(Font.TRUETYPE_FONT, new File(ttf));
        for (int size : SIZES) {
            write(base.deriveFont((float) size), size, chars.toString(), new File(out, "Arial-" + size + ".dlf"));
        }
    }

    private static void write(Font font, int size, String chars, File file) throws IOException {
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_GRAY).createGraphics();
        FontMetrics fm = probe.getFontMetrics(font);
        int cell = fm.getAscent() + fm.getDescent();
        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file))) {
            dos.write(new byte[] {(byte) 0xDF, (byte) 0xDF});
            dos.writeInt(fm.getHeight());
            dos.writeUTF("Arial");
            dos.writeInt(size);
            dos.writeInt(cell);
            dos.writeInt(chars.length());
            for (char c : chars.toCharArray()) {
                dos.writeChar(c);
                dos.writeInt(fm.charWidth(c));
            }
            for (char c : chars.toCharArray()) {
                int w = fm.charWidth(c);
                BufferedImage img = new BufferedImage(Math.max(w, 1), cell, BufferedImage.TYPE_BYTE_GRAY);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g.setColor(Color.WHITE);
                g.setFont(font);
                g.drawString(String.valueOf(c), 0, fm.getAscent());
                for (int y = 0; y < cell; y++) {
                    for (int x = 0; x < w; x++) {
                        dos.write(img.getRaster().getSample(x, y, 0));
                    }
                }
            }
        }
        probe.dispose();
    }
}
