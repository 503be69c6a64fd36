/*
 * Fixed set of icon keys; each constant names one icon kind.
 */
package com.BrasaLin.Tools;

/**
 * The icons of the buttons and cards of the panels.
 */
public enum IconType
{
	Add, Basemap, Color, Delete, DeleteAll, Diagram, FileNew, FileOpen, FileSave, FileSaveAs, PickControl, Profile, Sequence, Wiggle
}
