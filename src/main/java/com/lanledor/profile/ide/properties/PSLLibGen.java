/*
 * Builds a project library file from database queries while a JFace progress dialog is shown: an
 * XML schema library (tables and columns), an XML class library (classes, properties and methods),
 * or a keywords .ini file. generateLibraryFile derives the output paths and hands this object to
 * the dialog, which calls run with a monitor; run dispatches on libraryType to genSchema, genClass
 * or getPSLkeywords. The generators share the writer field, which setLine fills, and the
 * connection, which is never closed here. The XML is written to a "_tmp" file that replaces the
 * final file only when the output is complete; on cancel or a caught error the temp file is
 * deleted. The outcome is reported through the canceled, failed and errorMessage fields, read from
 * the returned object.
 */
package com.lanledor.profile.ide.properties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;

/**
 * Class used to create the PSL library file.
 */
public class PSLLibGen implements IRunnableWithProgress
{
    /**
     * Set only when genClass or genSchema sees the monitor cancelled between two rows.
     */
    private boolean canceled = false;
    /**
     * Set on an I/O or SQL error, or when run throws; never reset, so reusing the object keeps an
     * earlier failure.
     */
    private boolean failed = false;
    private String errorMessage;
    /**
     * Chooses the generator in run: "schema" and "class" match case-sensitively, "keywords" in any
     * case.
     */
    private String libraryType;
    private Composite fParent;
    private IProject project;
    private Connection con;
    private String fullNameAndPath;
    /**
     * Always fullNameAndPath plus "_tmp"; the XML generators write here first, so the existing
     * library stays readable until renameFiles.
     */
    private String tempFile;
    
    private static String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static String CRLF = System.getProperty("line.separator");
    private static String FS = System.getProperty("file.separator");
    
    /**
     * Action codes for setLine: open tag, close tag, text written unchanged, or text with XML
     * characters escaped.
     */
    private static int OPEN = 1;
    private static int CLOSE = 2;
    private static int AS_IS = 3;
    private static int ESCAPE = 4;
    
    /**
     * Opened by each generator before its first setLine call; setLine writes through whatever this
     * holds at the time.
     */
    private PrintWriter writer;
    
    /**
     * The connection is used by every query here and stays open; the caller owns it.
     */
    public PSLLibGen(IProject project, Connection con)
	{
		this.con = con;
		this.project = project;
	}
    
	
	/**
	 * Example: pluginLocation "/ws/plugin/", projectName "p1" and type "schema" give
	 * "/ws/plugin/config/p1_schemalib.xml" and "/ws/plugin/config/p1_schemalib.xml_tmp" (with "/"
	 * as separator); pluginLocation must end in a separator, since "config" is appended directly.
	 */
	public PSLLibGen generateLibraryFile(String libraryType, Composite parent, final String pluginLocation, final String projectName) {
	    
	    this.fParent = parent;
	    this.libraryType=libraryType;
	    
	    fullNameAndPath = pluginLocation + "config" + FS + projectName + "_" + libraryType + "lib.xml";
	    tempFile= fullNameAndPath + "_tmp";
	    	    
	    try {
        
		    ProgressMonitorDialog dialog = new ProgressMonitorDialog(parent.getShell());
		    // With fork true, JFace runs this object's run method in another thread, with cancel
		    // enabled, and this call returns only after run ends.
		    dialog.run(true, true, this);
		    dialog.close();
	    
	    }catch(InvocationTargetException e){	      
	        // An unchecked exception in run: the library was not generated.
	        setFailed(true);
	        // The wrapped exception's toString, such as a NullPointerException from run, becomes
	        // the message.
	        setErrorMessage(String.valueOf(e.getTargetException()));
        }catch(InterruptedException e){
	        //  Do nothing, user cancelled operation.
        }
      
	    // Returned so the caller can check isFailed, isCanceled and getErrorMessage.
	    return this;
	}
	
	
	/**
	 * Writes one line ending in the platform line separator. With OPEN and a prop, the value is
	 * escaped and single-quoted, e.g. <class name='A&amp;B'>. A RuntimeException is printed and
	 * that line is dropped, while the rest of the document is still written.
	 */
	private void setLine(int action, String text, String prop, String val) {

	    try {
	        
		    StringBuffer lineText = new StringBuffer(2048);
		    
		    // The action tests are separate ifs; an unknown action code leaves the buffer empty
		    // and writes a blank line.
		    if ( action == OPEN ) {
		        lineText.append("<");
		        lineText.append(text);        
		        if ( prop != null ) {
		            lineText.append(" ");
		            lineText.append(prop);
		            lineText.append("=");
		            // A null val makes escapeText throw a NullPointerException, which the catch
		            // below handles, so the whole opening tag is dropped.
		            lineText.append("'" + escapeText(val) + "'");
		        }
		        lineText.append(">");
		    }
		    if ( action == CLOSE ) {
		        lineText.append("</");
		        lineText.append(text);        
		        lineText.append(">");
		    }
		    if ( action == AS_IS ) {
		        lineText.append(text);
		    }
		    if ( action == ESCAPE ) {
		        // A null database value fails the same way, so that text line is skipped and its
		        // element is written empty.
		        lineText.append(escapeText(text));
		    }
		    
		    writer.write(lineText.toString() + CRLF);
	    
	    }catch (RuntimeException e) {
	        
            e.printStackTrace();
	    }
	}
	
	
	/**
	 * Substitute xml reserved characters with 
	 * the char entities.

	 * @param val
	 * @return
	 */
	private String escapeText(String val) {
	    
	    // The ampersand must be replaced first; otherwise the entities added below would be
	    // escaped again ("<" would become "&amp;lt;"). Example: "a<b & c" becomes "a&lt;b &amp;
	    // c".
	    val = val.replaceAll("&", "&amp;");
	    // replaceAll takes regular expressions, but none of these characters is special in a
	    // pattern and no replacement holds $ or a backslash, so each call acts as a plain literal
	    // replace.
	    val = val.replaceAll("<", "&lt;");
	    val = val.replaceAll(">", "&gt;");
	    val = val.replaceAll("'", "&apos;");
	    val = val.replaceAll("\"", "&quot;");
	    val = val.replaceAll("\u00B7", "-");
	    return val;
	}
	
	
	/**
	 * Short form for a tag with no attribute.
	 */
	private void setLine(int action, String tag) {
	    
	    setLine(action, tag, null, null);
	}
	 
	
	public String getFullNameAndPath() {
		
		return fullNameAndPath;
	}


	/**
	 * generateLibraryFile overwrites this, so a value set before it is lost; renameFiles and
	 * getPSLkeywords read it.
	 */
	public void setFullNameAndPath(String fullNameAndPath) {
		
		this.fullNameAndPath = fullNameAndPath;
	}
	
	
    /**
     * Called by the progress dialog. An unknown type does nothing and leaves failed false; a null
     * type fails the first two equals tests, then throws at equalsIgnoreCase, which
     * generateLibraryFile reports as a failure.
     */
    public void run(IProgressMonitor monitor) {
        
        if ("schema".equals(libraryType)) {
            // The totals are fixed estimates; each table or class reports one unit, so the bar's
            // position depends on how many rows the query returns.
            monitor.beginTask("Building PSL " + libraryType.toLowerCase() + " library", 2500);
            genSchema(monitor);
        }
        
        if ("class".equals(libraryType)) {
            monitor.beginTask("Building PSL " + libraryType.toLowerCase() + " library", 30);
            genClass(monitor);
        }

        if (libraryType.equalsIgnoreCase("keywords")) {
            monitor.beginTask("Building Project specific keywords", 2);
            getPSLkeywords(monitor);
        }
        
   }
    
    
    /**
     * Each OBJECT row becomes a class element; its OBJECTPROP rows and then its OBJECTMET rows are
     * written as property elements with name, desc and type.
     */
    private void genClass(IProgressMonitor monitor) {

        String selectClass ="SELECT CLASS,DES FROM OBJECT";
        
        try {
            
            // Written as UTF-8 to match the header; if the file cannot be opened, no query runs.
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
        } catch (IOException e1) {
            e1.printStackTrace();
            setFailed(true);
            setErrorMessage(e1.getMessage());
            return;
        }
        
        Statement classStmt = null;
        try {
            
            classStmt = con.createStatement();
            classStmt.execute(selectClass);
            ResultSet classRs = classStmt.getResultSet();
            
            setLine(AS_IS, XML_HEADER);
            setLine(OPEN, "psl");
            
            while (classRs.next()) {
                
                String className = classRs.getString(1);

                setLine(OPEN, "class", "name", className);
                // Shows "name - description" for the class being processed.
                monitor.subTask(className + " - " + classRs.getString(2));
                monitor.worked(1);
                /**
                 * Retrieve all class properties
                 */
                String selectProp = "SELECT PROPERTY,DES,RETURN FROM OBJECTPROP WHERE CLASS = '" + className.replace("'", "''") + "'";
                // The query built just above doubles each single quote in the class name, so O'B
                // becomes 'O''B' and stays one SQL string literal.
                Statement propStmt = con.createStatement();
                propStmt.execute(selectProp);
                ResultSet propRs = propStmt.getResultSet();
                
                while (propRs.next()){

                    setLine(OPEN, "property");
                    setLine(OPEN, "name");
                    setLine(ESCAPE,propRs.getString(1));
                    setLine(CLOSE, "name");
                    setLine(OPEN, "desc");
                    setLine(ESCAPE,propRs.getString(2));
                    setLine(CLOSE, "desc");
                    setLine(OPEN, "type");
                    setLine(ESCAPE,propRs.getString(3));
                    setLine(CLOSE, "type");
                    setLine(CLOSE, "property");
                }
                // Each class's property and method statements are closed before the next class, so
                // only one per-class statement is open at a time.
                propRs.close();
                propStmt.close();
            
                /**
                 * Retrieve all class methods
                 */
                
                String selectMethod = "SELECT METHOD,PARAMETERS,DES,RETURN FROM OBJECTMET WHERE CLASS = '" + className.replace("'", "''") + "'";
                Statement methodStmt = con.createStatement();
                methodStmt.execute(selectMethod);
                ResultSet methodRs = methodStmt.getResultSet();
                
                while (methodRs.next()) {

                    setLine(OPEN, "property");
                    setLine(OPEN, "name");
                    // Methods reuse the property element, with the parameters inside the name:
                    // METHOD "add" and PARAMETERS "x,y" give "add(x,y)"; a null PARAMETERS value
                    // gives "add(null)" through string concatenation.
                    setLine(ESCAPE, methodRs.getString(1) + "(" + methodRs.getString(2) +")");
                    setLine(CLOSE, "name");
                    setLine(OPEN, "desc");
                    setLine(ESCAPE,methodRs.getString(3));
                    setLine(CLOSE, "desc");
                    setLine(OPEN, "type");
                    setLine(ESCAPE,methodRs.getString(4));
                    setLine(CLOSE, "type");
                    setLine(CLOSE, "property");
                }
                methodRs.close();
                methodStmt.close();
                
                setLine(CLOSE, "class");
                
                // Cancellation is checked only after a whole class is written; the temp file is
                // deleted and the existing library file is left as it was.
                if (monitor.isCanceled()) { 
                    classRs.close();
                    classStmt.close();
                    writer.close();
                    setCanceled(true);
                    File file = new File(tempFile);
                    file.delete();
                    return; 
                }
            }
            setLine(CLOSE, "psl");
            classRs.close();
            classStmt.close();
            writer.close();
            // Reached only after the root element is closed, so the final file is replaced only by
            // a complete document.
            renameFiles();
        
        }catch(SQLException eSQL) {
            
            // Only SQLException is caught here; an unchecked exception leaves run and is reported
            // by generateLibraryFile, without this cleanup.
            setFailed(true);
            setErrorMessage(eSQL.getMessage());
            writer.close();
            // Errors while closing are ignored so that the temp file is still deleted.
            try { if (classStmt != null) classStmt.close(); } catch (SQLException e) { }
            File file = new File(tempFile);
            file.delete();
            eSQL.printStackTrace();
        }
    }

    
	/**
	 * Each DBTBL1 row becomes a class element whose DBTBL1D rows are written as property elements
	 * with name, desc, type and a doc element filled from DBTBL11D.
	 */
	private void genSchema(IProgressMonitor monitor) {
	    
	    String selectTable ="SELECT FID,DES FROM DBTBL1";
	    
		try {
	
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
		} catch (IOException e1) {
			e1.printStackTrace();
			setFailed(true);
			setErrorMessage(e1.getMessage());
			return;
		}
		
		Statement tableStmt = null;
		try {
	        
		    tableStmt = con.createStatement();
		    tableStmt.execute(selectTable);
		    ResultSet tableRs = tableStmt.getResultSet();
		    
			setLine(AS_IS, XML_HEADER);
			setLine(OPEN, "psl");
		    while (tableRs.next()){
		        
		        String table = tableRs.getString(1); 
		        
				setLine(OPEN, "class", "name", table);
                monitor.subTask(table + " - " + tableRs.getString(2));
                monitor.worked(1);
				/**
				 * Retrieve all data elements for each table
				 */
		        String selectColumn = "SELECT DI,DES,TYP FROM DBTBL1D WHERE FID = '" + table.replace("'", "''") + "'";
		        Statement columnStmt = con.createStatement();
		        columnStmt.execute(selectColumn);
		        ResultSet columnRs = columnStmt.getResultSet();
		        
		        while (columnRs.next()) {
		            String colName;
		            String colDes;
		            String colType;
		            
		            try {
		                
		                // A null DI makes toLowerCase throw, and that column is skipped before any
		                // of its lines are written.
		                colName = columnRs.getString(1).toLowerCase();
		                colDes = columnRs.getString(2);
		                colType = columnRs.getString(3);
		            } catch (RuntimeException e) { continue; }
		             
					setLine(OPEN, "property");
					setLine(OPEN, "name");
					setLine(ESCAPE,colName);
					setLine(CLOSE, "name");
					setLine(OPEN, "desc");
					setLine(ESCAPE,colDes);
					setLine(CLOSE, "desc");
					setLine(OPEN, "type");
					setLine(ESCAPE,colType);
					setLine(CLOSE, "type");
					setLine(OPEN, "doc");
					// The column name is passed in its stored case, while the name element shows
					// it in lower case.
					getColumnDoc(table,columnRs.getString(1));
					setLine(CLOSE, "doc");
					setLine(CLOSE, "property");
					
		        }
				// The class element is closed before the column statement, and the order of these
				// two steps does not change the output.
				setLine(CLOSE, "class");
		        columnRs.close();
		        columnStmt.close();
		        
		        // Cancellation is checked only between tables, with the same cleanup as in
		        // genClass.
		        if (monitor.isCanceled()) { 
                    tableRs.close();
                    tableStmt.close();
                    writer.close();
                    setCanceled(true);
                    File file = new File(tempFile);
                    file.delete();
		            return; 
		        }
	        }
			setLine(CLOSE, "psl");
	        tableRs.close();
	        tableStmt.close();
	        writer.close();
		    renameFiles();
		
	    }catch(SQLException eSQL) {
	        
	        setFailed(true);
	        setErrorMessage(eSQL.getMessage());
	        writer.close();
	        try { if (tableStmt != null) tableStmt.close(); } catch (SQLException e) { }
			File file = new File(tempFile);
			file.delete();
	        eSQL.printStackTrace();
	        
	    }catch (Exception e) {
	        
	        setFailed(true);
	        setErrorMessage(e.getMessage());
	        writer.close();
	        try { if (tableStmt != null) tableStmt.close(); } catch (SQLException e2) { }
			File file = new File(tempFile);
			file.delete();
	        e.printStackTrace();
        }
	}
		

	/**
	 * The old file is deleted first because File.renameTo can fail when the target exists, as on
	 * Windows. The results of delete and renameTo are ignored, so a failed rename leaves the
	 * "_tmp" file with failed still false.
	 */
	private void renameFiles() {
		
		File oldFile = new File(fullNameAndPath);
		oldFile.delete();
		File newFile = new File(tempFile);
		newFile.renameTo(oldFile);
	}


	private void setFailed(boolean failed) {
		
        this.failed = failed;
    }
	
	
    /**
     * Writes one escaped line per DOC row inside the doc element opened by genSchema; an error is
     * only printed, which leaves the doc element empty and failed unchanged.
     */
    private void getColumnDoc(String table,String col) { 
		
		 // Both the table and the column values have their single quotes doubled, as in the other
		 // queries.
		 String selectDoc = "SELECT DOC FROM DBTBL11D WHERE FID = '" + table.replace("'", "''") + "' and DI = '" + col.replace("'", "''") + "'";
        
        try {
            
		    Statement docStmt = con.createStatement();
	        docStmt.execute(selectDoc);
	        ResultSet docRs = docStmt.getResultSet();
	        
			while (docRs.next()){
			    
				setLine(ESCAPE, docRs.getString(1));
			}
	        docRs.close();
	        docStmt.close();
            
        }catch(SQLException e){
            
            e.printStackTrace();
        
        }catch(Exception e){
            
            e.printStackTrace();
        } 
    }
    
	
	/**
	 * Only the XML generators set this; keyword generation has no cancel check.
	 */
	public boolean isCanceled() {
		
		return canceled;
	}
	
	
	private void setCanceled(boolean canceled) {
	    
		this.canceled = canceled;
	}
	
	
	public boolean isFailed() {
		
		return failed;
	}
	
	
	public String getErrorMessage() {
	    
		return errorMessage;
	}
	
	
	public void setErrorMessage(String errorMessage) {
	    
		this.errorMessage = errorMessage;
	}


    public String getTempFile() {
        
        return tempFile;
    }
	
    
    /**
     * generateLibraryFile overwrites this value before run, as it does with fullNameAndPath.
     */
    public void setTempFile(String tempFile) {
        
        this.tempFile = tempFile;
    }
    
    /**
     * Writes directly to the final .ini path, with no temp file, and uses the platform default
     * encoding rather than UTF-8.
     */
    private void getPSLkeywords(IProgressMonitor monitor) {
        
        ResultSet rs;
        String keywordList;
                
        try{
            // The name is cut at the first "lib.xml": ".../p1_keywordslib.xml" becomes
            // ".../p1_keywords.ini".
            String keywordsFile = fullNameAndPath.substring(0,fullNameAndPath.indexOf("lib.xml"))+".ini";
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(keywordsFile)));
                   
            writer.println("###Project specific keywords");
            writer.println("###This is a generated file. Please Do not modify it");

            /*
             * Get project specific keywords
             */
            
            CallableStatement cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
            // Parameter 1 names the request (GETPSLKW here, GETPSLFW below), parameters 2 to 8 are
            // empty and 9 is registered as an out parameter; the list itself is read from the
            // first column of the result row.
            cstatmt.setString(1,"GETPSLKW");
            cstatmt.setString(2,"");
            cstatmt.setString(3,"");
            cstatmt.setString(4,"");
            cstatmt.setString(5,"");
            cstatmt.setString(6,"");
            cstatmt.setString(7,"");
            cstatmt.setString(8,"");
            cstatmt.registerOutParameter(9,java.sql.Types.VARCHAR,"RET");
            rs = cstatmt.executeQuery();
            
            rs.next();
            keywordList = rs.getString(1);
            
            // A reply containing "%GTM-E" is taken as an error text, and the section is left out
            // while the header lines stay; otherwise "IF,FOR,QUIT" becomes three lines under
            // [KEYWORDS].
            if ( keywordList.indexOf("%GTM-E") == -1 ) {
               
                writer.println("[KEYWORDS]");
                String words[] =  keywordList.split(",");   
                for (int i=0; i < words.length; i++) {
                    
                    writer.println(words[i]);
                }
            }
            rs.close();

            /*
             * Get project specific functions
             */
            
            cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
            cstatmt.setString(1,"GETPSLFW");
            cstatmt.setString(2,"");
            cstatmt.setString(3,"");
            cstatmt.setString(4,"");
            cstatmt.setString(5,"");
            cstatmt.setString(6,"");
            cstatmt.setString(7,"");
            cstatmt.setString(8,"");
            cstatmt.registerOutParameter(9,java.sql.Types.VARCHAR,"RET");
            rs = cstatmt.executeQuery();
            
            rs.next();
            keywordList = rs.getString(1);
            if ( keywordList.indexOf("%GTM-E") == -1 ){
            
                // A blank line separates the [FUNCTIONS] section from the keywords before it.
                writer.println();
                writer.println("[FUNCTIONS]");
                String words[] =  keywordList.split(",");   
                for (int i=0; i < words.length; i++) {
                    writer.println(words[i]);
                }
                writer.println();
            }
            rs.close();
            cstatmt.close();
            writer.close();
        }
        catch(SQLException e){
            // failed is set, but the lines already printed may remain in the .ini file, since it
            // is written in place.
            e.printStackTrace();
            setFailed(true);
            setErrorMessage(e.getMessage());
        }
        catch(IOException e){
            e.printStackTrace();
            setFailed(true);
            setErrorMessage(e.getMessage());
        }
    }
}
