// Stand-in for the Jacob COM bridge's Dispatch (Word and Excel over COM are Windows only and not on these
// machines). Not the real thing: a Dispatch wraps a Handler of the in-memory Word/Excel model in
// com.jacob.activeX, and call/get/put/invoke hand it the member name (case-insensitive) with the
// arguments (Variants unwrapped). An unknown member throws an exception naming it.
package com.jacob.com;

import java.util.Locale;

public class Dispatch {
	/** Answers a member by lower-case name ("=name" for a property put); returns NO for an unknown name. */
	public interface Handler {
		Object op(String name, Object[] args) throws Exception;
	}

	public static final Object NO = new Object();

	private final String  type;
	private final Handler handler;

	public Dispatch(String type, Handler handler) {
		this.type = type;
		this.handler = handler;
	}

	public static Variant call(Dispatch d, String name, Object... args) {
		if (d == null)
			throw new IllegalArgumentException("Can't pass in null Dispatch object");
		Object[] a = new Object[args.length];
		for (int i = 0; i < a.length; i++)
			a[i] = args[i] instanceof Variant v ? v.value : args[i];
		Object r;
		try {
			r = d.handler.op(name.toLowerCase(Locale.ROOT), a);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(d.type + "." + name + ": " + e, e);
		}
		// An unknown member gives IllegalArgumentException here; Jacob reports failed COM calls
		// with ComFailException.
		if (r == NO)
			throw new IllegalArgumentException(d.type + " has no " + (name.startsWith("=") ? "property put " + name.substring(1) : "member " + name) + " in this stand-in");
		return new Variant(r);
	}

	public static Variant get(Dispatch d, String name) {
		return call(d, name);
	}

	public static void put(Dispatch d, String name, Object value) {
		call(d, "=" + name, value);
	}

	/** wFlags 1 (method) and 2 (property get) call the member; 4 and 8 (property put) put it. */
	public static Variant invoke(Dispatch d, String name, int wFlags, Object[] args, int[] uArgErr) {
		return call(d, (wFlags & 12) != 0 ? "=" + name : name, args);
	}
}
