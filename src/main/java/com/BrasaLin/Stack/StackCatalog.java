/*
 * Keeps named LoopControl stacks in a map that makes an empty stack on first lookup, and a list of
 * listeners told when a stack is reloaded or changed. Lookup and listener registration lock the
 * catalog, while broadcast calls the listeners outside the lock on a copy of the list.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The project's stacks by name (RefractionContext.stackCatalog()), in the
 * order they were first asked for; a name asked for the first time gets an
 * empty stack. The windows that show a stack listen for it being loaded anew
 * (reloadStack) or changed (stackChanged).
 */
public class StackCatalog
{
    /* what happened to a stack */
    public enum StackEvent
    {
        Reloaded, Changed
    }

    public interface StackListener
    {
        public void onStackEvent(String name, StackEvent event);
    }

    public static final String VELOCITY = "Velocity";

    /**
     * LinkedHashMap keeps insertion order, which names() returns; a stack is never removed or
     * replaced, so all callers of one name share the same LoopControl.
     */
    protected LinkedHashMap<String, LoopControl> stacks = new LinkedHashMap<String, LoopControl>();
    protected ArrayList<StackListener> listeners = new ArrayList<StackListener>();

    public StackCatalog()
    {
    }

    /* the names of the stacks, in the order they were made */
    public synchronized ArrayList<String> names()
    {
        return new ArrayList<String>(stacks.keySet());
    }

    /* the stack of that name; an empty one is made when there is none */
    public synchronized LoopControl getStack(String name)
    {
        LoopControl stack = stacks.get(name);
        if (stack == null)
        {
            stack = new LoopControl();
            stacks.put(name, stack);
        }
        return stack;
    }

    /* the project's velocity model: the stack named VELOCITY */
    public LoopControl getVelocity()
    {
        return getStack(VELOCITY);
    }

    public synchronized void addListener(StackListener listener)
    {
        // A listener already present (by equals) is not added twice, so it hears each event once;
        // nothing here removes a listener.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /* tells the listeners that the stack was loaded anew */
    public void reloadStack(String name)
    {
        broadcast(name, StackEvent.Reloaded);
    }

    /* tells the listeners that the stack was changed */
    public void stackChanged(String name)
    {
        broadcast(name, StackEvent.Changed);
    }

    protected void broadcast(String name, StackEvent event)
    {
        // The list is copied under the lock and the listeners are called outside it, so a listener
        // may add listeners or call getStack without breaking the iteration or holding the lock
        // during its work.
        ArrayList<StackListener> targets;
        synchronized (this)
        {
            targets = new ArrayList<StackListener>(listeners);
        }
        for (StackListener listener : targets)
        {
            try
            {
                // An exception from one listener is reported to ExceptionMonitor and the remaining
                // listeners are still told.
                listener.onStackEvent(name, event);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }
}
