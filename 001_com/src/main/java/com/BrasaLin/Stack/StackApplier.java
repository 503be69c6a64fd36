package com.BrasaLin.Stack;

/**
 * Applies a stack to ensembles (the stack-derived moveout of StackMoveoutWorker).
 * SegyMenu's stack item makes one; the apply call on a stack's LoopControl comes
 * with the stack classes it needs.
 */
public class StackApplier
{
    public StackApplier()
    {
    }
}
