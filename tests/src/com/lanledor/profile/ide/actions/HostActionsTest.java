/*
 * Runs the plug-in's host actions (test compile, send, refresh, SQL run and the fetch wizard)
 * against the host whose settings TestUtil stores. Each action is built around an open PSLEditor
 * as the menu would build it, and the tests check markers, console text, file contents and the SQL
 * view's HTML. Before all tests the host environment is stored and the shared "host" project is
 * created. After each test the dialog-answering timer is stopped and editors are closed unsaved,
 * so answers meant for one test never reach the next.
 */
package com.lanledor.profile.ide.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lanledor.profile.ide.TestUtil;
import com.lanledor.profile.ide.editors.psleditor.PSLEditor;
import com.lanledor.profile.ide.utils.DQObjectGet;
import com.lanledor.profile.ide.utils.ProfileConnection;
import com.lanledor.profile.ide.wizards.GetFromProfileWizard;

/**
 * Test Compile, Send to Profile, Refresh from Profile, Run SQL and Get from Profile against the
 * stand-in host, as the user starts them.
 */
public class HostActionsTest {

	/**
	 * Shared by every test; set once in selectHost before any of them runs.
	 */
	private static IProject project;

	@BeforeAll
	public static void selectHost() throws Exception {
		TestUtil.selectHostEnvironment();
		project = TestUtil.project("host");
	}

	@AfterEach
	public void closeEditors() {
		// Ends any answering timer the test started; otherwise it would keep pressing buttons in
		// later tests' dialogs.
		TestUtil.stopAnswering();
		page().closeAllEditors(false);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static String console() throws Exception {
		Object view = page().findView("com.lanledor.studio.views.FidelityConsoleView");
		// Reads the console view's private Text widget; findView returns null if the view was
		// never shown, and the cast then throws.
		return ((Text) TestUtil.field(view, "text")).getText();
	}

	private static String read(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void connectionTestShowsTheHostsRefusal() throws Exception {
		ProfileConnection connection = new ProfileConnection();
		// A correct login returns true; a wrong password returns false and leaves the host's
		// refusal text in returnMessage.
		assertTrue(connection.setConnection("TEST", TestUtil.USER, TestUtil.PASSWORD, "localhost", TestUtil.PORT, TestUtil.IBS));
		assertFalse(connection.setConnection("TEST", TestUtil.USER, "wrong", "localhost", TestUtil.PORT, TestUtil.IBS));
		assertFalse(connection.returnMessage.isEmpty());
		Connection cached = connection.getConnection("TEST");
		// Either no connection is cached under TEST or the cached one is still open; a closed
		// connection left behind fails the check.
		assertTrue(cached == null || !cached.isClosed());

		// a host action of that environment opens a connection with the stored settings
		IFile file = TestUtil.file(project, "ZAGAIN.PROC", "ZAGAIN\n\tset z = \"open\n");
		// The source holds an unclosed string, so exactly one problem marker shows that the action
		// reached the host with the stored settings.
		new ActionTestCompile((PSLEditor) IDE.openEditor(page(), file), "Test Compile").run();
		assertEquals(1, file.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO).length);
	}

	@Test
	public void testCompileMarksEachFaultOnItsLine() throws Exception {
		IFile file = TestUtil.file(project, "ZFAULT.PROC",
				"ZFAULT\n\tif x {\n\t\tset y = 1\n\tset z = \"open\n\tquit\n");
		PSLEditor editor = (PSLEditor) IDE.openEditor(page(), file);
		new ActionTestCompile(editor, "Test Compile").run();
		IMarker[] markers = file.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		assertEquals(2, markers.length);
		int lines = 0;
		for (IMarker marker : markers)
			lines += marker.getAttribute(IMarker.LINE_NUMBER, 0);
		// Summing the line numbers checks both markers without depending on their order: 2 + 4 =
		// 6.
		assertEquals(2 + 4, lines);
		assertTrue(console().contains("%PSL-E-UNCLOSEDSTR"), console());

		// The rewrite closes the brace and uses a string made of doubled quotes; zero markers
		// after the rerun shows that compiling clears the earlier markers.
		TestUtil.file(project, "ZFAULT.PROC", "ZFAULT\n\tif x {\n\t\tset y = \"\"\"\"\n\t}\n\tquit\n");
		new ActionTestCompile(editor, "Test Compile").run();
		assertEquals(0, file.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO).length);
	}

	@Test
	public void sendToProfileSavesOnYesAndRefreshBringsTheHostCopyBack() throws Exception {
		// The first line is a header naming the routine; the host copy must later equal this exact
		// text, header included.
		String text = "//DO NOT MODIFY  Sent from a test|ZSENT|\nZSENT\n\tquit\n";
		IFile file = TestUtil.file(project, "ZSENT.PROC", text);
		PSLEditor editor = (PSLEditor) IDE.openEditor(page(), file);
		// Answers the save confirmation; asked.get(0) holds that dialog's title and labels.
		List<String> asked = TestUtil.answerDialogs("Yes");
		new ActionSendToProfile(editor, "Send to Profile").run();
		assertTrue(asked.get(0).contains("Ready to save Procedure ZSENT with ZSENT.PROC"), asked.toString());
		assertTrue(console().contains("Save complete"), console());

		DQObjectGet get = new DQObjectGet();
		get.dqObjectType = "Procedure";
		get.dqObjectName = "ZSENT";
		// The stored code is fetched over a fresh connection, showing that the send reached the
		// host unchanged.
		assertEquals(text, get.getCode(TestUtil.connect()));

		// Only the editor's document changes, not the file, so a matching file afterwards shows
		// that refresh wrote the host's copy.
		editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("local edit\n");
		new ActionRefreshFromProfile(editor, "Refresh from Profile").run();
		assertEquals(text, read(file));

		// an object the host lacks: the console shows the host's answer and the file stays
		IFile lost = TestUtil.file(project, "ZLOST.PROC", "ZLOST\n\tquit\n");
		// OK dismisses any message the failed refresh raises; the collected texts are added to the
		// failure message.
		List<String> said = TestUtil.answerDialogs("OK");
		new ActionRefreshFromProfile((PSLEditor) IDE.openEditor(page(), lost), "Refresh from Profile").run();
		assertTrue(console().contains("Procedure ZLOST not found"), console() + said);
		assertEquals("ZLOST\n\tquit\n", read(lost));
	}

	@Test
	public void runSqlShowsTheRowsOrTheHostsError() throws Exception {
		PopupMenuSQL action = new PopupMenuSQL();
		// Hands the action the active workbench part, as the workbench does before it runs a popup
		// action.
		action.setActivePart(null, page().getActivePart());
		IFile select = TestUtil.file(project, "deposits.sql", "SELECT DI, DES FROM DBTBL1D WHERE FID = 'DEP'");
		// An empty anonymous Action fills the action argument; only the selected file decides what
		// runs.
		action.selectionChanged(new org.eclipse.jface.action.Action() {}, TestUtil.selection(select));
		action.run(null);
		// The result reaches the view through deferred UI work, so events are pumped for 1.5 s
		// before the browser HTML is read.
		TestUtil.processEvents(1500);
		Object view = page().findView("com.lanledor.profile.ide.views.SQLReportView");
		String html = ((Browser) TestUtil.field(view, "browser")).getText();
		assertTrue(html.contains("<td>BAL</td><td>Balance</td>"), html);

		IFile faulty = TestUtil.file(project, "faulty.sql", "SELECT NOSUCH FROM DBTBL1D");
		action.selectionChanged(new org.eclipse.jface.action.Action() {}, TestUtil.selection(faulty));
		action.run(null);
		TestUtil.processEvents(1500);
		html = ((Browser) TestUtil.field(view, "browser")).getText();
		// For the unknown column, the view must show the host's error naming NOSUCH rather than
		// rows.
		assertTrue(html.contains("NOSUCH"), html);
	}

	/** The Get from Profile wizard on the target, set to fetch table DEP with its columns. */
	private static WizardDialog getTable(IProject target, boolean tableFolder) throws Exception {
		GetFromProfileWizard wizard = new GetFromProfileWizard();
		// Initialising with the target project's selection makes that project the wizard's
		// container.
		wizard.init(PlatformUI.getWorkbench(), TestUtil.selection(target));
		WizardDialog dialog = new WizardDialog(page().getWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The widgets exist only after the dialog opened; they are filled through the first page's
		// private fields, as a user would fill them.
		Object page = wizard.getPages()[0];
		org.eclipse.swt.widgets.List types = (org.eclipse.swt.widgets.List) TestUtil.field(page, "lstTypeSelector");
		types.select(types.indexOf("Table"));
		((Text) TestUtil.field(page, "txtObjectField")).setText("DEP");
		((Button) TestUtil.field(page, "getColumeCheckbox")).setSelection(true);
		((Button) TestUtil.field(page, "getTableFolderCheckbox")).setSelection(tableFolder);
		((Button) TestUtil.field(page, "openFileCheckbox")).setSelection(false);
		return dialog;
	}

	@Test
	public void getFromProfileWritesATableFolderWithItsColumns() throws Exception {
		WizardDialog dialog = getTable(project, true);
		GetFromProfileWizard wizard = (GetFromProfileWizard) dialog.getCurrentPage().getWizard();
		TestUtil.answerDialogs("Yes");
		// Yes answers any overwrite question; with the table-folder option on, the test expects
		// the files inside the folder dep, as DEP.TBL plus one DEP-<column>.COL file per column.
		assertTrue(wizard.performFinish());
		dialog.close();
		assertTrue(read(project.getFile("dep/DEP.TBL")).contains("DES: Deposit account"));
		assertTrue(read(project.getFile("dep/DEP-BAL.COL")).contains("DES: Balance"));
		assertTrue(project.getFile("dep/DEP-CID.COL").exists());
	}

	@Test
	public void getFromProfileGoesOnAfterADeclinedOverwriteAndRefusesAFileAsFolder() throws Exception {
		IProject fetch = TestUtil.project("fetch");
		// An existing DEP.TBL makes the wizard ask about overwriting it.
		TestUtil.file(fetch, "DEP.TBL", "kept\n");
		WizardDialog dialog = getTable(fetch, false);
		GetFromProfileWizard wizard = (GetFromProfileWizard) dialog.getCurrentPage().getWizard();
		// No declines only the DEP.TBL overwrite; the column files must still be written
		// afterwards.
		List<String> said = TestUtil.answerDialogs("No");
		assertTrue(wizard.performFinish());
		assertEquals("kept\n", read(fetch.getFile("DEP.TBL")));
		assertTrue(read(fetch.getFile("DEP-BAL.COL")).contains("DES: Balance"), said.toString());

		((Text) TestUtil.field(wizard.getPages()[0], "containerText")).setText("/fetch/DEP.TBL");
		said = TestUtil.answerDialogs("OK");
		assertFalse(wizard.performFinish());
		dialog.close();
		assertTrue(said.toString().contains("does not exist"), said.toString());
	}

	@Test
	public void markerLinesGiveMessageSeverityAndLine() throws Exception {
		IFile file = TestUtil.file(project, "ZMARK.PROC", "ZMARK\n\tquit\n\tquit\n");
		ActionTestCompile action = new ActionTestCompile((PSLEditor) IDE.openEditor(page(), file), "Test Compile");
		action.createMarkers("Source: x\n\tquit\n-E-bad name.\nLine: 2 in ZMARK\n"
				+ "Source: x\n\tquit\n%PSL-W-OLD: OLD: old style\nLine:   in ZMARK\nSource: x\ncut short", file);
		IMarker[] markers = file.findMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		assertEquals(2, markers.length);
		for (IMarker marker : markers) {
			boolean error = marker.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR;
			assertEquals(error ? "bad name" : "%PSL-W-OLD: OLD: old style", marker.getAttribute(IMarker.MESSAGE, ""));
			assertEquals(error ? 2 : 1, marker.getAttribute(IMarker.LINE_NUMBER, 0));
		}
	}
}
