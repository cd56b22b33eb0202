/*
 * A text entry with an optional real value besides its display text, and a child list for nesting;
 * equality and hash use only the display text.
 */
package cn.net.ixvedex.std.processedit.meopviewfx.bean;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import java.util.ArrayList;
import java.util.List;

public class TextBean {

	private String text;
	private String realValue;

	public TextBean(String text) {
		this.text = text;
	}

	public void setRealValue(String realValue) {
		this.realValue = realValue;
	}

	public String getRealValue() {
		// An empty or unset real value falls back to the text, so text "A" with real value ""
		// gives "A".
		if (KUtil.isEmpty(realValue)) {
			return text;
		}
		return realValue;
	}

	public String getDisplayValue() {
		return text;
	}

	public List<TextBean> children = new ArrayList<>();

	@Override
	public String toString() {
		return getDisplayValue();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj instanceof TextBean) {
			return this.text.equals(((TextBean) obj).text);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return text == null ? 0 : text.hashCode();
	}
}
