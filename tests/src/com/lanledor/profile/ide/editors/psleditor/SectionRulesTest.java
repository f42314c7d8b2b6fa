/*
 * Opens a procedure source in the PSL editor, builds its table of contents through the model
 * factory, and checks which lines open sections, each section's label, the names a section maps to
 * schema or class types, and the offsets each section covers. The text mixes headings with
 * indented body lines, a block comment and a line comment, and only ZSEC, calc and LAST are
 * expected as headings.
 */
package com.lanledor.profile.ide.editors.psleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanledor.profile.ide.TestUtil;

/**
 * Section parsing, the label of a heading and the declarations a section maps.
 */
public class SectionRulesTest {

	/**
	 * Closes every editor without saving, so the next test does not find this file's editor still
	 * open.
	 */
	@AfterEach
	public void closeEditors() {
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	@Test
	public void sectionsSkipBodyAndCommentLinesAndMapDeclarations() throws Exception {
		String nl = System.lineSeparator();
		// The unindented NOTAHEADING sits inside the block comment and "-- note" is a comment, so
		// neither may open a section, which leaves three.
		String text = String.join(nl, "ZSEC", "\tquit", "/* block", "NOTAHEADING", "*/",
				"public calc(RecordDEP d, String s) // totals", "\ttype Number n", "\ttype public RecordACN a, b = x", "\ttype public literal String t = \"x\"", "\tquit",
				"-- note", "LAST", "\tquit") + nl;
		PSLEditor editor = (PSLEditor) IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				TestUtil.file(TestUtil.project("sections"), "ZSEC.PROC", text));
		PSLMarkElement[] toc = PSLModelFactory.getInstance().getToc(editor.getPSLSourceViewer(), editor);
		assertEquals(3, toc.length);
		assertEquals("NotSpecified", toc[0].getLabel());
		PSLMarkElement calc = toc[1];
		assertEquals("calc", calc.getLabel());
		assertEquals("LAST", toc[2].getLabel());
		// RecordDEP maps d to the schema name DEP, and b, the second name of a list with a
		// modifier and an initializer, still maps to ACN.
		assertEquals("DEP", calc.findMappingName("d", "schema"));
		assertEquals("String", calc.findMappingName("s", "class"));
		assertEquals("ACN", calc.findMappingName("b", "schema"));
		assertEquals("Number", calc.findMappingName("n", "class"));
		assertEquals("String", calc.findMappingName("t", "class"));
		assertNull(calc.findMappingName("z", "schema"));
		// This is the offset of the line break ending the last "\tquit" of calc, so calc must
		// still cover it while LAST's section starts at its own first character.
		int lastLineEnd = text.indexOf("LAST") - nl.length();
		assertTrue(calc.inSection(lastLineEnd));
		assertTrue(toc[2].inSection(text.indexOf("LAST")));
	}
}
