package com.SoldeBex.Data;

/**
 * A table held in memory.
 */
public class Table_Memory
{
}
