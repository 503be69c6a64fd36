package com.SoldeBex.Shared;

import java.io.Serializable;

/**
 * Reports the valid range (min,max) of data, following repetitively performed routines
 * of passing an input parameters and selecting the range.
 *
 */

public class Range_Double implements Serializable{

    /**
     * Valid flag
     */

    protected boolean valid = false;

    /**
     * Minimum value of the valid range
     */

    protected double min = 0;

    /**
     * Maximum value of the valid range
     */

    protected double max = 0;

    /**
     * Encoded text used in messages
     */

    private static final String[] STRINGS;

    // Decodes the strings used by this class
    static {
        String[] strings = new String[4]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 17;
        int position = -1;
        int key = 47;
        boolean lastPart = false;
        while (encoded.length() > 0) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 20;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 126;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = 15;
            position = -1;
            key = 25;
            lastPart = true;
        }
        STRINGS = strings;
    }

    public Range_Double(){

    }

    public void print(String title){
        try {
            String message = "";
            if (valid) {
                message = String.format(STRINGS[3], title, (float) min, (float) max);
            }
            else {
                message = title + STRINGS[0];
            }

            System.out.println(message);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setRange(Range_Double rref){
        try {

            if (rref.rangeValid()){
                valid = true;
                min = rref.rangeMin();
                max = rref.rangeMax();
            }
            else {
                valid = false;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Check to see whether input data is inside the buffered valid range (filter)
     *
     * @param value
     * @return
     */

    public boolean insideRange(double value){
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
     * @return double range
     */

    public double range()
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
     * @return double
     */

    public double rangeMin()
        throws Exception {
        try {
            if (valid){
                return  min;
            }
            else {
                throw new Exception(STRINGS[2]);
            }
        }
        catch (Exception e){
            throw e;
        }
    }

    /**
     * Get the range maximum
     *
     * @return double
     */

    public double rangeMax()
        throws Exception {
        try {
            if (valid){
                return  max;
            }
            else {
                throw new Exception(STRINGS[2]);
            }
        }
        catch (Exception e){
            throw e;
        }
    }

    /**
     * Get the range center
     *
     * @return double
     */

    public double rangeCenter()
        throws Exception {
        try {
            if (valid){
                return  (min+max)*0.5;
            }
            else {
                throw new Exception(STRINGS[2]);
            }
        }
        catch (Exception e){
            throw e;
        }
    }

    /**
     * Add a buffer to the upper and lower bounds of the range (p_deltaRange%)
     */

    public void addPercentBuffer(double p_deltaRange){
        double deltaRange;
        double buffer;

        try {
            if (!valid){
                return;
            }
            deltaRange = (max - min);
            buffer = 0.005*p_deltaRange * deltaRange;
            buffer = Math.max(buffer,0.1);
            max+=buffer;
            min-=buffer;
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Update the range limits
     *
     * @param ref
     */

    public void expandRange(Range_Double ref){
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

    public void expandRange(float p_vParam[], int p_vLength){

        try {

            if (p_vParam == null)
                return;

            if (p_vParam.length < 1)
                return;


            int iLength = Math.min(p_vParam.length, p_vLength);

            // Loop through values

            for (int i=0; i<iLength; i++) {
                expandRange(p_vParam[i]);
            }
        }
        catch (Exception e){
            ExceptionMonitor.add(e);
        }

    }
    /**
     * Update the range limits
     *
     * @param p_vParam
     */

    public void expandRange(double p_vParam[]){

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

    public void expandRange(double value){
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
