package com.BrasaLin.Stack;

/**
 * The stack computation of StackWorker. reset() drops the stack state that its
 * instances share; none is kept yet, so there is nothing to drop.
 */
public class StackUtils
{
    public static void reset()
    {
    }
}
