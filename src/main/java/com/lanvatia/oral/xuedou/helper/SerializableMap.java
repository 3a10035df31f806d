/*
 * The same wrapper for a String-to-String map: it keeps the given map reference, and getMap
 * returns null until setMap is called.
 */
package com.lanvatia.oral.xuedou.helper;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a Map<String, String> through a Bundle.
 */
public class SerializableMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, String> map;

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
}
