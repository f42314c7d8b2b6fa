/*
 * Checks in one test that the plug-in's bundle is active and that each editor, view, preference
 * page, property page and new-file wizard it contributes can be opened in the running workbench.
 * The contributions are visited in turn: a PSL file is opened and closed unsaved, two views are
 * shown, and then each dialog is opened without blocking, checked for a built page control, and
 * closed before the next one opens. The project and file come from TestUtil, which creates them or
 * reuses them.
 */
package com.lanledor.profile.ide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.wizards.IWizardDescriptor;
import org.junit.jupiter.api.Test;

import com.lanledor.profile.ide.editors.psleditor.PSLEditor;
import com.lanledor.profile.ide.views.SQLReportView;
import com.lanledor.studio.views.FidelityConsoleView;

/**
 * The plug-in start and the contributions of plugin.xml: the plug-in starts and each contribution opens.
 */
public class PluginStartTest {

	@Test
	public void pluginStartsAndEveryContributionOpens() throws Exception {
		IdePlugin plugin = IdePlugin.getDefault();
		assertNotNull(plugin);
		// A bundle reaches ACTIVE only after its activator's start returned without throwing, so
		// this state proves the plug-in started.
		assertEquals(org.osgi.framework.Bundle.ACTIVE, plugin.getBundle().getState());

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IProject project = TestUtil.project("start");
		// The .PROC extension is what leads IDE.openEditor to pick PSLEditor; the content is a
		// minimal routine.
		IFile file = TestUtil.file(project, "ZSTART.PROC", "ZSTART\n\tquit\n");
		IEditorPart editor = IDE.openEditor(page, file);
		assertTrue(editor instanceof PSLEditor);
		// Passing false closes without saving and without asking, so no dialog stalls the test.
		page.closeAllEditors(false);

		assertTrue(page.showView("com.lanledor.studio.views.FidelityConsoleView") instanceof FidelityConsoleView);
		assertTrue(page.showView("com.lanledor.profile.ide.views.SQLReportView") instanceof SQLReportView);

		Shell shell = page.getWorkbenchWindow().getShell();
		String[] pages = { "com.lanledor.profile.ide.preferences.ProfileEnvPreferencePage",
				"com.lanledor.profile.ide.preferences.ProfileSnippetPreferencePage",
				"com.lanledor.profile.ide.preferences.ProfilePslEditorPreferencePage" };
		for (String id : pages) {
			// The same array is passed as the display filter, so the dialog's tree holds only
			// these three pages; id picks the one that is selected.
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell, id, pages, null);
			// With blocking on, open would run a nested event loop until a user closed the dialog,
			// and the test would hang.
			dialog.setBlockOnOpen(false);
			dialog.open();
			// A page's control is non-null only once its createControl ran, so a page that failed
			// to build fails here, with its id as the message.
			assertNotNull(((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), id);
			dialog.close();
		}
		PreferenceDialog properties = PreferencesUtil.createPropertyDialogOn(shell, project,
				"com.lanledor.profile.ide.properties.PSLPropertiesPage", null, null);
		properties.setBlockOnOpen(false);
		properties.open();
		assertNotNull(((org.eclipse.jface.preference.IPreferencePage) properties.getSelectedPage()).getControl());
		properties.close();

		for (String id : new String[] { "com.lanledor.profile.ide.wizards.NewFileWizard",
				"com.lanledor.profile.ide.wizards.GetFromProfileWizard" }) {
			IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id);
			// The cast is needed to call init; if id is not registered, findWizard returns null
			// and the next call throws.
			INewWizard wizard = (INewWizard) descriptor.createWizard();
			wizard.init(PlatformUI.getWorkbench(), TestUtil.selection(project));
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			// The starting page's control exists only if the wizard built its pages when the
			// dialog opened.
			assertNotNull(((IWizard) wizard).getStartingPage().getControl(), id);
			dialog.close();
		}
	}
}
