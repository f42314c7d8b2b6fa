/*
 * Opens PSL files in the editor of a running workbench and checks what a user sees: syntax colours
 * taken from the preference store, line numbers, preference changes applied to an open editor, the
 * outline and how it follows edits, content assist from snippets and project XML libraries, tips
 * from compile markers, project keyword files and the format action. open pumps events after
 * opening so the editor's deferred setup has finished before any check. Every test ends with all
 * editors closed unsaved. Several checks reach private widgets and methods through TestUtil.field
 * or reflection.
 */
package com.lanledor.profile.ide.editors.psleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.TestUtil;
import com.lanledor.profile.ide.actions.FormatSourceAction;
import com.lanledor.profile.ide.editors.psleditor.utils.IPSLColorConstants;
import com.lanledor.profile.ide.editors.psleditor.utils.PSLColorConstConfig;
import com.lanledor.profile.ide.properties.LibraryXMLSource;

/**
 * The PSL editor, its preferences, outline, content assist, context tips and format.
 */
public class EditorTest {

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	@AfterEach
	public void closeEditors() {
		page().closeAllEditors(false);
	}

	private static PSLEditor open(IFile file) throws Exception {
		PSLEditor editor = (PSLEditor) IDE.openEditor(page(), file);
		// Pumping events for 300 ms lets the asynchronous work started when the editor opens
		// finish first.
		TestUtil.processEvents(300);
		return editor;
	}

	private static IDocument document(PSLEditor editor) {
		return editor.getPSLSourceViewer().getDocument();
	}

	private static StyleRange style(PSLEditor editor, String word) {
		StyledText text = editor.getPSLSourceViewer().getTextWidget();
		// Takes the style at the word's first occurrence in the widget; an absent word gives -1
		// and the lookup throws.
		return text.getStyleRangeAtOffset(text.getText().indexOf(word));
	}

	@Test
	public void editorColorsEachCategoryShowsLineNumbersAndKeepsColFiles() throws Exception {
		IProject project = TestUtil.project("editor");
		PSLEditor editor = open(TestUtil.file(project, "ZCOLOR.PROC",
				"ZCOLOR // heading\n\ttype String s = \"text\"\n\tset n = $PIECE(s, \",\", 1)\n\tquit\n"));
		IPreferenceStore store = IdePlugin.getDefault().getPreferenceStore();
		String[][] expected = { { "type", IPSLColorConstants.KEY_PROC_KEYWORDS },
				{ "String", IPSLColorConstants.KEY_PROC_CLASSES }, { "\"text\"", IPSLColorConstants.KEY_PROC_STRINGS },
				{ "// heading", IPSLColorConstants.KEY_PROC_COMMENTS }, { "$PIECE", IPSLColorConstants.KEY_PROC_FUNCTIONS } };
		for (String[] word : expected)
			assertEquals(PreferenceConverter.getColor(store, word[1]), style(editor, word[0]).foreground.getRGB(), word[0]);
		assertTrue(editor.isLineNumberRulerVisible());

		// A .COL file opens in the same editor, but saving an edit must leave its content on disk
		// unchanged.
		IFile column = TestUtil.file(project, "DEP-BAL.COL", "DI: BAL\n");
		PSLEditor columnEditor = open(column);
		document(columnEditor).set("changed\n");
		columnEditor.doSave(null);
		assertEquals("DI: BAL\n", new String(column.getContents().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void preferencePageChangesReachAnOpenEditor() throws Exception {
		PSLEditor editor = open(TestUtil.file(TestUtil.project("editor"), "ZPREF.PROC", "ZPREF\n\tquit\n"));
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"com.lanledor.profile.ide.preferences.ProfilePslEditorPreferencePage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Object prefPage = dialog.getSelectedPage();
		((Button) TestUtil.field(prefPage, "checkBoxLineNumber")).setSelection(false);
		((Text) TestUtil.field(prefPage, "textFieldTabWidth")).setText("3");
		// The page edits an overlay copy that reaches the plug-in store only on apply, so the bold
		// flag is set on the overlay, under the colour key plus "_bold".
		IPreferenceStore overlay = (IPreferenceStore) TestUtil.field(prefPage, "fOverlayStore");
		overlay.setValue(IPSLColorConstants.KEY_PROC_KEYWORDS + "_bold", true);
		// Pressing the real button runs the same apply path a user's click runs.
		TestUtil.press(dialog.getShell(), "Apply and Close");
		try {
			assertEquals(3, editor.getPSLSourceViewer().getTextWidget().getTabs());
			assertFalse(editor.isLineNumberRulerVisible());
			assertEquals(SWT.BOLD, style(editor, "quit").fontStyle & SWT.BOLD);
		} finally {
			// The finally block resets all three keys so later tests see defaults even if an
			// assertion failed.
			IPreferenceStore store = IdePlugin.getDefault().getPreferenceStore();
			store.setToDefault(IPSLConstants.PREFERENCE_TAB_WIDTH);
			store.setToDefault(IPSLConstants.LINE_NUMBER_RULER);
			store.setToDefault(IPSLColorConstants.KEY_PROC_KEYWORDS + "_bold");
		}
	}

	@Test
	public void outlineListsSectionsRevealsThemAndFollowsEdits() throws Exception {
		PSLEditor editor = open(TestUtil.file(TestUtil.project("editor"), "ZOUT.PROC",
				"ZOUT\n\tquit\nFIRST(String a) // first\n\tquit\nSECOND\n\tquit\n"));
		page().showView("org.eclipse.ui.views.ContentOutline");
		TestUtil.processEvents(300);
		// The outline page exists only after the Outline view was shown and events were pumped.
		PSLContentOutlinePage outline = editor.getPage();
		TreeViewer tree = outlineTree(outline);
		assertEquals(3, tree.getTree().getItemCount());
		PSLMarkElement first = null;
		for (org.eclipse.swt.widgets.TreeItem item : tree.getTree().getItems())
			if ("FIRST".equals(item.getText()))
				first = (PSLMarkElement) item.getData();
		assertNotNull(first);
		tree.setSelection(new StructuredSelection(first), true);
		// Selecting an item with reveal must move the editor's selection to the start of that
		// section.
		assertEquals(document(editor).get().indexOf("FIRST"), editor.getPSLSourceViewer().getSelectedRange().x);
		assertEquals(null, first.getImageDescriptor(first));
		IPropertySource properties = (IPropertySource) first.getAdapter(IPropertySource.class);
		assertEquals("FIRST", properties.getPropertyValue("name"));
		// The property source reports the section's name, and its line count is expected to be 1
		// here.
		assertEquals(1, properties.getPropertyValue("lines"));

		document(editor).replace(document(editor).getLength(), 0, "THIRD\n\tquit\n");
		// The outline reparses after a delay, so events are pumped for 2.5 s before THIRD is
		// expected as a fourth item.
		TestUtil.processEvents(2500);
		assertEquals(4, outlineTree(outline).getTree().getItemCount());
	}

	private static TreeViewer outlineTree(PSLContentOutlinePage outline) throws Exception {
		// getTreeViewer is protected and declared on ContentOutlinePage; getDeclaredMethod does
		// not search superclasses, so the lookup must use that class.
		java.lang.reflect.Method method = org.eclipse.ui.views.contentoutline.ContentOutlinePage.class
				.getDeclaredMethod("getTreeViewer");
		method.setAccessible(true);
		return (TreeViewer) method.invoke(outline);
	}

	private static ICompletionProposal[] propose(PSLEditor editor, String before) {
		ISourceViewer viewer = editor.getPSLSourceViewer();
		// The offset falls just after before, where the cursor would be while typing.
		int offset = document(editor).get().indexOf(before) + before.length();
		// An empty message table is passed because proposals do not use it.
		return new PSLCompletionProcessor(editor, new java.util.Hashtable()).computeCompletionProposals(viewer, offset);
	}

	@Test
	public void contentAssistOffersSnippetsColumnsAndClassMembers() throws Exception {
		// Each snippet is stored as name??description??text; the prefix "fo" matches only for,
		// which is shown as "for - Loop".
		IdePlugin.getDefault().setSnippetPreference(new String[] { "for??Loop??for i=1:1:10 {\r\n}", "if??Condition??if x {" });
		IProject project = TestUtil.project("assist");
		File schema = File.createTempFile("schema", ".xml");
		Files.writeString(schema.toPath(), "<psl><class name='ACN'><property><name>cid</name><desc>Account</desc>"
				+ "<type>N</type><doc>The number</doc></property><property><name>bal</name><desc>Balance</desc>"
				+ "<type>$</type><doc/></property></class></psl>");
		File classes = File.createTempFile("class", ".xml");
		Files.writeString(classes.toPath(), "<psl><class name='String'><property><name>length</name><desc>Characters</desc>"
				+ "<type>Number</type></property></class></psl>");
		// Registers the temporary files as this project's schema and class libraries, keyed by
		// project name.
		LibraryXMLSource.createInstance(project.getName(), schema.getPath(), classes.getPath(), null);
		PSLEditor editor = open(TestUtil.file(project, "ZASSIST.PROC",
				"ZASSIST\n\ttype RecordACN acn\n\ttype String s\n\tfo\n\tset x = acn.c\n\tset y = s.\n"));
		ICompletionProposal[] snippets = propose(editor, "\tfo");
		assertEquals(1, snippets.length);
		assertEquals("for - Loop", snippets[0].getDisplayString());
		snippets[0].apply(document(editor));
		// Applying the snippet indents its following line to the current line's tab.
		assertTrue(document(editor).get().contains("\tfor i=1:1:10 {\r\n\t}"), document(editor).get());
		// the cursor lands at the end of the inserted text
		String inserted = "for i=1:1:10 {\r\n\t}\r\n\t";
		assertEquals(document(editor).get().indexOf(inserted) + inserted.length(), snippets[0].getSelection(document(editor)).x);

		ICompletionProposal[] columns = propose(editor, "acn.c");
		assertEquals(1, columns.length);
		// RecordACN declares acn as class ACN, so the prefix "c" matches cid only; proposals show
		// name, description and type.
		assertEquals("cid - Account - N", columns[0].getDisplayString());
		ICompletionProposal[] members = propose(editor, "s.");
		assertEquals("length - Characters - Number", members[0].getDisplayString());

		// a project without libraries of its own falls back on the plug-in's: nothing to offer
		PSLEditor plain = open(TestUtil.file(TestUtil.project("nolib"), "ZNOLIB.PROC", "ZNOLIB\n\ttype RecordACN acn\n\tset x = acn.\n"));
		ICompletionProposal[] none = propose(plain, "acn.");
		// Either a null result or an empty array counts as nothing offered.
		assertEquals(0, none == null ? 0 : none.length);
	}

	@Test
	public void contextInformationShowsTheCompileMessageAndItsDescription() throws Exception {
		IFile file = TestUtil.file(TestUtil.project("editor"), "ZTIP.PROC", "ZTIP\n\tif x {\n\tquit\n");
		Map<String, Object> attributes = new HashMap<>();
		MarkerUtilities.setMessage(attributes, "%PSL-E-UNBALBRACE: '{' not closed");
		MarkerUtilities.setLineNumber(attributes, 2);
		MarkerUtilities.createMarker(file, attributes, IMarker.PROBLEM);
		PSLEditor editor = open(file);
		editor.selectAndReveal(document(editor).get().indexOf("if"), 0);
		PSLCompletionProcessor processor = new PSLCompletionProcessor(editor,
				new com.lanledor.profile.ide.text.PopupCompileMessage().getMessageTable());
		IContextInformation[] tips = processor.computeContextInformation(editor.getPSLSourceViewer(), 0);
		assertEquals("UNBALBRACE: '{' not closed", tips[0].getContextDisplayString());
		// The first tip is the message without its %PSL-E- prefix, and the second is the
		// description taken from the compile message table.
		assertTrue(tips[1].getContextDisplayString().contains("do not pair up"), tips[1].getContextDisplayString());

		// the editor's context menu holds Content Assist and Content Tip; the tip shows the message
		Menu menu = editor.getPSLSourceViewer().getTextWidget().getMenu();
		// A Show event makes the menu fill in its items as it would when it opens.
		menu.notifyListeners(SWT.Show, new Event());
		MenuItem tip = null;
		StringBuilder labels = new StringBuilder();
		for (MenuItem item : menu.getItems()) {
			labels.append(item.getText()).append('|');
			if (item.getText().startsWith("Content Tip"))
				tip = item;
		}
		assertTrue(labels.toString().contains("|Content Assist"), labels.toString());
		assertNotNull(tip, labels.toString());
		tip.notifyListeners(SWT.Selection, new Event());
		TestUtil.processEvents(500);
		StringBuilder shown = new StringBuilder();
		Table list = null;
		// The tip chooser is found as a Table directly under a visible shell; list keeps the last
		// table found.
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
			for (Control child : shell.getChildren())
				if (shell.isVisible() && child instanceof Table)
					for (TableItem item : (list = (Table) child).getItems())
						shown.append(item.getText()).append('|');
		assertTrue(shown.toString().contains("UNBALBRACE: '{' not closed"), shown.toString());

		// the picked entry opens as a tip
		list.setSelection(0);
		// DefaultSelection is the event a double click or Enter sends, which opens the picked
		// entry.
		list.notifyListeners(SWT.DefaultSelection, new Event());
		TestUtil.processEvents(500);
		shown.setLength(0);
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells())
			for (Control child : shell.getChildren())
				if (shell.isVisible() && child instanceof StyledText)
					shown.append(((StyledText) child).getText());
		assertEquals("display", shown.toString());
	}

	@Test
	public void projectKeywordFileEndingInAHeaderOrMissingKeepsTheBundledWords() throws Exception {
		IProject project = TestUtil.project("keywords");
		File words = File.createTempFile("words", ".ini");
		// The file ends in a header that has no words after it.
		Files.writeString(words.toPath(), "[KEYWORDS]\nzfirst\n[FUNCTIONS]\n");
		QualifiedName property = new QualifiedName("com.lanledor.profile.ide", "com.lanledor.psl.projspecifickwords");
		project.setPersistentProperty(property, words.getPath());
		PSLEditor editor = open(TestUtil.file(project, "ZKEY.PROC", "ZKEY\n\tquit\n"));
		java.util.List<String> keywords = java.util.Arrays.asList(new PSLColorConstConfig(editor).fgKeywords);
		// The project's words are added to the bundled keywords, not put in their place.
		assertTrue(keywords.contains("zfirst") && keywords.contains("quit"), keywords.toString());
		// Pointing the property at a missing path must still leave the bundled keywords.
		project.setPersistentProperty(property, words.getPath() + ".gone");
		assertTrue(java.util.Arrays.asList(new PSLColorConstConfig(editor).fgKeywords).contains("quit"));
	}

	@Test
	public void formatReindentsBlocksAndCommentBlocks() throws Exception {
		// The source mixes indents of one and six spaces, braces inside a comment and a string
		// that must not count, a multi-line comment and a one-line comment.
		PSLEditor editor = open(TestUtil.file(TestUtil.project("editor"), "ZFMT.PROC",
				"ZFMT\n if x {\n set y = 1\n      if z { // \"}\"\n set w = 2\n  }\n }\n /* note\n   more */\n quit\n"
						+ " /* one line */\n if a {\n set b = \"a\" _ \"{\"\n quit\n }\n"));
		new FormatSourceAction("Format", editor.getPSLSourceViewer()).run();
		// The formatted text is expected with the platform line separator joining its lines.
		String nl = System.lineSeparator();
		// Each brace level adds a tab; the continuation line of a block comment loses its leading
		// spaces and takes the comment's indent.
		assertEquals(String.join(nl, "ZFMT", "\tif x {", "\t\tset y = 1", "\t\tif z { // \"}\"", "\t\t\tset w = 2",
				"\t\t}", "\t}", "\t/* note", "\tmore */", "\tquit", "\t/* one line */", "\tif a {", "\t\tset b = \"a\" _ \"{\"",
				"\t\tquit", "\t}"), document(editor).get());
	}
}
