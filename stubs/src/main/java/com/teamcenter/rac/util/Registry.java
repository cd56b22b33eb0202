// Stand-in for the host client's registry (the host is not on these machines): reads the bundle
// <package>/<last package segment>_locale.properties beside a class (with the locale's variant,
// such as _zh_CN, beside it), or the bundle of a given dotted name.
package com.teamcenter.rac.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Registry {

	private final ResourceBundle bundle;

	private Registry(String baseName, ClassLoader loader) {
		bundle = ResourceBundle.getBundle(baseName, Locale.getDefault(), loader);
	}

	public static Registry getRegistry(Class<?> c) {
		String pkg = c.getPackage().getName();
		return new Registry(pkg + "." + pkg.substring(pkg.lastIndexOf('.') + 1) + "_locale", c.getClassLoader());
	}

	public static Registry getRegistry(String name) {
		return new Registry(name + "_locale", Registry.class.getClassLoader());
	}

	public String getString(String key) {
		return getString(key, key);
	}

	public String getString(String key, String def) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			System.out.println("Registry: no key " + key + " in " + bundle.getBaseBundleName());
			return def;
		}
	}

	public String[] getStringArray(String key) {
		String v = getString(key, null);
		return v == null ? null : v.split(",");
	}

	public int getInt(String key, int def) {
		String v = getString(key, null);
		return v == null ? def : Integer.parseInt(v.trim());
	}

	public Object newInstanceForEx(String key, Object[] args) throws Exception {
		return Instancer.newInstanceEx2(getString(key), args);
	}
}
