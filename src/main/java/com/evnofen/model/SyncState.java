/*
 * Three sync states, each with a fixed integer code; get maps a stored code back to its state
 * through a map filled once when the enum loads.
 */
package com.evnofen.model;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SyncState implements Serializable {
	PENDING(0),
	SYNCED(1),
	FAILED(2);
	
	private int code;

	SyncState(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
	
	private static final Map<Integer, SyncState> lookup = new HashMap<Integer, SyncState>();
	static {
		for(SyncState s : EnumSet.allOf(SyncState.class))
			lookup.put(s.getCode(), s);
	}

	/**
	 * Codes other than 0, 1 or 2 give null.
	 */
	public static SyncState get(int code) { 
		return lookup.get(code); 
	}

}
