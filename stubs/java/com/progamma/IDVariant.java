// Stand-in for the In.de runtime's IDVariant: the value type of generated In.de code
// (null, typed null, string, number, boolean as -1/0, date), written from the way the OO component uses it.
package com.progamma;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class IDVariant implements java.io.Serializable {
	private static final DateTimeFormatter DATEFORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private Object value; // null, String, Double or LocalDateTime
	private int type;     // In.de type of a typed null (0 when untyped)

	public IDVariant() {
	}

	// a typed null: new IDVariant(0, 5) is a null string, new IDVariant(0, 1) a null boolean
	public IDVariant(int unused, int nullType) {
		type = nullType;
	}

	public IDVariant(String v) {
		value = v;
	}

	public IDVariant(long v) {
		value = (double) v;
	}

	public IDVariant(int v) {
		value = (double) v;
	}

	public IDVariant(double v) {
		value = v;
	}

	public IDVariant(boolean v) {
		value = v ? -1.0 : 0.0;
	}

	public IDVariant(LocalDateTime v) {
		value = v;
	}

	public IDVariant(IDVariant v) {
		if (v != null)
			set(v);
	}

	public void set(IDVariant v) {
		value = v.value;
		type = v.type;
	}

	public boolean isNull() {
		return value == null;
	}

	public boolean isNumber() {
		return value instanceof Double;
	}

	public LocalDateTime dateValue() {
		return value instanceof LocalDateTime ? (LocalDateTime) value : null;
	}

	public String stringValue() {
		if (value == null)
			return "";
		if (value instanceof Double) {
			double d = (Double) value;
			return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
		}
		if (value instanceof LocalDateTime)
			return ((LocalDateTime) value).format(DATEFORMAT);
		return (String) value;
	}

	public double doubleValue() {
		if (value instanceof Double)
			return (Double) value;
		if (value instanceof String) {
			try {
				return Double.parseDouble(((String) value).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	public int intValue() {
		return (int) doubleValue();
	}

	public boolean booleanValue() {
		if (value instanceof String) {
			String s = ((String) value).trim();
			return s.length() > 0 && !s.equals("0") && !s.equalsIgnoreCase("false");
		}
		return doubleValue() != 0;
	}

	// null is only equal to null; numbers compare as numbers, dates as dates, anything else as text
	public int compareTo(IDVariant v, boolean typed) {
		if (value == null || v.value == null)
			return value == null ? (v.value == null ? 0 : -1) : 1;
		if (value instanceof Double && v.value instanceof Double)
			return Double.compare((Double) value, (Double) v.value);
		if (value instanceof LocalDateTime && v.value instanceof LocalDateTime)
			return ((LocalDateTime) value).compareTo((LocalDateTime) v.value);
		return stringValue().compareTo(v.stringValue());
	}

	public boolean equals(IDVariant v) {
		return compareTo(v, true) == 0;
	}

	public boolean equals(IDVariant v, boolean typed) {
		return compareTo(v, typed) == 0;
	}

	public String toString() {
		return stringValue();
	}
}
