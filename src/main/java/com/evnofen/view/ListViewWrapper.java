/*
 * Scrolls a list to a position, smoothly when ListView exposes smoothScrollToPosition(int) and by
 * jumping otherwise. The method is looked up by reflection once, when the class loads, and is
 * shared by all wrappers.
 */
package com.evnofen.view;

import android.widget.ListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ListViewWrapper {
	private final ListView listView;
	
	private static Method mSmoothScrollToPosition;
	
	static {
		initCompatibility();
	}
	
	public ListViewWrapper(ListView listView) {
		this.listView = listView;
	}
	
	  @SuppressWarnings("unchecked")
	  private static void initCompatibility() {
	      try {
	          // If the lookup fails, the field stays null, and that later selects the jump.
	          mSmoothScrollToPosition = ListView.class.getMethod("smoothScrollToPosition", 
	                  new Class[] { int.class });
	      } catch (NoSuchMethodException e) {
	      }
	  }
	  
	  private static void smoothScrollToPosition(ListView listView, int position) {
	      try {
	          mSmoothScrollToPosition.invoke(listView, new Object[] {Integer.valueOf(position)});
	      } catch (InvocationTargetException ite) {
	          // Unwraps the scroll method's own exception so callers see the original unchecked
	          // failure; a checked one is wrapped again.
	          Throwable cause = ite.getCause();
	          if (cause instanceof RuntimeException) {
	              throw (RuntimeException)cause;
	          } else if (cause instanceof Error) {
	              throw (Error)cause;
	          } else {
	              throw new RuntimeException(ite);
	          }
	      } catch (IllegalAccessException ie) {
	      		System.err.println("unexpected " + ie);
	      }
	  }
	  

	public void smoothScrollToPosition(int position) {
		if (mSmoothScrollToPosition != null) {
			smoothScrollToPosition(listView, position);
		} else {
			// Puts the position at the top of the list with no offset.
			listView.setSelectionFromTop(position, 0);
		}
	}
	
}
