// Stand-in for the host client's workbench access (the host's workbench is not on these machines):
// one workbench window whose page opens a view by its id, the view's class name, in an SWT shell
// of its own. Only the window and page members that the project calls are answered.
package com.teamcenter.rac.util;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class PlatformHelper {

	private static final Map<String, IViewPart> VIEWS = new LinkedHashMap<>();
	private static final Map<IViewPart, Shell> SHELLS = new LinkedHashMap<>();
	private static IWorkbenchWindow window;
	private static IWorkbenchPage page;

	private static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (m.getName().equals("toString")) return type.getSimpleName();
			if (m.getName().equals("hashCode")) return System.identityHashCode(p);
			if (m.getName().equals("equals")) return p == args[0];
			return answer.apply(m.getName(), args);
		}));
	}

	public static synchronized IWorkbenchWindow getWindow() {
		if (window == null) {
			page = proxy(IWorkbenchPage.class, (name, args) -> {
				switch (name) {
				// Views are found only among those this stub opened, keyed by class name rather
				// than by registered view id.
				case "findView": return VIEWS.get(args[0]);
				// Each call opens a new part in a new shell, where Eclipse focuses an already open
				// view.
				case "showView": return showView((String) args[0]);
				case "isPartVisible": return SHELLS.containsKey(args[0]) && SHELLS.get(args[0]).isVisible();
				case "activate":
					SHELLS.get(args[0]).forceActive();
					return null;
				default: throw new UnsupportedOperationException("page." + name);
				}
			});
			window = proxy(IWorkbenchWindow.class, (name, args) -> {
				switch (name) {
				case "getActivePage": return page;
				// The display's active shell, possibly null, not the window's own shell as in
				// Eclipse.
				case "getShell": return Display.getDefault().getActiveShell();
				default: throw new UnsupportedOperationException("window." + name);
				}
			});
		}
		return window;
	}

	private static IViewPart showView(String id) {
		try {
			IViewPart part = (IViewPart) Class.forName(id).getConstructor().newInstance();
			Shell shell = new Shell(Display.getDefault());
			shell.setText(id.substring(id.lastIndexOf('.') + 1));
			shell.setLayout(new FillLayout());
			shell.setSize(1100, 750);
			part.init(proxy(IViewSite.class, (name, args) -> {
				switch (name) {
				case "getShell": return shell;
				case "getId": return id;
				case "getPage": return page;
				case "getWorkbenchWindow": return window;
				default: throw new UnsupportedOperationException("site." + name);
				}
			}));
			VIEWS.put(id, part);
			SHELLS.put(part, shell);
			part.createPartControl(shell);
			shell.addDisposeListener(e -> {
				VIEWS.remove(id);
				SHELLS.remove(part);
			});
			shell.open();
			return part;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static IWorkbenchPage getCurrentPage() {
		getWindow();
		return page;
	}

	public static List<Object> getAllViewParts() {
		return new ArrayList<>(VIEWS.values());
	}
}
