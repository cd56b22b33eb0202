// Stand-in for the Jacob COM bridge's ActiveXComponent (Word and Excel over COM are Windows only and not on
// these machines). Not the real thing: "Word.Application" and "Excel.Application" make the in-memory models
// in Word and Excel of this package; other programs are not modeled.
package com.jacob.activeX;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch {
	public ActiveXComponent(String progId) {
		super(progId, app(progId));
	}

	private static Handler app(String progId) {
		// Only these two are accepted; Jacob creates any registered program.
		return switch (progId) {
			case "Word.Application" -> new Word().app();
			case "Excel.Application" -> new Excel().app();
			default -> throw new IllegalArgumentException("Can't co-create object: " + progId + " is not in this stand-in");
		};
	}

	public Variant getProperty(String name) {
		return Dispatch.get(this, name);
	}

	public void setProperty(String name, Variant value) {
		Dispatch.put(this, name, value);
	}

	public Variant invoke(String name, Variant... args) {
		return Dispatch.call(this, name, (Object[]) args);
	}
}
