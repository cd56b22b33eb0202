// Stand-in for the host client's instancer: makes an object of a named class through the public
// constructor that takes the given arguments.
package com.teamcenter.rac.util;

import java.lang.reflect.Constructor;

public class Instancer {

	public static Object newInstanceEx2(String className, Object[] args) throws Exception {
		for (Constructor<?> c : Class.forName(className).getConstructors()) {
			Class<?>[] types = c.getParameterTypes();
			if (types.length != args.length) continue;
			boolean ok = true;
			for (int i = 0; i < types.length && ok; i++) {
				ok = args[i] == null ? !types[i].isPrimitive() : types[i].isInstance(args[i]);
			}
			if (ok) return c.newInstance(args);
		}
		throw new NoSuchMethodException("No public constructor of " + className + " for " + args.length + " arguments");
	}
}
