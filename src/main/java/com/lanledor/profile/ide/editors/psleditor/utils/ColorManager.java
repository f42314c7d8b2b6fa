package com.lanledor.profile.ide.editors.psleditor.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Makes the SWT colors of one PSL editor, once for each RGB, and disposes them with the editor.
 */
public class ColorManager {

	private Map colorTable = new HashMap(10);

	public Color getColor(RGB rgb) {
		Color color = (Color) colorTable.get(rgb);
		if (color == null) {
			color = new Color(Display.getCurrent(), rgb);
			colorTable.put(rgb, color);
		}
		return color;
	}

	public void dispose() {
		Iterator e = colorTable.values().iterator();
		while (e.hasNext())
			((Color) e.next()).dispose();
		colorTable.clear();
	}
}
