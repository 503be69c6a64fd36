/*
 * Validates a delay-time settings object and works out which side of the project's region polygon
 * the processor uses. The constructor rejects settings not marked valid, then settings with a
 * non-zero error count, each with a message from a table decoded once at class load. insideFlag
 * and outsideFlag are each true only when the region is defined and the usage names that side, so
 * at most one is set. When the velocity and secondary column names match ignoring case, the column
 * name is passed to DatabaseNameChecker. Every failure is logged to ExceptionMonitor and rethrown.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.DatabaseNameChecker;
import com.BrasaLin.Refraction.RefractionContext;

public class DelayTimeProcessor {
    public DelayTimeProcessor(DelayTimeSettings settings) throws Exception {
        boolean insidePolygon;
        boolean outsidePolygon;
        
        try {
            /*
             * Get the refraction context
             */
            RefractionContext context = RefractionContext.getInstance();
            
            /*
             * Get the settings for the processor and test them to make sure
             * they are valid
             */
            this.settings = settings;
            // Validity is tested first, so invalid settings report messages[1] even when their
            // error count is also non-zero.
            if(!this.settings.valid) {
                throw new Exception(messages[1]);
            }
            
            /*
             * Settings with a non-zero error count are rejected
             */
            if(this.settings.errorCount != 0) {
                throw new Exception(messages[0]);
            }
            
            /*
             * Determine whether the polygon is used for the points inside
             * or outside
             */
            try {
                // An undefined region forces the flag to false whatever polygonUsage says.
                if((!context.getRegion().isDefined()) || settings.polygonUsage != PolygonUsage.Inside) {
                    insidePolygon = false;
                } else {
                    insidePolygon = true;
                }
            } catch (Exception ex) {
                throw ex;
            }
            this.insideFlag = insidePolygon;
            try {
                if((!context.getRegion().isDefined()) || settings.polygonUsage != PolygonUsage.Outside) {
                    outsidePolygon = false;
                } else {
                    outsidePolygon = true;
                }
            } catch (Exception ex) {
                throw ex;
            }
            this.outsideFlag = outsidePolygon;
            
            /*
             * Check to see if velocity column equals the secondary column
             */
            try {
                if(this.settings.velocityColumn.equalsIgnoreCase(this.settings.secondaryColumn)) {
                    // Anything checkName throws reaches the outer catch, which logs it and
                    // rethrows it.
                    DatabaseNameChecker.checkName(Pecos.getColNameVel(0), this.settings.columnName, settings.polygonUsage);
                }
            } catch (Exception ex) {
                throw ex;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }
    
    protected DelayTimeSettings settings;
    protected ModelListener curve = new ModelListener();
    protected boolean insideFlag;
    protected boolean outsideFlag;
    
    /**
     * Index 0 is the error-count message and index 1 is the invalid-settings message.
     */
    private static final String[] messages;
    
    // decodes the message table
    static {
        String[] msgs = new String[2]; java.util.Arrays.fill(msgs, "");
        int messageIndex = 0;
        
        String msgtxt = "";
        int msgval = "".length();
        // The first chunk length is character code 24; after each chunk, the next character's code
        // gives the length of the following chunk.
        char crypt = '\u0018';
        int rotora = -1;
        while (true) {
            rotora ++ ;
            // Math.min clamps the last chunk to the end of the text.
            char[] keyCodes = msgtxt.substring(rotora, Math.min(rotora + crypt, msgtxt.length())).toCharArray();
            for (int position = 0; position < keyCodes.length; position ++ ) {
                int stack;
                switch (position % 7) {
                    case 0: stack = 28; break;
                    case 1: stack = 16; break;
                    case 2: stack = 67; break;
                    case 3: stack = 69; break;
                    case 4: stack = 56; break;
                    case 5: stack = 61; break;
                    default: stack = 13; break;
                }
                // Each character is XOR-ed with 47 XOR a mask chosen by its position modulo 7.
                keyCodes[position] = (char) (keyCodes[position] ^ (47 ^ stack));
            }
            msgs[messageIndex++] = new String(keyCodes).intern();
            
            rotora += crypt;
            // Once the position passes the end of the text, the table is published and decoding
            // stops.
            if (rotora < msgval) {
                crypt = msgtxt.charAt(rotora);
            } else {
                messages = msgs;
                break;
            }
        }
    }
}
