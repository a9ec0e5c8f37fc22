// Stand-in for the In.de runtime's IDMap: a map of values and objects by key.
package com.progamma;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IDMap implements java.io.Serializable {
	private final LinkedHashMap<String, Object> items = new LinkedHashMap<>();

	public void set_Value(IDVariant key, IDVariant value) {
		items.put(key.stringValue(), new IDVariant(value));
	}

	// the value under key; a null value when absent or when the key holds an object
	public IDVariant get_Value(IDVariant key) {
		Object o = items.get(key.stringValue());
		if (o instanceof Boolean)
			return new IDVariant((Boolean) o);
		return o instanceof IDVariant ? new IDVariant((IDVariant) o) : new IDVariant();
	}

	public void set_Object(IDVariant key, Object value) {
		items.put(key.stringValue(), value);
	}

	public Object get_Object(IDVariant key) {
		return items.get(key.stringValue());
	}

	public void set_Boolean(IDVariant key, boolean value) {
		items.put(key.stringValue(), value);
	}

	public void Remove(IDVariant key) {
		items.remove(key.stringValue());
	}

	public int Size() {
		return items.size();
	}

	Set<Map.Entry<String, Object>> entries() {
		return items.entrySet();
	}
}
