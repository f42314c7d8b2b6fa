/*
 * Drives the New file wizard in a non-blocking dialog. start creates a fresh wizard and dialog on
 * the project, picks a type on the first page, fires the selection event so the page reacts as to
 * a click, and types the object name. Later pages are reached with getNextPage. Tests check when
 * the wizard may finish, the definition line each page builds, where the file is written, and host
 * lookups of table names. close disposes the dialog of the last start and any editor a finish
 * opened.
 */
package com.lanledor.profile.ide.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanledor.profile.ide.TestUtil;
import com.lanledor.profile.ide.editors.psleditor.PSLEditor;

/**
 * The New Profile file wizard and its definition pages.
 */
public class NewFileWizardTest {

	/**
	 * Set once after the host environment is chosen, and every wizard starts on a selection of
	 * this project.
	 */
	private static IProject project;
	private NewFileWizard wizard;
	private WizardDialog dialog;

	@BeforeAll
	public static void selectHost() throws Exception {
		TestUtil.selectHostEnvironment();
		project = TestUtil.project("wizard");
	}

	@AfterEach
	public void close() {
		TestUtil.stopAnswering();
		dialog.close();
		page().closeAllEditors(false);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static void set(Object page, String field, String text) throws Exception {
		((Text) TestUtil.field(page, field)).setText(text);
	}

	/**
	 * select sends no event, so notifyListeners plays the click that makes the page switch to the
	 * chosen type.
	 */
	private NewFileWizardPage start(String type, String name) throws Exception {
		wizard = new NewFileWizard();
		wizard.init(PlatformUI.getWorkbench(), TestUtil.selection(project));
		dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		NewFileWizardPage first = wizard.getNewFileWizardPage();
		org.eclipse.swt.widgets.List types = (org.eclipse.swt.widgets.List) TestUtil.field(first, "typeList");
		types.select(types.indexOf(type));
		types.notifyListeners(SWT.Selection, new Event());
		set(first, "txtObjectName", name);
		return first;
	}

	/**
	 * Reads the whole file as UTF-8 so text and line separators can be compared exactly.
	 */
	private static String read(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void newProcedureHoldsItsDefinitionLineAndOpensInTheEditor() throws Exception {
		NewFileWizardPage first = start("Procedure", "zwiz");
		assertTrue(first.canFlipToNextPage());
		NewProcedureFilePage procedure = (NewProcedureFilePage) first.getNextPage();
		// The wizard cannot finish until the procedure page has its routine name.
		assertFalse(wizard.canFinish());
		set(procedure, "routineText", "ZWIZ");
		set(procedure, "descriptionText", "Costs 5$ \\ more");
		assertTrue(wizard.canFinish());
		assertTrue(wizard.performFinish());
		// Lets pending events run so the editor opened by the finish is active before it is
		// checked.
		TestUtil.processEvents(500);
		String text = read(project.getFile("ZWIZ.PROC"));
		assertTrue(text.startsWith("//DO NOT MODIFY  Costs 5$ \\ more|ZWIZ|" + System.lineSeparator() + "\t// Procedure"), text);
		assertTrue(page().getActiveEditor() instanceof PSLEditor);
	}

	@Test
	public void batchAndTriggerDefinitionLinesCarryTheirFields() throws Exception {
		NewBatchFilePage batch = (NewBatchFilePage) start("Batch", "zbch").getNextPage();
		set(batch, "rtRoutineText", "ZBCH");
		set(batch, "descriptionText", "Nightly $1");
		set(batch, "numberOfThreadsText", "4");
		((Button) TestUtil.field(batch, "restartCheckbox")).setSelection(true);
		// Description and routine lead the line; after ZBCH come seven empty fields, then 4, the
		// thread count, in the tenth place, while values such as 100 and 32000 come from fields
		// the test leaves untouched.
		assertEquals("//DO NOT MODIFY  Nightly $1|ZBCH||||||||4|100|32000||0|||10|10|||1||", batch.replaceDefinition());
		dialog.close();

		// The name is typed as dEPAUD, yet the file ends up as dep/DEP-DEPAUD.TRIG, upper-cased
		// and prefixed with its table, in a lower-case folder named for the table because
		// chkCreateFolder is ticked.
		NewFileWizardPage first = start("Trigger", "dEPAUD");
		set(first, "txtTable", "DEP");
		NewTriggerFilePage trigger = (NewTriggerFilePage) first.getNextPage();
		set(trigger, "txtDescription", "Audit");
		((Button) TestUtil.field(trigger, "btnAfterUpdate")).setSelection(true);
		set(trigger, "txtColumnsToWatch", "BAL,STAT");
		// After the description, six flags follow, and btnAfterUpdate sets the fifth to 1; the
		// watched columns come next.
		assertTrue(trigger.replaceDefinition().startsWith("//DO NOT MODIFY  Audit|0|0|0|0|1|0|BAL,STAT|||||"),
				trigger.replaceDefinition());
		((Button) TestUtil.field(first, "chkCreateFolder")).setSelection(true);
		assertTrue(wizard.performFinish());
		assertTrue(read(project.getFile("dep/DEP-DEPAUD.TRIG")).startsWith("//DO NOT MODIFY  Audit|"));
	}

	@Test
	public void dataFilesNeedTheirExtensionAndTablesAreCheckedOnTheHost() throws Exception {
		NewFileWizardPage first = start("Data", "rates");
		// A Data file cannot complete until an extension button is chosen, and the page says so in
		// its error message.
		assertFalse(first.isPageComplete());
		assertEquals("File Extendion must be specified", first.getErrorMessage());
		Button dat = (Button) TestUtil.field(first, "datType");
		dat.setSelection(true);
		dat.notifyListeners(SWT.Selection, new Event());
		assertTrue(wizard.canFinish());
		// plain.txt is a file, not a folder, so targeting it makes performFinish fail with a "does
		// not exist" message; the project root then works and yields RATES.DAT.
		TestUtil.file(project, "plain.txt", "not a folder\n");
		set(first, "targetText", "/wizard/plain.txt");
		List<String> said = TestUtil.answerDialogs("OK");
		assertFalse(wizard.performFinish());
		assertTrue(said.toString().contains("does not exist"), said.toString());
		set(first, "targetText", "/wizard");
		assertTrue(wizard.performFinish());
		assertTrue(project.getFile("RATES.DAT").exists());
		dialog.close();

		first = start("Column", "");
		assertEquals("Table name must be specified", first.getErrorMessage());
		Text table = (Text) TestUtil.field(first, "txtTable");
		List<String> asked = TestUtil.answerDialogs("Cancel");
		// Focus loss starts the host check: an unknown table brings a message, answered Cancel,
		// that empties the field, while dep is accepted as DEP with no further message, so exactly
		// one is seen.
		table.setText("NOSUCH");
		table.notifyListeners(SWT.FocusOut, new Event());
		assertTrue(asked.get(0).contains("not defined on the host"), asked.toString());
		assertEquals("", table.getText());
		table.setText("dep");
		table.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("DEP", table.getText());
		assertEquals(1, asked.size());
	}

	@Test
	public void tableLookupStaysOpenUntilTheUserPicksAnEntry() throws Exception {
		NewFileWizardPage first = start("Column", "");
		Button lookup = (Button) TestUtil.field(first, "btnTableLookup");
		// The lookup opens a list shell kept in the page's shell field, and it must stay open,
		// leaving txtTable empty, after events have run.
		lookup.notifyListeners(SWT.Selection, new Event());
		TestUtil.processEvents(500);
		Shell list = (Shell) TestUtil.field(first, "shell");
		Text table = (Text) TestUtil.field(first, "txtTable");
		assertFalse(list.isDisposed());
		assertEquals("", table.getText());

		Table entries = (Table) list.getChildren()[0];
		String second = entries.getItem(1).getText(0);
		entries.setSelection(1);
		// Selecting a row sends no event, so a Selection event carrying the item plays the click;
		// the page copies the row's first column into txtTable, disposes the list and leaves the
		// lookup button enabled.
		Event click = new Event();
		click.item = entries.getItem(1);
		entries.notifyListeners(SWT.Selection, click);
		assertEquals(second, table.getText());
		assertTrue(list.isDisposed());
		assertTrue(lookup.isEnabled());
	}
}
