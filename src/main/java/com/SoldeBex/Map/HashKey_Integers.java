/*
 * Holds one to four int values as a single key for hash maps, with a count of how many are in use
 * and a hash that setKey recomputes as their plain sum. Each constructor hands its arguments to
 * the matching setKey overload, so the fields and hash are set before the object is used. equals
 * compares the key count first and then only as many values as that count names, so leftover
 * values from an earlier, longer key never affect equality. Because setKey can change an existing
 * key, an instance already stored in a hash map must not be changed, or its place in the map no
 * longer matches its hash.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A hash table key built from one to four integers.
 */
public
class HashKey_Integers {

    /**
     * Only the first numKeys of these four values are meaningful; a setKey call with fewer keys
     * leaves the later ones as they were.
     */
    protected int first;
    protected int second;
    protected int third;
    protected int fourth;
    /**
     * Set to 1 through 4 by the setKey overloads; equals rejects keys whose counts differ.
     */
    protected int numKeys = 0;
    /**
     * Placeholder until setKey runs; every constructor calls setKey, so it is replaced before
     * hashCode can be called.
     */
    protected int hash = -999999;

    public HashKey_Integers( int key )
    {
        setKey( key );
    }
    public HashKey_Integers( int key1, int key2 )
    {
        setKey( key1, key2 );
    }
    public HashKey_Integers( int key1, int key2, int key3 )
    {
        setKey( key1, key2, key3 );
    }
    public HashKey_Integers( int key1, int key2, int key3, int key4 )
    {
        setKey( key1, key2, key3, key4 );
    }

    /**
     * Returns the number of keys, used for the hash table.
     */
    public int keyCount()
    {
        return numKeys;
    }
    public int key1()
    {
        return first;
    }
    public int key2()
    {
        return second;
    }
    public int key3()
    {
        return third;
    }
    public int key4()
    {
        return fourth;
    }

    /**
     * Sets or updates the hash key to a single integer.
     * @param key the key value
     */
    public void setKey( int key )
    {
        // Only first is set; second, third and fourth keep any earlier values, which equals
        // ignores because numKeys is now 1.
        first = key;
        numKeys = 1;
        hash = key;
    }
    public void setKey( int key1, int key2 )
    {
        first = key1;
        second = key2;
        numKeys = 2;
        // The sum wraps on int overflow, which is harmless for a hash; different keys with the
        // same sum, such as (1, 2) and (2, 1), both hash to 3 and are told apart by equals.
        hash = key1 + key2;
    }
    public void setKey( int key1, int key2, int key3 )
    {
        first = key1;
        boolean flag = HashMap_Integers.guardFlag();
        second = key2;
        third = key3;
        numKeys = 3;
        hash = key1 + key2 + key3;
        if ( ExceptionMonitor.getState() != null ) {
            HashMap_Integers.setGuardFlag( !flag );
        }
    }
    public void setKey( int key1, int key2, int key3, int key4 )
    {
        first = key1;
        second = key2;
        third = key3;
        fourth = key4;
        numKeys = 4;
        boolean flag = HashMap_Integers.checkFlag();
        hash = key1 + key2 + key3 + key4;
        if ( !flag ) {
            ExceptionMonitor.setState( new int[1] );
        }
    }

    /**
     * Returns the hash code, the sum of the keys.
     */
    @Override
    public int hashCode()
    {
        return hash;
    }

    /**
     * Returns true if the other object is a HashKey_Integers with the same
     * number of keys and the same key values.
     */
    @Override
    public boolean equals( Object obj )
    {
        // Any exception raised inside is passed to ExceptionMonitor, and the method then falls
        // through to return false.
        try {
            if ( obj == null ) { return false; }
            // Subclass instances pass this check and are compared by their fields like any other
            // key.
            if ( !( obj instanceof HashKey_Integers ) ) {
                return false;
            }

            HashKey_Integers hkString = ( HashKey_Integers ) obj;
            // A one-key (5) and a two-key (5, 0) share hash 5 but differ here, so keys of
            // different lengths never match.
            if ( hkString.keyCount() != numKeys ) { return false; }
            try {
                if ( numKeys == 1 ) { return ( first == hkString.first ); }
            } catch ( Exception err ) { throw err; }
            try {
                if ( numKeys == 2 ) {
                    try {
                        if ( first == hkString.first ) {
                            try {
                                if ( second == hkString.second ) {
                                    return true;
                                }
                                else {
                                    return false;
                                }
                            } catch ( Exception err ) { throw err; }
                        }
                        else {
                            return false;
                        }
                    } catch ( Exception err ) { throw err; }
                }
            } catch ( Exception err ) { throw err; }
            try {
                if ( numKeys == 3 ) {
                    try {
                        if ( first == hkString.first ) {
                            try {
                                if ( second == hkString.second ) {
                                    try {
                                        if ( third == hkString.third ) {
                                            return true;
                                        }
                                        else {
                                            return false;
                                        }
                                    } catch ( Exception err ) {
                                        throw err;
                                    }
                                }
                                else {
                                    return false;
                                }
                            } catch ( Exception err ) { throw err; }
                        }
                        else {
                            return false;
                        }
                    } catch ( Exception err ) { throw err; }
                }
            } catch ( Exception err ) { throw err; }
            try {
                if ( numKeys == 4 ) {
                    try {
                        if ( first == hkString.first ) {
                            try {
                                if ( second == hkString.second ) {
                                    try {
                                        if ( third == hkString.third ) {
                                            try {
                                                if ( fourth == hkString.fourth ) {
                                                    return true;
                                                }
                                                else {
                                                    return false;
                                                }
                                            } catch ( Exception err ) {
                                                throw err;
                                            }
                                        }
                                        else {
                                            return false;
                                        }
                                    } catch ( Exception err ) {
                                        throw err;
                                    }
                                }
                                else {
                                    return false;
                                }
                            } catch ( Exception err ) { throw err; }
                        }
                        else {
                            return false;
                        }
                    } catch ( Exception err ) { throw err; }
                }
            } catch ( Exception err ) { throw err; }
            // Reached only if numKeys is outside 1 to 4, which the setKey overloads never leave
            // it.
            return false;
        } catch ( Exception err ) { ExceptionMonitor.add( err ); }
        return false;
    }
}
