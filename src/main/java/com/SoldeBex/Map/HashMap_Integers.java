/*
 * Wraps a LinkedHashMap keyed by HashKey_Integers built from one to three ints. Lookups set the
 * shared probe to the ints and query with it, while put always stores a fresh key. put takes the
 * value first and the keys after; get and containsKey take the keys only.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A hash map from one, two or three integers to an object. The keys are
 * HashKey_Integers; a value stored under two integers is found only with the
 * same two integers. Values come back in the order they were first put.
 */
public class HashMap_Integers<V> {

    /**
     * The probe is reset on every lookup and never stored, so lookups allocate no key and later
     * setKey calls cannot change a key already in the map.
     */
    protected HashKey_Integers probe = new HashKey_Integers( 0 );
    /**
     * Insertion order is kept; putting an existing key again replaces its value but keeps its
     * place.
     */
    protected LinkedHashMap<HashKey_Integers, V> map = new LinkedHashMap<HashKey_Integers, V>();

    /* guard holders: setKey of HashKey_Integers reads them, nothing else */
    public static boolean guardFlag()
    {
        return false;
    }

    public static void setGuardFlag( boolean flag )
    {
    }

    public static boolean checkFlag()
    {
        return true;
    }

    public int size()
    {
        return map.size();
    }

    public void clear()
    {
        map.clear();
    }

    /**
     * Returns the values, in the order their keys were first put.
     */
    public ArrayList<V> getValues()
    {
        // A copy, so changing the returned list does not change the map.
        return new ArrayList<V>( map.values() );
    }

    public boolean containsKey( int key )
    {
        try {
            probe.setKey( key );
            return map.containsKey( probe );
        }
        catch ( Exception err ) { ExceptionMonitor.add( err ); }
        // Reached when setKey or the lookup throws; the failure goes to ExceptionMonitor and the
        // key counts as absent.
        return false;
    }

    public boolean containsKey( int key1, int key2 )
    {
        try {
            probe.setKey( key1, key2 );
            return map.containsKey( probe );
        }
        catch ( Exception err ) { ExceptionMonitor.add( err ); }
        return false;
    }

    public boolean containsKey( int key1, int key2, int key3 )
    {
        try {
            probe.setKey( key1, key2, key3 );
            return map.containsKey( probe );
        }
        catch ( Exception err ) { ExceptionMonitor.add( err ); }
        return false;
    }

    /**
     * Returns the value put under the key, or null if there is none.
     */
    public V get( int key )
    {
        // Unlike containsKey, get lets exceptions from setKey reach the caller.
        probe.setKey( key );
        return map.get( probe );
    }

    public V get( int key1, int key2 )
    {
        probe.setKey( key1, key2 );
        return map.get( probe );
    }

    public V get( int key1, int key2, int key3 )
    {
        probe.setKey( key1, key2, key3 );
        return map.get( probe );
    }

    /**
     * Puts the value under the key, replacing any value it had.
     */
    public void put( V value, int key )
    {
        try {
            // A new key each time, since storing the probe would let the next lookup rewrite a key
            // inside the map.
            map.put( new HashKey_Integers( key ), value );
        }
        catch ( Exception err ) { ExceptionMonitor.add( err ); }
    }

    public void put( V value, int key1, int key2 )
    {
        try {
            map.put( new HashKey_Integers( key1, key2 ), value );
        }
        catch ( Exception err ) { ExceptionMonitor.add( err ); }
    }

    public void put( V value, int key1, int key2, int key3 )
    {
        try {
            map.put( new HashKey_Integers( key1, key2, key3 ), value );
        }
        catch ( Exception err ) { ExceptionMonitor.add( err ); }
    }
}
