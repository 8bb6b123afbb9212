/*
 * Forwards this activity's create, start, stop and destroy callbacks to registered listeners, so
 * other objects can react to the lifecycle without subclassing. Listeners are kept in registration
 * order without duplicates, and each overridden callback runs the superclass step first and then
 * notifies every listener in that order.
 */
package com.evrorex.mynewstand.clipping;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

abstract class LifecycleActivity extends Activity	{

	public interface LifecycleListener	{
		void onCreated(LifecycleActivity activity);
	    void onStarted(LifecycleActivity activity);
	    void onStopped(LifecycleActivity activity);
	    void onDestroyed(LifecycleActivity activity);
	}
	
	/**
	 * Supplies only an empty onCreated; because the class is abstract, subclasses must still
	 * implement the other three callbacks.
	 */
	public static abstract class LifecycleAdapter implements LifecycleListener	{
		public void onCreated(LifecycleActivity activity){}
	}
	
	private final ArrayList listeners = new ArrayList();
	
	/**
	 * A listener already present (by equals) is not added again, so each one is notified at most
	 * once per event.
	 */
	public void addListener(LifecycleListener listener) {
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Listeners run after super.onCreate returns, so they see an activity whose base creation
		// has finished.
		for (Iterator i = listeners.iterator(); i.hasNext();) {
	        ((LifecycleListener) i.next()).onCreated(this);
	    }
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		for (Iterator i = listeners.iterator(); i.hasNext();) {
	        ((LifecycleListener) i.next()).onDestroyed(this);
	    }
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    for (Iterator i = listeners.iterator(); i.hasNext();) {
	        ((LifecycleListener) i.next()).onStarted(this);
	    }
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    for (Iterator i = listeners.iterator(); i.hasNext();) {
	        ((LifecycleListener) i.next()).onStopped(this);
	    }
	}
	
}
