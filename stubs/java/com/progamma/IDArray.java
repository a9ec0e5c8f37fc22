// Stand-in for the In.de runtime's IDArray: a list of values.
package com.progamma;

import java.util.ArrayList;
import java.util.List;

public class IDArray implements java.io.Serializable {
	private final ArrayList<Object> items = new ArrayList<>();

	public void add_Value(IDVariant value) {
		items.add(new IDVariant(value));
	}

	void add_Object(Object value) {
		items.add(value);
	}

	// 1-based position of the value, 0 when absent
	public IDVariant FindValue(IDVariant value, boolean typed) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof IDVariant && ((IDVariant) items.get(i)).equals(value, typed))
				return new IDVariant(i + 1);
		}
		return new IDVariant(0);
	}

	List<Object> items() {
		return items;
	}
}
