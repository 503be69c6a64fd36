package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The store a delay-time model of the layer tree keeps (DelayTimeModel
 * getStore and setStore); the model only makes and hands it on.
 */
public class DelayStore
{
}
