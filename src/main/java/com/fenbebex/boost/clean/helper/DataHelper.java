package com.fenbebex.boost.clean.helper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder for objects passed between screens by key. Values are held weakly, so an
 * entry can read back null once nothing else refers to the object.
 */
public class DataHelper {

	private final static DataHelper helper = new DataHelper();
	private Map<String, WeakReference<Object>> data = new HashMap<>();

	public static DataHelper getInstance() {
		return helper;
	}

	public void saveData(String key, Object obj) {
		data.put(key, new WeakReference<>(obj));
	}

	public Object getData(String key) {
		return data.get(key).get();
	}

	public void cleanAll() {
		data.clear();
	}
}
