package com.fenbebex.boost.clean.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for objects passed between screens by key. Values are held strongly, so a
 * list saved by a screen that then finishes is still there when the next screen reads it; a key
 * never saved reads back null.
 */
public class DataHelper {

	private final static DataHelper helper = new DataHelper();
	private Map<String, Object> data = new HashMap<>();

	public static DataHelper getInstance() {
		return helper;
	}

	public void saveData(String key, Object obj) {
		data.put(key, obj);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public void cleanAll() {
		data.clear();
	}
}
