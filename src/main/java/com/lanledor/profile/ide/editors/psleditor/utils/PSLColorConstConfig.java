/*
 * Builds the word lists the PSL editor colors by reading text files split into bracketed sections.
 * The bundled config/pslKeywords.ini of the com.lanledor.profile.ide plug-in is read first. Then,
 * if the edited file's project names a second file in a persistent property, that file's entries
 * are appended after the bundled ones. Everything happens in the constructor, which fills seven
 * private lists and then copies each into a public fg array through convertArray. The project
 * lookup reads the editor field, so that field must be set before it runs; entries listed in both
 * files appear twice.
 */
package com.lanledor.profile.ide.editors.psleditor.utils;

import com.lanledor.profile.ide.editors.psleditor.PSLEditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.osgi.framework.Bundle;

public class PSLColorConstConfig {
	/**
	 * Each public array holds one empty string until the conversion step at the end of the
	 * constructor. An IOException while reading the bundled file leaves them that way, and a
	 * successful read replaces each one with an array that may have zero length.
	 */
	public String[] fgKeywords = new String[] {""};	
	public String[] fgOperators = new String[] {""};
	public String[] fgClasses = new String[]{""};
	public String[] fgMethods = new String[]{""};
	public String[] fgFunctions = new String[]{""};   
	public String[] fgVariables = new String[] {""};
	public String[] fgBadComments = new String[]{""};   
	/**
	 * A header is matched against the trimmed line exactly and case-sensitively, so the
	 * bad-comments header must use the mixed case given here. Lines under any header not listed,
	 * such as [COLORS], are skipped.
	 */
	private String cKeywords = "[KEYWORDS]";
	private String cOperators = "[OPERATORS]";
	private String cClasses = "[CLASSES]";
	private String cMethods = "[METHODS]";
	private String cFunctions = "[FUNCTIONS]";
	private String cVariables = "[VARIABLES]";
	private String cBadComments = "[BadComments]";
	private List keywordsList = new ArrayList();      //keywords
	private List operatorsList = new ArrayList();     //operators
	private List classesList = new ArrayList();       //classes
	private List methodsList = new ArrayList();	  //methods
	private List functionsList = new ArrayList();     //functions
	private List variablesList = new ArrayList();     //variables
	private List badCommentsList = new ArrayList();   //bad comments
	private PSLEditor editor;
	
	public PSLColorConstConfig(PSLEditor editor) {
		try {
			this.editor = editor;
			InputStream input;        
			URL fileURL;
			Bundle plugin;
			Map override = null;
			
			plugin = Platform.getBundle("com.lanledor.profile.ide");
			fileURL = FileLocator.find(plugin, Path.fromOSString("config/pslKeywords.ini"), override);
			
			input = fileURL.openStream();    
			BufferedReader br = new BufferedReader(new InputStreamReader(input));
			String line;
			line = br.readLine();
			// The outer loop examines one line per pass. A known header hands over to an inner
			// do-while that collects that section. The inner loop stops on the next bracketed line
			// without reading past it, so the outer loop sees that header on its next pass. For
			// example, 'a', '', ' b ', '[OPERATORS]' after [KEYWORDS] stores 'a' and 'b' as
			// keywords and then starts the operators section.
			while (line != null ){
				if (line.trim().equals(cKeywords)) {
					line = br.readLine();
					// A header on the last line ends the whole read here, since this break leaves
					// the outer while.
					if (line == null) break;
					line = line.trim();
					do {
						// A trimmed line of three or more characters wrapped in brackets counts as
						// a header, while '[]' has only two characters and would be stored as an
						// entry; blank lines are dropped.
						if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
						if (!line.trim().equals("")){keywordsList.add(line.trim());}
					line = br.readLine();
					}while(line != null);
				}
				else
				if (line.trim().equals(cOperators)) {	
					line = br.readLine();
					if (line == null) break;
					do {
						if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
						if (!line.trim().equals("")){operatorsList.add(line.trim());}
						line = br.readLine();
					}while(line != null);				
				}
				else
				if (line.trim().equals(cClasses)) {	
					line = br.readLine();
					if (line == null) break;
					do {
						if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
						if (!line.trim().equals("")){classesList.add(line.trim());}
						line = br.readLine();
					}while(line != null);				
				}				
				else
				if (line.trim().equals(cMethods)) {	
					line = br.readLine();
					if (line == null) break;
					do {
						if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
						if (!line.trim().equals("")){methodsList.add(line.trim());}
						line = br.readLine();
					}while(line != null);
				}
				else
				if (line.trim().equals(cFunctions)) {	
					line = br.readLine();
					if (line == null) break;
					line = line.trim();
					do {
						if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
						if (!line.trim().equals("")){functionsList.add(line.trim());}
						line = br.readLine();
					}while(line != null);					
				}
				else
					if (line.trim().equals(cVariables)) {	
					line = br.readLine();
					if (line == null) break;
					do {
						if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
						if (!line.trim().equals("")){variablesList.add(line.trim());}
						line = br.readLine();
					}while(line != null);					
				}
				else
					if (line.trim().equals(cBadComments)) {	
					line = br.readLine();					
					if (line == null) break;
					do {
						if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
						if (!line.trim().equals("")){badCommentsList.add(line.trim());}
						line = br.readLine();
					}while(line != null);					
				}
				else {
					// Lines outside any known section, including unknown headers, are consumed one
					// at a time and ignored.
					line = br.readLine();
				}
			}
			
			br.close();	
			
			// An empty path means the property was absent or the lookup failed, and then only the
			// bundled entries are used.
			String filepath = this.findPSLKeyWordsFileFromProjProp("com.lanledor.psl.projspecifickwords");
			if (!filepath.equals("")) {
				File file = new File(filepath);
				// FileReader, like the InputStreamReader above, decodes with the platform default
				// charset. A missing or unreadable file leaves the bundled lists as they are.
				try {
				br = new BufferedReader(new FileReader(file));
				line = br.readLine();
				// This is the same section parser as above and appends to the same lists, so
				// project entries follow the bundled ones in every array.
				while (line != null ){
					if (line.trim().equals(cKeywords)) {
						line = br.readLine();
						if (line == null) break;
						line = line.trim();
						do {
							if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
							if (!line.trim().equals("")){keywordsList.add(line.trim());}
						line = br.readLine();
						}while(line != null);
					}
					else
					if (line.trim().equals(cOperators)) {	
						line = br.readLine();
						if (line == null) break;
						do {
							if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
							if (!line.trim().equals("")){operatorsList.add(line.trim());}
							line = br.readLine();
						}while(line != null);				
					}
					else
					if (line.trim().equals(cClasses)) {	
						line = br.readLine();
						if (line == null) break;
						do {
							if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
							if (!line.trim().equals("")){classesList.add(line.trim());}
							line = br.readLine();
						}while(line != null);				
					}				
					else
					if (line.trim().equals(cMethods)) {	
						line = br.readLine();
						if (line == null) break;
						do {
							if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
							if (!line.trim().equals("")){methodsList.add(line.trim());}
							line = br.readLine();
						}while(line != null);
					}
					else
					if (line.trim().equals(cFunctions)) {	
						line = br.readLine();
						if (line == null) break;
						line = line.trim();
						do {
							if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
							if (!line.trim().equals("")){functionsList.add(line.trim());}
							line = br.readLine();
						}while(line != null);					
					}
					else
						if (line.trim().equals(cVariables)) {	
						line = br.readLine();
						if (line == null) break;
						do {
							if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
							if (!line.trim().equals("")){variablesList.add(line.trim());}
							line = br.readLine();
						}while(line != null);					
					}
					else
						if (line.trim().equals(cBadComments)) {	
						line = br.readLine();					
						if (line == null) break;
						do {
							if (line.trim().startsWith("[") && line.trim().endsWith("]") && line.trim().length() >= 3) {break;}
							if (!line.trim().equals("")){badCommentsList.add(line.trim());}
							line = br.readLine();
						}while(line != null);					
					}
					else {
						line = br.readLine();
					}
				}			
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// If the FileReader could not be opened, br still refers to the bundled file's
					// reader, which is already closed, and closing it again has no effect.
					br.close();
				}
			}
			
			// Conversion is skipped whenever the outer catch is reached, including through an
			// IOException from the close in the finally block above.
			fgKeywords = convertArray(keywordsList);
			fgOperators = convertArray(operatorsList);
			fgClasses = convertArray(classesList);
			fgMethods = convertArray(methodsList);
			fgFunctions = convertArray(functionsList);
			fgVariables = convertArray(variablesList);
			fgBadComments = convertArray(badCommentsList);
					
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Attempts to find the PSL Keywords definition file from the project that
	 * contains the current open PSL source.
	 * @return the file path stored in the project property, or an empty string
	 */
	private String findPSLKeyWordsFileFromProjProp(String property) {
		
		try {
			Object obj = null; 
			// Any RuntimeException here, including a NullPointerException when the editor or its
			// input is null, is taken to mean there is no workspace file, and the empty path is
			// returned.
			try {
				obj = editor.getEditorInput().getAdapter(IFile.class);
			}catch (RuntimeException e) {
				//No file available for the editor input
				return "";
			}			
			if (obj == null) {
				return "";
			}	
				IFile ifile = (IFile)obj;
				IProject prj = ifile.getProject();
				
				// This is a persistent project property under the qualifier "com.lanledor.profile.ide",
				// and its value is used as a filesystem path.
				String str = prj.getPersistentProperty(new QualifiedName("com.lanledor.profile.ide", property));
				// getPersistentProperty throws CoreException when the project does not exist or is
				// closed; that exception is printed and the empty path at the end is returned.
				if (str != null) {
					return str;
				}
			
		}catch (CoreException e) {
			e.printStackTrace();
		}
		return "";	
	}
	
    /**
     * Copies the list into a String array of the same size and order, so an empty list gives a
     * zero-length array.
     */
    private String[] convertArray(List objList) {
    	
        String tmpStr[] = new String[objList.size()];
        
        for (int i=0; i<objList.size(); i++) {
        	tmpStr[i] = (String) objList.get(i);
        }
        
        return tmpStr;
    }
	
}
