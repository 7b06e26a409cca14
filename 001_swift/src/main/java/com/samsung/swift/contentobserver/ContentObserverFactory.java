package com.samsung.swift.contentobserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared instance per observer class, held weakly so it can be collected once no
 * caller keeps it.
 */
public class ContentObserverFactory {

	private static ContentObserverFactory instance;

	  private Map<Class<? extends SwiftContentObserver>,
	      WeakReference<SwiftContentObserver>> observers;

	  private ContentObserverFactory() {
	    observers = new HashMap<Class<? extends SwiftContentObserver>,
	        WeakReference<SwiftContentObserver>>(9);
	  }

	  public static synchronized ContentObserverFactory instance() {
	    if (instance == null)
	      instance = new ContentObserverFactory();

	    return instance;
	  }

	  /**
	   * The class needs an accessible no-argument constructor; failure to build one is an
	   * AssertionError.
	   */
	  public synchronized SwiftContentObserver get(
			  Class<? extends SwiftContentObserver> observerClass) {
	    WeakReference<SwiftContentObserver> observer =
	      observers.get(observerClass);
	    SwiftContentObserver value =
	      (observer != null ? observer.get() : null);

	    if (value == null) {
	      try {
	        value = observerClass.newInstance();
	      }
	      catch (IllegalAccessException e) {
	        // that's a hard failure
	        throw new AssertionError(e);
	      }
	      catch (InstantiationException e) {
	        // that's a hard failure
	        throw new AssertionError(e);
	      }
	    }

	    // custom methods should be used for whatever set/unset calls you do;
	    // placing them in the constructor and finalize() gets you "set/unset
	    // only when needed" life-cycles
	    if (observer == null || observer.get() == null) {
	      WeakReference<SwiftContentObserver> weakObserver =
	        new WeakReference<SwiftContentObserver>(value);

	      observers.put(observerClass, weakObserver);
	    }

	    return (value);
	  }

}
