/*
 * Serializable wrapper so an Integer map fits into an Intent or Bundle as one extra; the setter
 * keeps the given map itself, and getMap returns null until it is set.
 */
package com.lanvatia.oral.xuedou.helper;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a Map<Integer, Integer> (competition id -> joined status) through a Bundle.
 */
public class SerializableIntegerMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private Map<Integer, Integer> map;

	public Map<Integer, Integer> getMap() {
		return map;
	}

	public void setMap(Map<Integer, Integer> map) {
		this.map = map;
	}
}
