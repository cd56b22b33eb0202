// Stand-in for the Jacob COM bridge's Variant (Word and Excel over COM are Windows only and not on these
// machines). Not the real thing: it holds a plain Java value (String, Integer, Boolean, ...) or a Dispatch
// of the in-memory Word/Excel model.
package com.jacob.com;

public class Variant {
	final Object value;

	public Variant(Object value) {
		this.value = value;
	}

	public Dispatch toDispatch() {
		if (value instanceof Dispatch d)
			return d;
		throw new IllegalStateException("not a Dispatch: " + value);
	}

	public int getInt() {
		return ((Number) value).intValue();
	}

	public String getString() {
		return (String) value;
	}

	public boolean getBoolean() {
		return (Boolean) value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
