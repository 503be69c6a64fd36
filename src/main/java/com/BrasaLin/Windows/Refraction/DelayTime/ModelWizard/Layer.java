/*
 * Holds one layer's settings, which LayerEditor edits and LayerList's save and load write and read
 * field by field. Only the index is fixed after construction; every other field has a setter.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * A layer of a delay model: its name, its place in the model (index, 0 being
 * the surface layer), its kind, whether it is inverted and included, and a
 * comment. It belongs to one collection.
 */
public class Layer
{
	protected ElementCollection collection;
	protected String name;
	/**
	 * Set once; load gives each layer its position in the file, so indices match list positions
	 * there.
	 */
	protected int index;
	protected LayerType type = LayerType.Refracting;
	protected Boolean inverted = false;
	protected Boolean included = true;
	protected String comment = "";

	public Layer(ElementCollection collection, String name, int index)
	{
		this.collection = collection;
		this.name = name;
		this.index = index;
	}

	@Override
	public String toString()
	{
		// The name is what trees and combo boxes display for the layer.
		return name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getIndex()
	{
		return index;
	}

	public LayerType getType()
	{
		return type;
	}

	public void setType(LayerType type)
	{
		this.type = type;
	}

	public Boolean getInverted()
	{
		return inverted;
	}

	public void setInverted(Boolean inverted)
	{
		this.inverted = inverted;
	}

	public Boolean getIncluded()
	{
		return included;
	}

	public void setIncluded(Boolean included)
	{
		this.included = included;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public ElementCollection getCollection()
	{
		return collection;
	}
}
