package com.SoldeBex.Shared;

/**
 * Reports the valid range (min,max) of data, following repetitively performed routines
 * of passing an input parameters and selecting the range.
 *
 */

public class Range_Int {

    /**
     * Valid flag
     */

    protected boolean valid = false;

    /**
     * Minimum value of the valid range
     */

    protected int min = 0;

    /**
     * Maximum value of the valid range
     */

    protected int max = 0;

    /**
     * Encoded text used in messages
     */

    private static final String[] STRINGS;

    // Decodes the strings used by this class
    static {
        String[] strings = new String[2]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 15;
        int position = -1;
        while (encoded.length() > 0) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 15;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 19;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (92 ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position >= encodedLength) {
                break;
            }
            segmentLength = encoded.charAt(position);
        }
        STRINGS = strings;
    }

    public Range_Int(){

    }

    /**
     * Check to see whether input data is inside the buffered valid range (filter)
     *
     * @param value
     * @return
     */

    public boolean insideRange(int value){
        if (!valid)
            return false;

        if (value < min){
            return false;
        }

        if (value > max){
            return false;
        }

        return true;
    }

    /**
     * Clear the range
     */

    public void clearRange(){
        valid = false;
    }

    /**
     * Is the range valid
     *
     * @return boolean
     */

    public boolean rangeValid(){
        return valid;
    }

    /**
     * Get the range (max-min)
     *
     * @return int range
     */

    public int range()
        throws Exception {
        try {
            if (valid){
                return  (max-min);
            }
            else {
                throw new Exception(STRINGS[1]);
            }
        }
        catch (Exception e){
            throw e;
        }
    }

    /**
     * Get the range minimum
     *
     * @return int
     */

    public int rangeMin()
        throws Exception {
        try {
            if (valid){
                return  min;
            }
            else {
                throw new Exception(STRINGS[1]);
            }
        }
        catch (Exception e){
            throw e;
        }
    }

    /**
     * Get the range maximum
     *
     * @return int
     */

    public int rangeMax()
        throws Exception {
        try {
            if (valid){
                return  max;
            }
            else {
                throw new Exception(STRINGS[0]);
            }
        }
        catch (Exception e){
            throw e;
        }
    }


    /**
     * Update the range limits
     *
     * @param ref
     */

    public void expandRange(Range_Int ref){
        try {
            if (ref == null)
                return;

            if (!ref.rangeValid())
                return;

            expandRange(ref.rangeMax());
            expandRange(ref.rangeMin());
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Update the range limits
     *
     * @param p_vParam
     */

    public void expandRange(int p_vParam[]){

        try {

            if (p_vParam == null)
                return;

            if (p_vParam.length < 1)
                return;

            // Initialize the range

            expandRange(p_vParam[0]);

            // Loop through values

            for (int i=0; i<p_vParam.length; i++) {
                min = Math.min(min, p_vParam[i]);
                max = Math.max(max, p_vParam[i]);
            }
        }
        catch (Exception e){
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Update a range with a value
     *
     * @param value
     */

    public void expandRange(int value){
        if (valid) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }

        else {
            min = value;
            max = value;
            valid = true;
        }
    }
}
