package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A hash table key based on using a long integer
 */
public
class HashKey_Long {

    public long value = -999999;

    /**
     * Creates a new hash key for using a long integer
     * @param long_value to use for it
     */
    public HashKey_Long( long long_value )
    {
        value = long_value;
    }

    /**
     * Returns true if the other object is a HashKey_Long with the same value.
     */
    @Override
    public boolean equals( Object obj )
    {
        try {
            if ( obj == null ) { return false; }
            if ( !( obj instanceof HashKey_Long ) ) { return false; }
            HashKey_Long fk = ( HashKey_Long ) obj;
            try {
                return ( fk.value == this.value );
            }
            catch ( Exception err ) { throw err; }
        }
        catch ( Exception err ) { ExceptionMonitor.add( err ); return false; }
    }

    @Override
    public int hashCode()
    {
        return (int) ( value ^ ( value >>> 32 ) );
    }
}
