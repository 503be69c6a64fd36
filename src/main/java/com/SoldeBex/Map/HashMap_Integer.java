/*
 * Maps int keys to int values through a java.util.HashMap keyed by HashKey_Integer objects.
 * Lookups reuse the single probe key by overwriting its value, so containsKey, remove and get
 * create no key object, while put stores a fresh key of its own. Errors in these methods are
 * passed to ExceptionMonitor; get also rethrows them, and a missing key in get becomes an
 * exception.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

public class HashMap_Integer {

    /**
     * Shared by every lookup; because each call overwrites its value, calls on one map must not
     * overlap from several threads.
     */
    protected HashKey_Integer probe = new HashKey_Integer( 0 );
    protected HashMap<HashKey_Integer, Integer> map = new HashMap<HashKey_Integer, Integer>();
    /**
     * Joined with the missing key to form the message of the exception that get throws.
     */
    private static final String notFoundPrefix;

    // Decodes the encoded message prefix.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int key = 127;
        int index = 0;
        while (true) {
            if (length <= index) {
                notFoundPrefix = new String(chars).intern();
                break;
            }
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 101;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        }
    }

    public int size()
    {
        return map.size();
    }

    public void clear()
    {
        map.clear();
    }

    public boolean containsKey( int key )
    {
        try {
            probe.value = key;
            return map.containsKey(probe);
        }
        catch (Exception err) { ExceptionMonitor.add(err); }
        return false;
    }

    public void remove( int key )
    {
        try {
            probe.value = key;
            if ( map.containsKey( probe ) ) { map.remove( probe ); }
        }
        catch (Exception err) { ExceptionMonitor.add(err); }
    }

    public int get( int key ) throws Exception
    {
        try {
            try {
                probe.value = key;
                if ( !map.containsKey( probe ) ) { throw new Exception(HashMap_Integer.notFoundPrefix+key); }
            }
            catch (Exception err) { throw err; }
            return map.get( probe );
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
            throw err;
        }
    }

    public void put( int key, int value )
    {
        try {
            // Removing any old entry first means the map holds the new key object built below; the
            // probe itself is never stored, since each lookup rewrites its value.
            remove( key );
            HashKey_Integer ai = new HashKey_Integer( key );
            map.put( ai, new Integer( value ) );
        }
        catch (Exception err) { ExceptionMonitor.add(err); }
    }
}
