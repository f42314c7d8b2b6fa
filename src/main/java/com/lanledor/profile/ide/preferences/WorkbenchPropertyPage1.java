/*
 * A property page whose createContents returns null, so it supplies no controls of its own.
 */
package com.lanledor.profile.ide.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class WorkbenchPropertyPage1 extends PropertyPage implements IWorkbenchPropertyPage {

	/*
	 * @see PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		return null;
	}
}
