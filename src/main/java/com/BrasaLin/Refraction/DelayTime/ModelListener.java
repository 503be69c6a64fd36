package com.BrasaLin.Refraction.DelayTime;

/**
 * The curve the delay-time processor (DelayTimeProcessor) keeps; the
 * processor only makes one. Not the canvas paintable of the same name
 * (com.BrasaLin.Windows.Java2D.ModelListener).
 */
public class ModelListener
{
}
