/*
 * Drives the plugin's preference pages and entry dialogs through their widgets and checks what
 * reaches the plugin and its stored preferences. Dialogs open without blocking, private widgets
 * are reached by reflection through TestUtil.field, and buttons are pressed by label. Many checks
 * clear the plugin's in-memory set and re-read it with an init method, so the stored form is what
 * gets compared. Message boxes are answered by TestUtil.answerDialogs, which returns the texts it
 * saw, and stop() turns that answering off after each test.
 */
package com.lanledor.profile.ide.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.TestUtil;
import com.lanledor.profile.ide.dialogs.ProfileEnvDialog;
import com.lanledor.profile.ide.dialogs.ProfileSnippetDialog;
import com.lanledor.profile.ide.utils.ProfileConnectionProp;
import com.lanledor.profile.ide.utils.ProfileEnvEntry;
import com.lanledor.profile.ide.utils.ProfileSnippetEntry;
import com.lanledor.profile.ide.utils.SnippetTools;

/**
 * The preferences read at start, the Environments and the Snippets pages.
 */
public class PreferencesTest {

	/**
	 * Runs even when a test fails, so an answering setup never carries into the next test.
	 */
	@AfterEach
	public void stop() {
		TestUtil.stopAnswering();
	}

	/**
	 * Non-blocking open returns at once, which lets the test keep setting fields while the dialog
	 * is shown.
	 */
	private static PreferenceDialog open(String id) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Only the name and port vary, and every other field comes from the shared test settings, so
	 * two entries differ only where a test needs them to.
	 */
	private static ProfileEnvEntry env(String name, String port) {
		ProfileEnvEntry env = new ProfileEnvEntry();
		env.setName(name);
		env.setServer("localhost");
		env.setPort(port);
		env.setIbsServer(TestUtil.IBS);
		env.setUserName(TestUtil.USER);
		env.setPassword(TestUtil.PASSWORD);
		return env;
	}

	@Test
	public void environmentsPageStoresTheListAndTheSelectedConnection() throws Exception {
		IdePlugin plugin = IdePlugin.getDefault();
		// Seeds the stored preference with both entries in their getData form, which is why the
		// page must list two items.
		plugin.setEnvPreference(new String[] { env("HOST", TestUtil.PORT).getData(), env("WRONG", "1").getData() });
		PreferenceDialog dialog = open("com.lanledor.profile.ide.preferences.ProfileEnvPreferencePage");
		Object page = dialog.getSelectedPage();
		ListViewer viewer = (ListViewer) TestUtil.field(page, "lViewer");
		assertEquals(2, viewer.getList().getItemCount());
		// The viewer selects by element, so the test passes the very entry object the plugin holds
		// for HOST.
		viewer.setSelection(new StructuredSelection(plugin.getEnvironment("HOST")));
		TestUtil.press(dialog.getShell(), "Apply and Close");

		// A new ProfileConnectionProp reads the connection chosen by Apply and Close, so it must
		// report HOST with that entry's port and password.
		ProfileConnectionProp prop = new ProfileConnectionProp(null);
		assertEquals("HOST", prop.getEnv());
		assertEquals(TestUtil.PORT, prop.getPort());
		assertEquals(TestUtil.PASSWORD, prop.getPwd());
		// Clearing and re-reading shows that both entries round-trip through storage, including
		// the unselected WRONG one and the IBS server field.
		plugin.getEnvSet().clear();
		plugin.initEnvironmentPreference();
		assertEquals("1", plugin.getEnvironment("WRONG").getPort());
		assertEquals(TestUtil.IBS, plugin.getEnvironment("HOST").getIbsServer());
	}

	@Test
	public void editorPageKeepsTheFontUntilOk() throws Exception {
		org.eclipse.jface.preference.IPreferenceStore store = IdePlugin.getDefault().getPreferenceStore();
		String font = store.getString(org.eclipse.jface.resource.JFaceResources.TEXT_FONT);
		PreferenceDialog dialog = open("com.lanledor.profile.ide.preferences.ProfilePslEditorPreferencePage");
		ProfilePslEditorPreferencePage page = (ProfilePslEditorPreferencePage) dialog.getSelectedPage();
		// as the font dialog's choice reaches the page
		Object editor = TestUtil.field(page, "fFontEditor");
		// chosenFont is private in FontFieldEditor, and setting it gives the page the same value a
		// font dialog choice would, before handleFont applies it.
		java.lang.reflect.Field chosen = org.eclipse.jface.preference.FontFieldEditor.class.getDeclaredField("chosenFont");
		chosen.setAccessible(true);
		chosen.set(editor, new org.eclipse.swt.graphics.FontData[] { new org.eclipse.swt.graphics.FontData("Serif", 17, 0) });
		page.handleFont();
		// After Cancel the store must still hold the old font, so handleFont alone must not write
		// it.
		TestUtil.press(dialog.getShell(), "Cancel");
		assertEquals(font, store.getString(org.eclipse.jface.resource.JFaceResources.TEXT_FONT));
	}

	@Test
	public void environmentDialogRefusesEmptyFieldsAndDuplicateNames() throws Exception {
		// TAKEN is registered first, so the name typed below is a duplicate.
		IdePlugin.getDefault().addEnvList(env("TAKEN", "1"));
		ProfileEnvDialog dialog = new ProfileEnvDialog(null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Every field is filled except the password, so the first OK must stop on the password
		// check before the duplicate check is reached.
		String[][] fields = { { "envText", "TAKEN" }, { "serverText", "localhost" }, { "portText", "1" },
				{ "userNameText", "U" }, { "passwordText", "" } };
		for (String[] field : fields)
			((Text) TestUtil.field(dialog, field[0])).setText(field[1]);
		// Each message box is answered OK and its text appended, so index 0 holds the first
		// refusal and index 1 the second.
		List<String> said = TestUtil.answerDialogs("OK");
		TestUtil.press(dialog.getShell(), "OK");
		assertTrue(said.get(0).contains("Password cannot be emptry"), said.toString());
		((Text) TestUtil.field(dialog, "passwordText")).setText("P");
		TestUtil.press(dialog.getShell(), "OK");
		assertTrue(said.get(1).contains("Environment Variable Already Existed!"), said.toString());
		// While OK is refused, getEnv stays null, and only the accepted FREE entry produces a
		// value.
		assertNull(dialog.getEnv());
		((Text) TestUtil.field(dialog, "envText")).setText("FREE");
		TestUtil.press(dialog.getShell(), "OK");
		assertEquals("P", dialog.getEnv().getPassword());
	}

	@Test
	public void snippetDialogRefusesBadCharactersAndEmptyFields() throws Exception {
		ProfileSnippetDialog dialog = new ProfileSnippetDialog(null, null, "Add Snippet");
		dialog.setBlockOnOpen(false);
		dialog.open();
		((Text) TestUtil.field(dialog, "commText")).setText("wh?");
		((Text) TestUtil.field(dialog, "nameText")).setText("While");
		((Text) TestUtil.field(dialog, "codeText")).setText("while x {}");
		// The first OK fails on the ? in the command; once that is fixed, the code is emptied so
		// the second refusal comes from the code check.
		List<String> said = TestUtil.answerDialogs("OK");
		TestUtil.press(dialog.getShell(), "OK");
		assertTrue(said.get(0).contains("Bad character found in Command field"), said.toString());
		((Text) TestUtil.field(dialog, "commText")).setText("wh");
		((Text) TestUtil.field(dialog, "codeText")).setText("");
		TestUtil.press(dialog.getShell(), "OK");
		assertTrue(said.get(1).contains("Code cannot be empty!"), said.toString());
		((Text) TestUtil.field(dialog, "codeText")).setText("while x {}");
		TestUtil.press(dialog.getShell(), "OK");
		// The accepted snippet's data joins command, name and code with ?? in that order: wh,
		// While and the code give "wh??While??while x {}".
		assertEquals("wh??While??while x {}", dialog.getSnippet().getData());
	}

	@Test
	public void snippetsExportAndImportBackWithTheirCode() throws Exception {
		IdePlugin plugin = IdePlugin.getDefault();
		// The loop snippet holds CRLF, a tab, quotes, & and a name with < and >, so equal code
		// after import shows these survive the XML file.
		ProfileSnippetEntry loop = new ProfileSnippetEntry("for", "Loop <all>", "for i=1:1:3 {\r\n\tset a = \"&\"\r\n}");
		ProfileSnippetEntry cond = new ProfileSnippetEntry("if", "Condition", "if x {");
		PreferenceDialog dialog = open("com.lanledor.profile.ide.preferences.ProfileSnippetPreferencePage");
		SnippetTools tools = new SnippetTools((ProfileSnippetPreferencePage) dialog.getSelectedPage());
		File file = File.createTempFile("snippets", ".xml");
		tools.saveToFile(file, new Object[] { loop, cond });
		// Emptying the set leaves addFromFile as the only source of the two snippets.
		plugin.getSnippetSet().clear();
		tools.addFromFile(file);
		((ListViewer) TestUtil.field(dialog.getSelectedPage(), "lViewer")).refresh();
		assertEquals(loop.getCode(), plugin.getSnippet("for", "Loop <all>").getCode());
		assertNotNull(plugin.getSnippet("if", "Condition"));

		// Apply and Close stores the imported set, and clearing and re-reading it through
		// initSnippetPreference must give back two entries with identical data.
		TestUtil.press(dialog.getShell(), "Apply and Close");
		plugin.getSnippetSet().clear();
		plugin.initSnippetPreference();
		assertEquals(2, plugin.getSnippetSet().size());
		assertEquals(loop.getData(), plugin.getSnippet("for", "Loop <all>").getData());

		// The fresh temp file is empty, so it cannot be parsed, and addFromFile must throw
		// CoreException; the AssertionError is not caught and fails the test if it returns.
		File broken = File.createTempFile("broken", ".xml");
		try {
			tools.addFromFile(broken);
			throw new AssertionError("an unreadable file must throw");
		} catch (CoreException expected) {
		}
	}
}
