/*
 * Static relay that forwards OnMessage, OnFatalError and OnQuit to the single EventListener set by
 * setListener. Calls made while no listener is set are dropped, and a later setListener replaces
 * the earlier one.
 */
package com.ralvanex.acountry;

public class Natives {
	public static final String TAG = "Natives";
	
	public static void setListener(EventListener eventListener) {
		listener = eventListener;
	}
	
	public static void OnMessage(String message) {
		if (listener != null) {
			listener.OnMessage(message);
		}
	}

	public static void OnFatalError(String message) {
		if (listener != null) {
			listener.OnFatalError(message);
		}
	}

	public static void OnQuit(int code) {
		if (listener != null) {
			listener.OnQuit(code);
		}
		
	}

	public static interface EventListener {
		public void OnMessage(String message);
		public void OnFatalError(String message);
		public void OnQuit(int code);
	}
	
	private static EventListener listener;	
}
