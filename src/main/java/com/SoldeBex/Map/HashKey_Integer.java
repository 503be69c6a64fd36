/*
 * Wraps one int as a hash key whose equality and hash both come from value.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A hash table key based on a single integer
 */
public
class HashKey_Integer {

    /**
     * The only constructor overwrites this default.
     */
    public int value = -999999;

    /**
     * Creates a new hash key for an integer
     * @param int_value to use for it
     */
    public HashKey_Integer( int int_value )
    {
        value = int_value;
    }

    /**
     * Returns true if the other object is a HashKey_Integer with the same value.
     */
    @Override
    public boolean equals( Object obj )
    {
        try {
            if ( obj == null ) { return false; }
            if ( !( obj instanceof HashKey_Integer ) ) { return false; }
            HashKey_Integer ik = ( HashKey_Integer ) obj;
            return ( ik.value == this.value );
        }
        catch ( Exception err ) { ExceptionMonitor.add( err ); return false; }
    }

    @Override
    public int hashCode()
    {
        // The hash is the value itself, so equal keys hash alike. value is public and must not
        // change while the key sits in a hash map, or its entry can no longer be found.
        return value;
    }
}
