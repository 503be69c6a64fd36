/*
 * Presents a delay model as a four-level Swing tree: the LayerList root, its layers, one
 * DelayTimeModel per ModelContext under each layer, and one descriptor leaf under each of those.
 * Quantity nodes are made on first request and cached per layer; layers are read from the live
 * list on each query.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The layer tree of the delay-model editor: the model, its layers, for each
 * layer one node per quantity (a DelayTimeModel of its table columns) and
 * under each of those the line that describes the chosen station
 * (DelayTimeDescriptor).
 */
public class LayerTreeModel implements TreeModel
{
	protected LayerList list;
	/**
	 * Keyed by Layer identity, since Layer doesn't override equals or hashCode; the new Layer
	 * objects of a reloaded list get new nodes.
	 */
	protected HashMap<Layer, DelayTimeModel[]> models = new HashMap<Layer, DelayTimeModel[]>();
	protected ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public LayerTreeModel(LayerList list)
	{
		this.list = list;
	}

	/* the quantity nodes of the layer, made when first asked for */
	protected DelayTimeModel[] modelsOf(Layer layer)
	{
		DelayTimeModel[] nodes = models.get(layer);
		if (nodes == null)
		{
			ModelContext[] contexts = ModelContext.values();
			nodes = new DelayTimeModel[contexts.length];
			for (int i = 0; i < contexts.length; i++)
				nodes[i] = new DelayTimeModel(contexts[i], list, layer, layer.getIndex());
			// Caching matters: getIndexOfChild compares with ==, so if getChild made new nodes on
			// each call they would never match and would give -1.
			models.put(layer, nodes);
		}
		return nodes;
	}

	@Override
	public Object getRoot()
	{
		return list;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		if (parent == list)
			return list.getLayerAt(index);
		if (parent instanceof Layer)
			return modelsOf((Layer) parent)[index];
		if (parent instanceof DelayTimeModel)
			return ((DelayTimeModel) parent).getDescriptor();
		return null;
	}

	@Override
	public int getChildCount(Object parent)
	{
		if (parent == list)
			return list.getSize();
		if (parent instanceof Layer)
			return ModelContext.values().length;
		if (parent instanceof DelayTimeModel)
			return 1;
		return 0;
	}

	@Override
	public boolean isLeaf(Object node)
	{
		return node instanceof DelayTimeDescriptor;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		for (int i = 0; i < getChildCount(parent); i++)
		{
			if (getChild(parent, i) == child)
				return i;
		}
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener)
	{
		listeners.remove(listener);
	}
}
