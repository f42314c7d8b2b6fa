package com.lanledor.studio.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * The console view: shows the text output of Test Compile, Send to Profile, Refresh from Profile
 * and Get from Profile.
 */
public class FidelityConsoleView extends ViewPart {

	private Text text;

	public void createPartControl(Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		Font font = JFaceResources.getTextFont();
		text.setFont(font);
	}

	/**
	 * Replaces the text shown.
	 */
	public void setOutputText(String output) {
		text.setText(output);
	}

	public void setFocus() {
		text.setFocus();
	}
}
