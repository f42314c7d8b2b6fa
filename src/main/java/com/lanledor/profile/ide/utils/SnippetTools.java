/*
 * Moves code snippets between the plug-in and XML files for the snippet preference page, whose
 * shell is the parent of the overwrite question. Export builds a DOM with one snippet element per
 * entry and writes it indented. Import parses a file and merges its snippets into the plug-in's
 * list.
 */
package com.lanledor.profile.ide.utils;

import com.lanledor.profile.ide.IdePlugin;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Exports snippets to an XML file and imports them back:
 * <snippets><snippet command="..." name="...">code</snippet>...</snippets>.
 */
public class SnippetTools {

    private PreferencePage page;

    public SnippetTools(PreferencePage page) {
        this.page = page;
    }

    public boolean confirmOverwrite(File file) {
        // Returns true only when the user answers yes. The message begins with the file path.
        return MessageDialog.openQuestion(this.page.getShell(),
                IdePlugin.getResourceString("Preferences.ProfileSnippet.Export.title"),
                file.getPath() + " " + IdePlugin.getResourceString("Preferences.ProfileSnippet.Export.overwrite.message"));
    }

    /**
     * Writes the given ProfileSnippetEntry objects to the file.
     */
    public void saveToFile(File file, Object[] snippets) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("snippets");
        doc.appendChild(root);
        for (int i = 0; i < snippets.length; i++) {
            ProfileSnippetEntry snp = (ProfileSnippetEntry) snippets[i];
            Element element = doc.createElement("snippet");
            element.setAttribute("command", snp.getCommand());
            element.setAttribute("name", snp.getName());
            // Command and name become attributes and the code becomes the element text, so markup
            // characters in the code are escaped when the file is written.
            element.setTextContent(snp.getCode());
            root.appendChild(element);
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Errors from the parser factory, the transformer or file writing reach the caller.
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }

    /**
     * Adds the snippets of the file to the plug-in's set; one with the same command and name
     * replaces the one there.
     */
    public void addFromFile(File file) throws CoreException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            // Snippet elements are found at any depth and in document order. A parse failure
            // happens before any snippet is added.
            NodeList list = doc.getElementsByTagName("snippet");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                // getAttribute returns "" for a missing attribute, so such a snippet gets an empty
                // command or name.
                String command = element.getAttribute("command");
                String name = element.getAttribute("name");
                // Removing first means an imported snippet replaces one with the same command and
                // name instead of adding a second one.
                IdePlugin.getDefault().removeSnippetEntry(command, name);
                IdePlugin.getDefault().addSnippetList(
                        new ProfileSnippetEntry(command, name, element.getTextContent()));
            }
        } catch (Exception e) {
            // Any failure becomes a CoreException with the plug-in id. Snippets added before the
            // failure stay added.
            throw new CoreException(new Status(IStatus.ERROR, IdePlugin.IDE_ID, IStatus.OK,
                    e.getMessage(), e));
        }
    }
}
