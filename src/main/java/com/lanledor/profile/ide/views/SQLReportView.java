package com.lanledor.profile.ide.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class SQLReportView extends ViewPart {

	private Browser browser;

	public void createPartControl(Composite parent) {
		try {
			// Creating a Browser throws SWTError when the platform has no usable native browser
			// widget.
			browser = new Browser(parent, SWT.NULL);
			this.setHtml("<h1>This is a test</h1>");
		} catch (SWTError e) {
			System.out.println(e.toString());
		}
	}

	public void setHtml(String message) {
		// The message is inserted into the body as raw HTML, unescaped. Without a browser widget
		// there is nothing to show it in.
		if (browser != null)
			browser.setText("<html><body>" + message + "</body></html>");
	}

	public void setFocus() {
		if (browser != null)
			browser.setFocus();
	}
}
