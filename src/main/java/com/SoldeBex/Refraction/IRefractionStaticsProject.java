package com.SoldeBex.Refraction;

/**
 * The refraction statics project that the plugins work in.
 */
public interface IRefractionStaticsProject
{
}
