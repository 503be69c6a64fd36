package com.BrasaLin.Math;

/**
 * Scratch helper held by the synthetic workers.
 */
public class ScratchMath
{
}
