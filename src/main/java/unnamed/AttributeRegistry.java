/*
 * Maps one-byte type codes to the shared end marker, element markers and attribute keys through a
 * lookup table. The table is filled once when the class loads and is read only through
 * getAttribute.
 */
package unnamed;

public final class AttributeRegistry {
   
    /**
     * With a size of 115, the highest valid code is 114. Slots that the static block leaves
     * unassigned, such as 0, 2–15, 27–63, 82–84, 86–87 and 96–100, stay null.
     */
    private static Attribute[] types = new Attribute[115];

    static {
        // Code 1 is the end marker, codes 16–26 are the element markers and codes 64–114 are the
        // attribute keys.
        types[1] = ElementEndMarker.ELEMENT_END;
        types[16] = ElementMarker.applicationMarker;
        types[17] = ElementMarker.panelMarker;
        types[18] = ElementMarker.componentMarker;
        types[19] = ElementMarker.externalTextMarker;
        types[20] = ElementMarker.imageMarker;
        types[21] = ElementMarker.actionMarker;
        types[22] = ElementMarker.updateMarker;
        types[23] = ElementMarker.fontMarker;
        types[24] = ElementMarker.timerMarker;
        types[25] = ElementMarker.keyActionMarker;
        types[26] = ElementMarker.parameterMarker;
        types[64] = AttributeKey.ID;
        types[65] = AttributeKey.NAME;
        types[66] = AttributeKey.REFERENCE;
        types[67] = AttributeKey.TEXT;
        types[68] = AttributeKey.ETEXT_ID;
        types[69] = AttributeKey.DATA;
        types[70] = AttributeKey.URL;
        types[71] = AttributeKey.ACTION_ID;
        types[72] = AttributeKey.EXEC;
        types[73] = AttributeKey.TOP;
        types[74] = AttributeKey.LEFT;
        types[75] = AttributeKey.WIDTH;
        types[76] = AttributeKey.HEIGHT;
        types[77] = AttributeKey.BACKGROUND;
        types[78] = AttributeKey.IMAGE_ID;
        types[79] = AttributeKey.IMAGE_MODE;
        types[80] = AttributeKey.FONTNAME;
        types[81] = AttributeKey.FONTSIZE;
        types[85] = AttributeKey.FOREGROUND;
        types[88] = AttributeKey.NOT_FOCUSABLE;
        types[89] = AttributeKey.IMAGE_DATA;
        types[90] = AttributeKey.TEXT_ALIGN;
        types[91] = AttributeKey.VISIBLE_ON_FOCUS;
        types[92] = AttributeKey.DEFAULT_FOCUS;
        types[93] = AttributeKey.FONT_ID;
        types[94] = AttributeKey.INTERVAL;
        types[95] = AttributeKey.TIME;
        types[101] = AttributeKey.APP_FUNCTION;
        types[102] = AttributeKey.KEY_CODE;
        types[103] = AttributeKey.DISPLAY_ON_LOAD;
        types[104] = AttributeKey.TEXT_SHADOW_MODE;
        types[105] = AttributeKey.TEXT_SHADOW_SIZE;
        types[106] = AttributeKey.TEXT_SHADOW_COLOR;
        types[107] = AttributeKey.BG_GRADIENT_MODE;
        types[108] = AttributeKey.BG_GRADIENT_COLOR;
        types[109] = AttributeKey.ERROR_ACTION_ID;
        types[110] = AttributeKey.UPDATE_ON_STARTUP;
        types[111] = AttributeKey.DISPLAY_ON_LOADED;
        types[112] = AttributeKey.VISIBLE_ON_CACHED;
        types[113] = AttributeKey.VISIBLE_ON_VISIBLE_ID;
        types[114] = AttributeKey.VISIBLE_ON_FOCUS_ID;
    }

    /**
     * Masks the signed byte to the range 0–255 before indexing, so negative bytes become 128–255
     * and, like 115–127, fall past the table. For example, byte 64 gives ID, byte -1 becomes 255
     * and gives null, and byte 82 hits an empty slot and also gives null, so callers must handle
     * null.
     */
    public static Attribute getAttribute(byte type) {
        int index;
        if ((index = 255 & type) < types.length) return types[index];
        else return null;
    }
}
