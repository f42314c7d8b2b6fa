package com.lanledor.profile.ide.editors.psleditor;

import com.lanledor.profile.ide.IdePlugin;
import com.lanledor.profile.ide.properties.LibraryXMLSource;
import com.lanledor.profile.ide.utils.FileUtil;
import com.lanledor.profile.ide.utils.LibDictionary;
import com.lanledor.profile.ide.utils.SchemaDocHandler;
import com.lanledor.profile.ide.utils.XML;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.texteditor.MarkerUtilities;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * PSL Completion Processor.
 *
 */
public class PSLCompletionProcessor implements IContentAssistProcessor {
  /**
   * current mark element.
   */
  private PSLMarkElement currentElement;

  /**
   * attribute separator.
   */
  private static final String ATTR_SEPARATOR = "??";


  /**
   * PSLEditor.
   */
  private PSLEditor editor;

  /**
   * completion proposal comparator.
   */
  private PSLCompletionProposalComparator fComparator;

  /**
   * validator.
   */
  private IContextInformationValidator fValidator = new ContextInformationValidator(this);

  /**
   * message list.
   */
  private Hashtable messageTable;

  /**
   * class image.
   */
  private Image classImage;

  /**
   * routine image.
   */
  private Image routineImage;

  /**
   * schema image.
   */
  private Image schemaImage;

  /**
   * tab indentation of the current line.
   */
  private String tabSpace = "";

  /**
   * word start point.
   */
  private int wordStart;

  /**
   * word length.
   */
  private int wordLength;
  
  /**
   * String entered by user before CTRL+Spacebar.
   */
  private String wordText = "";
  
  /**
   * project.
   */
  private IProject project;

  /**
   * image registry key of the schema icon.
   */
  private static final String SCHEMA_ICON = "schema_icon";

  /**
   * image registry key of the field icon.
   */
  private static final String FIELD_ICON = "field_icon";

  /**
   * image registry key of the class icon.
   */
  private static final String CLASS_ICON = "class_icon";

  /**
   * CompletionProcessor Class Constructor.
   *
   * @param	editor	PSEditor
   */
  public PSLCompletionProcessor(PSLEditor editor, Hashtable table) {
	  // The project is looked up once here; if the editor input is not a file input, the exception
	  // is swallowed and project stays null.
	  this.editor =editor;
	  if (editor != null) {
	  	// Get PSL Project Object
	  	try{
	  		project = ((IFileEditorInput)editor.getEditorInput()).getFile().getProject();
	  	} catch (Exception ee) {}
	  }
	  messageTable = table;
	  fComparator = new PSLCompletionProposalComparator();
	  try {
	  	// schema icon
        // Icons are kept in the plugin's shared image registry under fixed keys, so each image is
        // created only the first time and later processors reuse the registered instance.
        ImageDescriptor schemaImageDesc = IdePlugin.getImageDescriptor("schema.gif");
        ImageRegistry regist = IdePlugin.getDefault().getImageRegistry();
        schemaImage = regist.get(SCHEMA_ICON);
        if (schemaImage == null) {
        	schemaImage = schemaImageDesc.createImage();
        	regist.put(SCHEMA_ICON, schemaImage);
        }
        
        // function icon
        ImageDescriptor fieldImageDesc = IdePlugin.getImageDescriptor("fields_co.gif");
        routineImage = regist.get(FIELD_ICON);
        if (routineImage == null) {
        	routineImage = fieldImageDesc.createImage();
        	regist.put(FIELD_ICON, routineImage);
        }
        
        // class icon
        ImageDescriptor classImageDesc = IdePlugin.getImageDescriptor("class.gif");
        classImage = regist.get(CLASS_ICON);
        if (classImage == null) {
        	classImage= classImageDesc.createImage();
        	regist.put(CLASS_ICON, classImage);
        }
      } catch (Exception e) {
      	e.printStackTrace();
      }
  }

  /**
   * Computes the completion proposals at the given offset within the given text viewer.
   *
   * @param viewer the text viewer
   * @param documentOffset an offset within the text viewer
   * @return an array of completion proposals or <code>null</code> if no proposals are possible
   */
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
	// A file named like "DEP-X.TRIG" (suffix checked case-insensitively) yields trigger table
	// "DEP", the text before the first hyphen; other names leave it empty.
	String triggerTable = "";
  	String triggerName = editor.getEditorInput().getName();
  	if (triggerName.toUpperCase().endsWith("TRIG") && (triggerName.indexOf('-') != -1)) {
  		triggerTable = triggerName.substring(0, triggerName.indexOf('-'));
  	}
    // Get the text before the cursor
    String totalText = viewer.getDocument().get();
    // Despite the name, this is all document text from offset 0 up to the cursor; the loop below
    // cuts it down to the expression being typed.
    String lastLineText = totalText.substring(0, documentOffset);
    if (lastLineText.equals("")) {
		return null;
    }
    // '_' ends the word as well
    int startPos;
    // Walks back over identifier characters, '.', '(' and ')'. '_' counts as an identifier part in
    // Java, so it needs its own test to end the expression. Index 0 is never examined.
    for (startPos = lastLineText.length() -1; startPos > 0 ; startPos--) {
      char searchChar = lastLineText.charAt(startPos);
      if (searchChar == '_' ||
          !Character.isJavaIdentifierPart(searchChar) &&
          searchChar != '.' &&
          searchChar != '(' &&
          searchChar != ')') {
        break;
      }
    }

    // No delimiter was found down to index 1, so the whole prefix, including character 0, is kept.
    if (startPos == 0) {
    	// If all texts are to be proposed, i = 0
    	startPos = -1;
    }
    lastLineText =lastLineText.substring(startPos+1);

    // Drops call arguments before a member access, e.g. "f(x).name" becomes "f().name".
    if (lastLineText.indexOf("(") != -1 && lastLineText.indexOf(")") != -1 && lastLineText.indexOf(".") != -1) {
    	//Case Proc Function = picklistText.vin);
    	lastLineText = lastLineText.substring(0,lastLineText.indexOf("(")+1) + ")" + lastLineText.substring(lastLineText.indexOf("."));
    }
    // An unclosed call keeps only the text after the last '(', e.g. "f(ab" becomes "ab".
    if (lastLineText.indexOf("(") != -1 && lastLineText.indexOf(")") == -1) {
    	// [case f+ ()]
      	int start = lastLineText.lastIndexOf("(");
      	lastLineText = lastLineText.substring(start +1);
    }

    if (lastLineText == null || lastLineText.equals("")) {
    	return null;
    }

    int inputTextLen = lastLineText.length();
    if (inputTextLen < 1) {
    	return null;
    }
    int pPos = lastLineText.lastIndexOf(".");
    char lastChar = lastLineText.charAt(inputTextLen-1);
    // Completion not needed if a space comes right after enter.
    if (lastChar == ' ') {
    	return null;
    }
    // No dot: offer code snippets. Each entry is "key??title??value"; keyword and title use the
    // text around the first and last separator, so an entry with fewer than two separators makes
    // substring throw.
    if (pPos == -1) {
      // get the initial code proposal value
      String[] fgProposals = IdePlugin.getDefault().getSnippetPreference();
      Collection tmpProposal = new ArrayList();
      int index = 0;
      // Must run before the filter: it sets wordText, wordStart, wordLength and tabSpace, which
      // are all read below.
      getWordInfo(viewer, documentOffset);
      for (int i=0;i<fgProposals.length; i++) {
      	String keyword = fgProposals[i].substring(0,fgProposals[i].indexOf(ATTR_SEPARATOR));
      	// An empty word lists every snippet; otherwise the keyword must start with the typed word,
      	// ignoring case.
      	if (wordText.equals("")) {
      		tmpProposal.add(fgProposals[i]);
      	} else {
      		if (keyword.toLowerCase().startsWith(wordText.toLowerCase())) {
      		  tmpProposal.add(fgProposals[i]);
      		}
      	}
      }
      // Generate proposal list for auto-completion
      ICompletionProposal[] result = new ICompletionProposal[tmpProposal.size()];
      Iterator ite = tmpProposal.iterator();
      String tmpStr;
      while(ite.hasNext()) {
      	tmpStr = (String)ite.next();
      	String key = tmpStr.substring(0, tmpStr.indexOf(ATTR_SEPARATOR));
      	String title = tmpStr.substring(tmpStr.indexOf(ATTR_SEPARATOR)+2, tmpStr.lastIndexOf(ATTR_SEPARATOR));
      	String value = tmpStr.substring(tmpStr.lastIndexOf(ATTR_SEPARATOR)+2);
      	String realValue = value;
      	// Only multi-line snippets change here; formatCode leaves single lines as they are.
      	if (!tabSpace.equals("")) {
      		realValue = formatCode(value);
      	}
      	// The proposal replaces the typed word, wordStart to wordStart + wordLength.
      	result[index] = new CompletionProposal(realValue, wordStart, wordLength,realValue.length(),
		  		  	 null, key + " - " + title, null, value);
		index++;
      }
      return result;
    } else {
    	// Splits at the last dot, e.g. "acn.ci" gives prefix "acn" and postfix "ci".
    	String prefix = lastLineText.substring(0, pPos);
    	String postfix = lastLineText.substring(pPos+1);
		if (prefix == null) {
			return null;
		}
		
		getWordInfo(viewer, documentOffset);
        // Property Values Acquisition
        //  1) LibSource Referencing
		LibraryXMLSource libSource = LibraryXMLSource.getInstance(project.getName());
		if (libSource == null) {
			if (!FileUtil.createLibSource(project)) {
				return null;
			}
			libSource = LibraryXMLSource.getInstance(project.getName());
		}
		PSLMarkElement[] tocElements = PSLModelFactory.getInstance().getToc((ISourceViewer)viewer, editor);
		currentElement = getCurrentMarkElement(tocElements, documentOffset);
        try {
          XMLReader parser = XML.makeXMLReader();
          ICompletionProposal[] schemaProposals =  new ICompletionProposal[0];
          ICompletionProposal[] classProposals =  new ICompletionProposal[0];
          ICompletionProposal[] routineProposals =  new ICompletionProposal[0];
          if (libSource.getSchemaFile() != null) {
          	String schemaName = null;
          	// Inside a trigger file, the table name itself (any case) maps straight to its schema,
          	// e.g. "dep.bal" in "DEP-X.TRIG" looks up schema "DEP"; otherwise the current
          	// section's schema mapping is used.
          	if (prefix.toUpperCase().equals(triggerTable.toUpperCase())) {
          		schemaName = prefix.toUpperCase();
          	} else {
            	schemaName = currentElement.findMappingName(prefix, "schema");
          	}
            if (schemaName != null) {
            	SchemaDocHandler handler = new SchemaDocHandler(schemaName);
            	parser.setContentHandler(handler);
            	parser.parse(new InputSource(libSource.getSchemaFile()));
            	Set tmpProposal = handler.getSet(postfix);
            	schemaProposals = new ICompletionProposal[tmpProposal.size()];
            	Iterator ite = tmpProposal.iterator();
            	LibDictionary ld = null;
            	int index = 0;
            	while(ite.hasNext()) {
            		ld = (LibDictionary)ite.next();
            		schemaProposals[index] = new CompletionProposal(ld.getName(), wordStart, wordLength,ld.getName().length(),
		  		  	 schemaImage, ld.getDisplayInfo(), null, ld.getAdditionalInfo());
		  			index++;
            	}
            }
          }
          if (libSource.getClassFile() != null) {
          	// With no class mapping, the prefix itself is used as the class name.
          	String className = currentElement.findMappingName(prefix, "class");
          	if (className == null) {
          		className = prefix;
          	}
          	if (className != null) {
            	SchemaDocHandler handler = new SchemaDocHandler(className);
            	parser.setContentHandler(handler);
            	parser.parse(new InputSource(libSource.getClassFile()));
            	Set tmpProposal = handler.getSet(postfix);
            	classProposals = new ICompletionProposal[tmpProposal.size()];
            	LibDictionary ld = null;
            	Iterator ite = tmpProposal.iterator();

            	int index = 0;
            	while(ite.hasNext()) {
            		ld = (LibDictionary)ite.next();
            		classProposals[index] = new CompletionProposal(ld.getName(), wordStart, wordLength,ld.getName().length(),
		  		  	 classImage, ld.getDisplayInfo(), null, ld.getAdditionalInfo());

		  			index++;
            	}
            }
          }
          if (libSource.getRoutineFile() != null) {
          	String routineName = currentElement.findMappingName(prefix, "routine");
          	if (routineName != null) {
            	SchemaDocHandler handler = new SchemaDocHandler(routineName);
            	parser.setContentHandler(handler);
            	parser.parse(new InputSource(libSource.getRoutineFile()));
            	// Unlike schemas and classes, routine members are taken without filtering by
            	// postfix.
            	Set tmpProposal = handler.getSet();
            	routineProposals = new ICompletionProposal[tmpProposal.size()];
            	Iterator ite = tmpProposal.iterator();
            	LibDictionary ld = null;
            	int index = 0;
            	while(ite.hasNext()) {
            		ld = (LibDictionary)ite.next();
            		routineProposals[index] = new CompletionProposal(ld.getName(), wordStart, wordLength,ld.getName().length(),
		  		  	 null, ld.getDisplayInfo(), null, ld.getAdditionalInfo());
		  			index++;
            	}
            }
          }
          // Schema, class and routine proposals are concatenated, but order() then sorts the whole
          // array, so this grouping is not kept.
          ICompletionProposal[] result = new ICompletionProposal[schemaProposals.length +
          														 classProposals.length +
          														 routineProposals.length];
          System.arraycopy(schemaProposals,0,result,0,schemaProposals.length);
		  System.arraycopy(classProposals,0,result,schemaProposals.length, classProposals.length);
		  System.arraycopy(routineProposals,0,result,schemaProposals.length + classProposals.length, routineProposals.length);
		  return order(result);
        } catch(Exception e) {
        	e.printStackTrace();
        }

    	return null;
   	}
  }
  
  /**
   * get current mark element.
   */
  private PSLMarkElement getCurrentMarkElement(PSLMarkElement[] tocElements, int offset) {
  	// Returns the first section whose range contains the offset, or null if none does.
  	for (int i=0; i<tocElements.length; i++) {
  		if (tocElements[i].inSection(offset)) {
  			return tocElements[i];
  		}
  	}
  	return null;
  }

  /**
   * Computes the context information to present when the given text viewer.
   *
   * @param viewer the text viewer
   * @param documentOffset an offset within the text viewer
   * @return an array of context information objects or <code>null</code> if no context could be found
   */
  public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {
  	// The selection line is zero-based, while marker line numbers are one-based, hence the +1.
  	ITextSelection selection = (ITextSelection)viewer.getSelectionProvider().getSelection();
  	int line = selection.getStartLine();
  	line = line +1;
  	
  	IEditorInput input = editor.getEditorInput();
    IFile file = ((IFileEditorInput)input).getFile();
    IMarker[] markers = null;
    String strMessage = "";
    try {
    	// When several problem markers sit on the line, the last one found wins.
    	markers = file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
    	for (int i=0; i< markers.length; i++) {
    		int num = MarkerUtilities.getLineNumber(markers[i]);
    		if (num == line) {
    			strMessage = (String)markers[i].getAttribute(IMarker.MESSAGE);
    		}
    	}
    } catch (Exception ee) {
    	
    }

    // "%PSL-E-" is 7 characters, so "%PSL-E-ABC: text" becomes "ABC: text". The text before the
    // next ':' ("ABC") is then the key into messageTable.
    if (strMessage.indexOf("%PSL-E-") != -1) {
      strMessage = strMessage.substring(7, strMessage.length()).trim();
    }
    // For warnings, everything up to and including the first ':' is dropped.
    if (strMessage.indexOf("%PSL-W-") != -1) {
      strMessage = strMessage.substring(strMessage.indexOf(":")+1,strMessage.length()).trim();
    }
    String desc="";
    if (strMessage.indexOf(":") != -1) {
      desc = (String)messageTable.get(strMessage.substring(0, strMessage.indexOf(":")));
    }
    if (desc == null) {
      desc="";
    }
    if (desc.indexOf("\t") != -1) {
      desc = desc.replace('\t',' ');
    }
    String information = strMessage + "\r\n" + desc;
    // CR and LF each act as delimiters and empty tokens are skipped, so there is one entry per
    // non-blank line. With no marker on the line, the result is an empty array.
    StringTokenizer st = new StringTokenizer(information, "\r\n");
    int num = st.countTokens();
    IContextInformation[] result = new IContextInformation[num];
    int i=0;
    while(st.hasMoreTokens()) {
      result[i++] = new ContextInformation(st.nextToken(),"display");
    }
    return result;
  }

  /**
   * Subclasses are responsible for releasing the resources they have allocated in their close methods.
   *
   */
  public void dispose() {
    // The images belong to the plug-in's image registry, which disposes them; other processors
    // still show them, so the fields are only released.
    schemaImage = null;
    classImage = null;
    routineImage = null;
  }

  /**
   * Formats the code in the [CR] line.
   *
   * @param	str format target code
   * @return formated code
   */
  private String formatCode(String str) {
    String formatStr="";
    StringTokenizer st = new StringTokenizer(str, "\r\n");
    // multi-line code: indent every following line with the current tabs
   	if (st.countTokens() > 1) {
      while(st.hasMoreTokens()) {
      	formatStr += st.nextToken()+ "\r\n" + tabSpace;
      }
      return formatStr;
    } else {
    	formatStr = str;
    }
    return formatStr;
  }

  /**
   * Automatically starts context undertaking when the specified characters are used.
   *
   * @return characters that trigger automatic activation
   */
  public char[] getCompletionProposalAutoActivationCharacters() {
    // Typing '.' opens member completion without Ctrl+Space.
    return new char[] { '.' };
  }

  /**
   * Returns context information for autoactivation.
   */
  public char[] getContextInformationAutoActivationCharacters() {
    return null;
  }

  /**
   * Returns the context information validator that is used to determine when displayed context information is no longer valid.
   *
   * @return a context information validator
   */
  public IContextInformationValidator getContextInformationValidator() {
    return fValidator;
  }

  /**
   * Returns an error message.
   */
  public String getErrorMessage() {
    return null;
  }
  
  /**
   * Get the word where the cursor is and the tab indentation of its line.
   * @param viewer File being Edited
   * @param documentOffset The offset of the document
   */
  protected void getWordInfo(ITextViewer viewer, int documentOffset) {
    // current word start position is being to be figured out
    IDocument doc = viewer.getDocument();
    // Unlike the scan in computeCompletionProposals, '_' stays inside the word here; wordLength is
    // 0 when the cursor follows a non-identifier character.
    int startPos = documentOffset -1;

    try {
      char startChar;
      for (; startPos >= 0 ; startPos--) {
      	startChar = doc.getChar(startPos);
      	if (!Character.isJavaIdentifierPart(startChar)) {
      	  break;
        }
      }
      wordStart = startPos + 1;
      wordLength = documentOffset - wordStart;
      wordText = doc.get(wordStart, wordLength);
      // last line text
      int index = doc.getLineOfOffset(documentOffset);
      int lineOffset = doc.getLineOffset(index);
      // The line text includes its delimiter, and every tab in the line is counted, not only
      // leading ones: "\tset x=1\t" gives two tabs.
      String lineText = doc.get(lineOffset, doc.getLineLength(index));
      // last line start index of the document
      tabSpace = "";
      if (lineText.indexOf("\t") != -1) {
      	String tmpStr = lineText;
      	while(tmpStr.length() > 0 && tmpStr.indexOf("\t") != -1) {
      	  tabSpace += "\t";
      	  tmpStr = tmpStr.substring(tmpStr.indexOf("\t")+1);
        }
      }
    } catch(Exception e) {}
  }

  /**
   * Sort expected list acquisitions.
   */
  private ICompletionProposal[] order(ICompletionProposal[] proposals) {
    // Sorts in place; the argument array itself is returned.
    Arrays.sort(proposals, fComparator);
    return proposals;
  }
}
