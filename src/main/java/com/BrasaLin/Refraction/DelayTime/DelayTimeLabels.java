/*
 * Supplies label strings from a lazily created singleton. A static block decodes a fifteen-slot
 * key table in two passes, assigns eleven slots to the public constants and keeps the other four
 * as prefixes. The constructor builds up to twenty LabelEntry objects whose name, unit, code and
 * title are a prefix followed by the entry index. The static nameOf, codeOf, titleOf and unitOf
 * calls go through instance() to the matching instance getters.
 */
package com.BrasaLin.Refraction.DelayTime;

public class DelayTimeLabels {
    public static final String GROUP_NO_DATA_VALUE;
    public static final String GROUP_MODEL_NAME;
    public static final String DEFAULT_FILENAME;
    public static final String TT_GROUP_;
    public static final String GROUP_UNITS;
    public static final String GroupLabel;
    public static final String outputFile;
    public static final String TT_GR_PREFIX;
    public static final String NONE_STR;
    public static final String GroupIndex;
    public static final String GROUP_NAME;
    
    /**
     * One numbered label; each field is a key prefix joined with the entry's index.
     */
    protected class LabelEntry {
        String name;
        String unit;
        String code;
        String title;
    }
    
    public LabelEntry[] entries;
    
    protected static DelayTimeLabels instance;
    
    /**
     * For entry 3, name becomes keys[2] followed by "3" and unit keys[4] followed by "3". A zero
     * flag ends the loop after entry 0, which leaves the other nineteen slots null.
     */
    protected DelayTimeLabels() {
        int flag = FlowFlags.getFlag();
        
        this.entries = new LabelEntry[20];
        int index = 0;
        while(index < this.entries.length) {
            this.entries[index] = new LabelEntry();
            this.entries[index].unit = keys[4] + Integer.toString(index);
            this.entries[index].name = keys[2] + Integer.toString(index);
            this.entries[index].code = keys[14] + Integer.toString(index);
            this.entries[index].title = keys[8] + Integer.toString(index);
            index ++ ;
            if(flag == 0) {
                break;
            }
        }
    }
    
    /**
     * Creates the instance on the first call; an exception during construction is printed and null
     * is returned, so the static helpers would then fail with a NullPointerException.
     */
    public static DelayTimeLabels instance() {
        try {
            try {
                if(instance == null) {
                    instance = new DelayTimeLabels();
                }
            } catch(Exception ex) {
                throw ex;
            }
            
            return instance;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * The index must be 0 to 19, since any other value throws on the array access.
     */
    public String getName(int index) { return this.entries[index].name; }
    public static String nameOf(int index) { return instance().getName(index); }
    public String getCode(int index) { return this.entries[index].code; }
    public static String codeOf(int index) { return instance().getCode(index); }
    public String getTitle(int index) { return this.entries[index].title; }
    public static String titleOf(int index) { return instance().getTitle(index); }
    public String getUnit(int index) { return this.entries[index].unit; }
    public static String unitOf(int index) { return instance().getUnit(index); }
    
    /**
     * Filled by the static block; slots 2, 4, 8 and 14 serve as entry prefixes and the rest back
     * the public constants.
     */
    private static final String[] keys;
    
    // decodes the key table, which is stored in two parts
    static {
        // Slots are pre-filled so that none is null even if fewer segments are decoded.
        String[] keysArray = new String[15]; java.util.Arrays.fill(keysArray, "");
        int messageIndex = 0;
        
        String rotorc = "";
        int length = "".length();
        char rotord = '\u0017';
        int currentChar = -1;
        int seed = 46;
        boolean lastPart = false;
        // Walks the current part segment by segment, where each segment's length is the character
        // that follows the previous one.
        while (rotorc.length() > 0) {
            currentChar ++ ;
            char[] keyCodes = rotorc.substring(currentChar, currentChar + rotord).toCharArray();
            for (int position = 0; position < keyCodes.length; position ++ ) {
                int stack;
                switch (position % 7) {
                    case 0: stack = 126; break;
                    case 1: stack = 77; break;
                    case 2: stack = 38; break;
                    case 3: stack = 68; break;
                    case 4: stack = 85; break;
                    case 5: stack = 14; break;
                    default: stack = 123; break;
                }
                // Uses the same scheme as the message table: an XOR with a position-modulo-7 key
                // combined with the current part's seed.
                keyCodes[position] = (char) (keyCodes[position] ^ (seed ^ stack));
            }
            keysArray[messageIndex++] = new String(keyCodes).intern();
            
            currentChar += rotord;
            if (currentChar < length) {
                rotord = rotorc.charAt(currentChar);
                continue;
            }
            // After the first part, the state is reset with a new text, segment length and seed;
            // lastPart makes the end of the second part final.
            if (lastPart) {
                break;
            }
            rotorc = "";
            length = "".length();
            rotord = '\f';
            currentChar = -1;
            seed = 17;
            lastPart = true;
        }
        keys = keysArray;
        
        // Each of the eleven constants takes one fixed slot of the table.
        GROUP_NAME = keys[10];
        GROUP_NO_DATA_VALUE = keys[1];
        outputFile = keys[3];
        GROUP_MODEL_NAME = keys[12];
        GROUP_UNITS = keys[11];
        DEFAULT_FILENAME = keys[0];
        NONE_STR = keys[9];
        TT_GROUP_ = keys[5];
        TT_GR_PREFIX = keys[13];
        GroupLabel = keys[6];
        GroupIndex = keys[7];
        
        // Keeps the singleton unset so that instance() builds it on first use.
        instance = null;
    }
}
