/*
 * Defines the fixed set of attribute keys, each pairing a printable name with the AttributeType of
 * its value. The constructor is private, so the static fields are the only instances, and keys are
 * compared by reference, as isIdAttribute does. AttributeRegistry maps one-byte codes to these
 * same objects. LOCAL_OBJ_STORE_NAME and LOCAL_OBJ_ID have no slot there, so getAttribute never
 * yields them.
 */
package unnamed;

public final class AttributeKey implements Attribute {
   
    /**
     * One of the eight TYPE_SHORT keys that isIdAttribute accepts; the registry holds it under
     * byte code 64.
     */
    public static final AttributeKey ID = new AttributeKey("ID", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey NAME = new AttributeKey("NAME", AttributeType.TYPE_UTF8_STRING);
    
    public static final AttributeKey REFERENCE = new AttributeKey("REFERENCE", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey TEXT = new AttributeKey("TEXT", AttributeType.TYPE_UTF8_STRING);
    
    public static final AttributeKey ETEXT_ID = new AttributeKey("ETEXT_ID", AttributeType.TYPE_SHORT);
    
    /**
     * DATA and IMAGE_DATA are the only two TYPE_BYTE_ARRAY keys.
     */
    public static final AttributeKey DATA = new AttributeKey("DATA", AttributeType.TYPE_BYTE_ARRAY);
    
    public static final AttributeKey IMAGE_DATA = new AttributeKey("IMAGE_DATA", AttributeType.TYPE_BYTE_ARRAY);
    
    public static final AttributeKey ACTION_ID = new AttributeKey("ACTION_ID", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey ERROR_ACTION_ID = new AttributeKey("ERROR_ACTION_ID", AttributeType.TYPE_SHORT);
    
    /**
     * NOT_FOCUSABLE, VISIBLE_ON_FOCUS, DEFAULT_FOCUS, DISPLAY_ON_LOAD and DISPLAY_ON_LOADED are
     * the five keys typed TYPE_BOOLEAN_TRUE.
     */
    public static final AttributeKey NOT_FOCUSABLE = new AttributeKey("NOT_FOCUSABLE", AttributeType.TYPE_BOOLEAN_TRUE);
    
    public static final AttributeKey EXEC = new AttributeKey("EXEC", AttributeType.TYPE_UTF8_STRING);
    
    public static final AttributeKey TOP = new AttributeKey("TOP", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey LEFT = new AttributeKey("LEFT", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey WIDTH = new AttributeKey("WIDTH", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey HEIGHT = new AttributeKey("HEIGHT", AttributeType.TYPE_SHORT);
    
    /**
     * Seven keys use TYPE_INTEGER: BACKGROUND, FOREGROUND, INTERVAL, TIME, TEXT_SHADOW_COLOR,
     * BG_GRADIENT_COLOR and UPDATE_ON_STARTUP.
     */
    public static final AttributeKey BACKGROUND = new AttributeKey("BACKGROUND", AttributeType.TYPE_INTEGER);
    
    public static final AttributeKey IMAGE_ID = new AttributeKey("IMAGE_ID", AttributeType.TYPE_SHORT);
    
    /**
     * Seven keys use TYPE_BYTE: IMAGE_MODE, FONTSIZE, TEXT_ALIGN, APP_FUNCTION, TEXT_SHADOW_MODE,
     * TEXT_SHADOW_SIZE and BG_GRADIENT_MODE.
     */
    public static final AttributeKey IMAGE_MODE = new AttributeKey("IMAGE_MODE", AttributeType.TYPE_BYTE);
    
    public static final AttributeKey FONTNAME = new AttributeKey("FONTNAME", AttributeType.TYPE_UTF8_STRING);
    
    public static final AttributeKey FONTSIZE = new AttributeKey("FONTSIZE", AttributeType.TYPE_BYTE);
    
    public static final AttributeKey FOREGROUND = new AttributeKey("FOREGROUND", AttributeType.TYPE_INTEGER);
    
    public static final AttributeKey TEXT_ALIGN = new AttributeKey("TEXT_ALIGN", AttributeType.TYPE_BYTE);
    
    public static final AttributeKey VISIBLE_ON_FOCUS = new AttributeKey("VISIBLE_ON_FOCUS", AttributeType.TYPE_BOOLEAN_TRUE);
    
    public static final AttributeKey DEFAULT_FOCUS = new AttributeKey("DEFAULT_FOCUS", AttributeType.TYPE_BOOLEAN_TRUE);
    
    public static final AttributeKey FONT_ID = new AttributeKey("FONT_ID", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey INTERVAL = new AttributeKey("INTERVAL", AttributeType.TYPE_INTEGER);
    
    public static final AttributeKey TIME = new AttributeKey("TIME", AttributeType.TYPE_INTEGER);
    
    public static final AttributeKey URL = new AttributeKey("URL", AttributeType.TYPE_UTF8_STRING);
    
    public static final AttributeKey APP_FUNCTION = new AttributeKey("APP_FUNCTION", AttributeType.TYPE_BYTE);
    
    public static final AttributeKey KEY_CODE = new AttributeKey("KEY_CODE", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey DISPLAY_ON_LOAD = new AttributeKey("DISPLAY_ON_LOAD", AttributeType.TYPE_BOOLEAN_TRUE);
    
    public static final AttributeKey TEXT_SHADOW_MODE = new AttributeKey("TEXT_SHADOW_MODE", AttributeType.TYPE_BYTE);
    
    public static final AttributeKey TEXT_SHADOW_COLOR = new AttributeKey("TEXT_SHADOW_COLOR", AttributeType.TYPE_INTEGER);
    
    public static final AttributeKey TEXT_SHADOW_SIZE = new AttributeKey("TEXT_SHADOW_SIZE", AttributeType.TYPE_BYTE);
    
    public static final AttributeKey BG_GRADIENT_COLOR = new AttributeKey("BG_GRADIENT_COLOR", AttributeType.TYPE_INTEGER);
    
    public static final AttributeKey BG_GRADIENT_MODE = new AttributeKey("BG_GRADIENT_MODE", AttributeType.TYPE_BYTE);
    
    /**
     * Unlike VISIBLE_ON_FOCUS_ID and VISIBLE_ON_VISIBLE_ID, which are TYPE_SHORT, this visibility
     * key carries a UTF-8 string.
     */
    public static final AttributeKey VISIBLE_ON_CACHED = new AttributeKey("VISIBLE_ON_CACHED", AttributeType.TYPE_UTF8_STRING);
    
    public static final AttributeKey VISIBLE_ON_FOCUS_ID = new AttributeKey("VISIBLE_ON_FOCUS_ID", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey VISIBLE_ON_VISIBLE_ID = new AttributeKey("VISIBLE_ON_VISIBLE_ID", AttributeType.TYPE_SHORT);
    
    public static final AttributeKey UPDATE_ON_STARTUP = new AttributeKey("UPDATE_ON_STARTUP", AttributeType.TYPE_INTEGER);
    
    public static final AttributeKey DISPLAY_ON_LOADED = new AttributeKey("DISPLAY_ON_LOADED", AttributeType.TYPE_BOOLEAN_TRUE);
    
    public static final AttributeKey LOCAL_OBJ_STORE_NAME = new AttributeKey("LOCAL_OBJ_STORE_NAME", AttributeType.TYPE_UTF8_STRING);
    
    public static final AttributeKey LOCAL_OBJ_ID = new AttributeKey("LOCAL_OBJ_ID", AttributeType.TYPE_SHORT);
    
    /**
     * Returned by toString, and for every key it matches the name of the static field that holds
     * the key.
     */
    private String name;
    
    /**
     * Set once in the constructor and returned by getDataType.
     */
    private AttributeType dataType;

    private AttributeKey(String name, AttributeType dataType) {
        this.name = name;
        this.dataType = dataType;
    }

    /**
     * Gives the type passed at construction; for example, ID gives TYPE_SHORT and NAME gives
     * TYPE_UTF8_STRING.
     */
    public final AttributeType getDataType() {
        return dataType;
    }

    public final String toString() {
        return name;
    }

    /**
     * Fixed type shared by every key: 2, an attribute key.
     */
    public final int getType() {
        return 2;
    }

    /**
     * Compares by reference against eight keys, all of them TYPE_SHORT, so null or any other key
     * gives false. REFERENCE and LOCAL_OBJ_ID are also TYPE_SHORT but are not counted, so a short
     * data type alone does not make a key an id attribute.
     */
    public static boolean isIdAttribute(AttributeKey key) {
        return (key == ID) || (key == ACTION_ID) || (key == IMAGE_ID) || (key == FONT_ID) || (key == ERROR_ACTION_ID) || (key == ETEXT_ID) || (key == VISIBLE_ON_VISIBLE_ID) || (key == VISIBLE_ON_FOCUS_ID);
    }
}
