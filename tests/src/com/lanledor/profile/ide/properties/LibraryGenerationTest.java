/*
 * Generates the schema and class libraries and the keyword file from the host connection into a
 * config folder, then reads them back the way the editor does. The XML files are parsed with
 * SchemaDocHandler. The keyword file takes effect through PSLColorConstConfig once a project
 * property names it. A second test opens the PSL property page on a Java project element and
 * checks that the library paths it accepts become persistent project properties without any
 * message box.
 */
package com.lanledor.profile.ide.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jdt.ui.IPackagesViewPart;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.lanledor.profile.ide.TestUtil;
import com.lanledor.profile.ide.editors.psleditor.PSLEditor;
import com.lanledor.profile.ide.editors.psleditor.utils.PSLColorConstConfig;
import com.lanledor.profile.ide.utils.LibDictionary;
import com.lanledor.profile.ide.utils.SchemaDocHandler;
import com.lanledor.profile.ide.utils.XML;

/**
 * The schema and class libraries and the project keywords generated from the host, as
 * the editor then reads them.
 */
public class LibraryGenerationTest {

	/**
	 * Runs a SAX parse of one generated library with a handler bound to one class and returns its
	 * members, all of them or only those selected by the prefix; for DEP with prefix "b" the test
	 * expects one member.
	 */
	private static Set<?> properties(String file, String className, String prefix) throws Exception {
		XMLReader reader = XML.makeXMLReader();
		SchemaDocHandler handler = new SchemaDocHandler(className);
		reader.setContentHandler(handler);
		reader.parse(new InputSource(file));
		return prefix == null ? handler.getSet() : handler.getSet(prefix);
	}

	@Test
	public void generatedLibrariesAndKeywordsReachTheEditor() throws Exception {
		IProject project = TestUtil.project("libgen");
		// The temp folder plays the plugin location and gets a config subfolder, and location ends
		// in a separator because the generators append config/ to it.
		File folder = Files.createTempDirectory("plugin").toFile();
		new File(folder, "config").mkdir();
		String location = folder.getPath() + File.separator;
		org.eclipse.swt.widgets.Composite parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// without a config folder nothing can be written, and each generator says so
		String noConfig = Files.createTempDirectory("noconfig").toFile().getPath() + File.separator;
		for (String library : new String[] { "schema", "class", "keywords" })
			assertTrue(new PSLLibGen(project, TestUtil.connect()).generateLibraryFile(library, parent, noConfig, "x").isFailed(), library);
		for (String library : new String[] { "schema", "class", "keywords" }) {
			// Each library gets its own generator and connection, and the project name passed last
			// gives the file names, so libgen yields config/libgen_schemalib.xml.
			PSLLibGen generator = new PSLLibGen(project, TestUtil.connect())
					.generateLibraryFile(library, parent, location, project.getName());
			assertFalse(generator.isFailed(), library);
		}
		String schema = location + "config/libgen_schemalib.xml";
		Set<?> columns = properties(schema, "DEP", "b");
		assertEquals(1, columns.size());
		// The one member found is bal, whose display text joins name, description and a trailing $
		// with " - ".
		LibDictionary bal = (LibDictionary) columns.iterator().next();
		assertEquals("bal - Balance - $", bal.getDisplayInfo());
		assertTrue(bal.getAdditionalInfo().contains("updated by every posting"), bal.getAdditionalInfo());
		// The class library must list three members for String.
		assertEquals(3, properties(location + "config/libgen_classlib.xml", "String", null).size());

		File keywords = new File(location + "config/libgen_keywords.ini");
		assertTrue(keywords.exists());
		// The project property is set before the editor opens, and PSLColorConstConfig is then
		// built for that editor, so the generated word ztrap must appear among its keywords.
		project.setPersistentProperty(new QualifiedName("com.lanledor.profile.ide", "com.lanledor.psl.projspecifickwords"),
				keywords.getPath());
		IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				TestUtil.file(project, "ZKW.PROC", "ZKW\n\tztrap\n"));
		PSLColorConstConfig words = new PSLColorConstConfig((PSLEditor) editor);
		// Generated words must sit beside the others: ztrap and quit as keywords, $ZDATE as a
		// function and zwrite in the bad-comment list.
		assertTrue(Arrays.asList(words.fgKeywords).contains("ztrap"));
		assertTrue(Arrays.asList(words.fgKeywords).contains("quit"));
		assertTrue(Arrays.asList(words.fgFunctions).contains("$ZDATE"));
		assertTrue(Arrays.asList(words.fgBadComments).contains("zwrite"));
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void propertyPageOpensOnAJavaProjectAndStoresItsLibraries() throws Exception {
		IProject project = TestUtil.project("jproj");
		IProjectDescription description = project.getDescription();
		// Giving the project the Java nature makes the Package Explorer show it as a Java element,
		// so the property page is opened on an adaptable element that is not the plain IProject.
		description.setNatureIds(new String[] { "org.eclipse.jdt.core.javanature" });
		project.setDescription(description, null);
		IPackagesViewPart explorer = (IPackagesViewPart) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView("org.eclipse.jdt.ui.PackageExplorer");
		explorer.selectAndReveal(project);
		// The element is taken from the selection before the selection is emptied, so only the
		// element passed to the dialog can lead the page to the project.
		Object element = explorer.getTreeViewer().getStructuredSelection().getFirstElement();
		// the page is opened on its element, whatever the explorer shows
		explorer.getTreeViewer().setSelection(org.eclipse.jface.viewers.StructuredSelection.EMPTY);
		// Any message box is answered OK and recorded, and the list must still be empty at the
		// end.
		List<String> said = TestUtil.answerDialogs("OK");
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(null, (IAdaptable) element,
				"com.lanledor.profile.ide.properties.PSLPropertiesPage", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Object page = dialog.getSelectedPage();
		// One empty temp file serves as both schema and class library path.
		String schema = File.createTempFile("schema", ".xml").getPath();
		((Text) TestUtil.field(page, "schemaText")).setText(schema);
		((Text) TestUtil.field(page, "classText")).setText(schema);
		TestUtil.press(dialog.getShell(), "Apply and Close");
		// Answering stops before the dialog is closed, so the later check sees only the messages
		// raised while applying.
		TestUtil.stopAnswering();
		dialog.close();
		assertTrue(said.isEmpty(), said.toString());
		assertEquals(schema, project.getPersistentProperty(new QualifiedName("com.lanledor.profile.ide", "com.lanledor.psl.lib.schema")));
	}
}
