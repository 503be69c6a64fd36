/*
 * Wraps three native routines behind boolean operations that return false on failure and pass any
 * caught exception to ExceptionMonitor. A static initializer first decodes a message table, prints
 * entries from it and loads a native library whose name joins two of them. The constructor then
 * prints another entry and sets initialized, which every public operation checks before doing
 * anything. A native call counts as success only when it returns 1; checkConfig chains start, run
 * and stop, and reset calls stop then start.
 */
package com.solvofen.omega.io;

import com.SoldeBex.Plugins.IPluginConfigService;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Plugin configuration service whose start, stop and run operations are
 * carried out by native routines.
 */
public class OmegaIoServer implements IPluginConfigService  {
	
    /**
     * Set only if the constructor's print completes; until then every public operation returns
     * false without touching native code.
     */
    protected boolean initialized = false;

    public OmegaIoServer() {
        try {
            // messages is filled by the static initializer, which runs before any constructor.
            System.out.println(messages[3]);
            initialized = true;
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Starts the native service.
     * @return true if the native call reported success
     */
    public boolean start() {
        try {
            if(!initialized) return false;
            int result = start0();
            // Any result other than 1, including 0 or a negative code, is reported as failure.
            if(result != 1) return false;
            return true;
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    private static native int start0() throws Exception;

    /**
     * Stops the native service.
     * @return true if the native call reported success
     */
    public boolean stop() {
        try {
            if(!initialized) return false;
            int result = stop0();
            if(result != 1) return false;
            return true;
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }
    
    private static native int stop0() throws Exception;

    public boolean checkConfig() {
        try {
            if(!initialized) return false;
            // Stops at the first failing step, so a failure in run returns before stop is reached
            // and the service stays started.
            if(!start()) return false;
            if(!run()) return false;
            if(!stop()) return false;
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean reset() {
        try {
            if(!initialized) return false;
            // The result of stop is ignored, so reset succeeds whenever start succeeds, even if
            // nothing was running.
            stop();
            return start();
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /**
     * Keeps the caller's array reference itself; the static initializer passes its one-element
     * flags array here.
     */
    public static void setState(int[] iar) { state = iar; }

    public static int[] getState() { return state; }

    public boolean run() {
        try {
            if(!initialized) return false;
            if(run0() != 1) return false;
            return true;
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    private static native int run0() throws Exception;

    /**
     * Shared by all instances and null until the static initializer calls setState.
     */
    private static int[] state;

    private static final String[] messages;

    // Decodes the message table, then loads the native library named by it.
    static {
        String[] strings = new String[5]; java.util.Arrays.fill(strings, "");
        int[] flags = new int[1];
        int flags2 = 0;
        String tempString = "";
        int len2 = tempString.length();
        int len3 = 52;
        setState(flags);
        int off3 = -1;
        Retry:
        while(true) {
            // Segments of the first source string use key 110; after the switch to mode 0 the key
            // becomes 90.
            int key = 110;
            off3++;
            String tempString2 = tempString.substring(off3, Math.min(off3 + len3, tempString.length()));
            int mode = -1;
            while(true) {
                char[] chars = tempString2.toCharArray();
                for(int i = 0; i < chars.length; i++) {
                    int mask;
                    // Each char is XORed with key XOR a mask chosen by position modulo 7; for
                    // example position 8 gives 8 % 7 = 1, mask 91, and with key 110 the char is
                    // XORed with 110 ^ 91 = 53.
                    switch(i % 7) {
                        case 0:
                            mask = 114;
                            break;
                        case 1:
                            mask = 91;
                            break;
                        case 2:
                            mask = 61;
                            break;
                        case 3:
                            mask = 81;
                            break;
                        case 4:
                            mask = 20;
                            break;
                        case 5:
                            mask = 15;
                            break;
                        default:
                            mask = 80;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                // mode is -1 while the first source string is decoded and 0 for the second; both
                // branches store the segment in the next slot of strings.
                if(mode == 0) {
                    strings[flags2++] = decoded;
                    // Each segment's length is the char that follows it, and the next pass's
                    // off3++ steps past that length char.
                    if((off3 += len3) < len2) {
                        len3 = tempString.charAt(off3);
                    } else {
                        // messages is assigned only when the second source string is used up, and
                        // entries 2 and 1 are then joined to form the library name.
                        messages = strings;
                        String libraryPrefix = messages[2];
                        System.out.println(messages[4]);
                        System.loadLibrary(libraryPrefix + messages[1]);
                        System.out.println(messages[0]);
                        break Retry;
                    }
                } else {
                    strings[flags2++] = decoded;
                    if((off3 += len3) < len2) {
                        len3 = tempString.charAt(off3);
                        continue Retry;
                    }
                    // Once the first source string is used up, decoding restarts at offset 0 of
                    // the second with an initial length of 38 and key 90.
                    tempString = "";
                    len2 = tempString.length();
                    len3 = 38;
                    off3 = -1;
                }
                key = 90;
                off3++;
                tempString2 = tempString.substring(off3, Math.min(off3 + len3, tempString.length()));
                mode = 0;
            }
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static Exception toException(Exception except) { return except; }
}
