/*
 * Lists a layer's possible kinds; model files store them by name, so renaming one breaks loading.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The kind of a layer of a delay model: a refracting layer, the base, a free
 * layer, or the uphole survey (only the first layer may be one).
 */
public enum LayerType
{
	Refracting,
	Base,
	Free,
	UpholeSurvey
}
