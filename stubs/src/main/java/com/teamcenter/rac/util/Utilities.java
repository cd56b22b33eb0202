// Stand-in for the host client's Utilities (the host is not on these machines): reads and writes
// a private field by reflection, looking it up in the object's class and then its superclasses.
package com.teamcenter.rac.util;

import java.lang.reflect.Field;

public class Utilities {

	public static Object getPrivateField(Object obj, String name) {
		try {
			return findField(obj, name).get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void setPrivateField(Object obj, String name, Object value) {
		try {
			findField(obj, name).set(obj, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field findField(Object obj, String name) {
		for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new RuntimeException(new NoSuchFieldException(obj.getClass().getName() + "." + name));
	}
}
