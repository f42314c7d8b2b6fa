package com.lanledor.profile.ide.properties;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Class to represent the paths to the class
 * and schema xml files that have been created
 * for a particular profile project.
 */
public class LibraryXMLSource {

	private String project;
	private String schemaFile;
	private String classFile;
	private String routineFile;
	/**
	 * Registry of instances keyed by project name. It stays null until the first getInstance or
	 * createInstance call that takes paths, and is only read or changed under the class lock.
	 */
	private static Hashtable instances = null;
	
	public LibraryXMLSource(String project, String schema, String className, String routine) throws IOException 
	{
		super();
		this.project = project;
		this.schemaFile = schema;
		this.classFile = className;
		this.routineFile = routine;
	}
	
	/**
	 * Lookup only. Returns null if the registry does not exist yet or the project has no entry,
	 * and never creates one.
	 */
	public static synchronized LibraryXMLSource getInstance(String project) {
		
		if ( instances != null && instances.containsKey(project) )
			return ( LibraryXMLSource ) instances.get( project );
		else
			return null;
	}
	
	/**
	 * returns LibraryXMLSource object for this project.
	 * Create it if it doesn't exist.
	 * @param project
	 * @param schema
	 * @param className
	 */
	public static synchronized LibraryXMLSource getInstance(String project, String schema, String className, String routine) throws IOException {
		
		if ( instances != null ) {
			// An entry already registered wins. The schema, class and routine arguments are then
			// ignored, so use createInstance to change a project's paths.
			if ( instances.containsKey(project) )
				return ( LibraryXMLSource ) instances.get( project );
			else {
				LibraryXMLSource xml = new LibraryXMLSource(project, schema, className, routine);
				instances.put(project, xml);
				return xml;
			}
		}
		else {
			instances = new Hashtable();
		    LibraryXMLSource xml = new LibraryXMLSource(project, schema, className, routine);
			instances.put(project, xml);
			return xml;
		}
	}
	
	/**
	 * Creates or recreates the XML class and schema
	 * objects for this project.
	 * @param project
	 * @param schema
	 * @param className
	 * @param routine
	 * @return
	 * @throws IOException
	 */
	public static synchronized LibraryXMLSource createInstance(String project, String schema, String className, String routine) throws IOException {
        
		// Always builds a new instance and replaces any earlier one for the project. Callers still
		// holding the old object keep its paths.
		if ( instances != null ) {
            
            if ( instances.containsKey(project) )
                instances.remove(project);
			
		    LibraryXMLSource xml = new LibraryXMLSource(project, schema, className, routine);
		    instances.put(project, xml);
		    return xml;
		} else {
			
            instances = new Hashtable();
		    LibraryXMLSource xml = new LibraryXMLSource(project, schema, className, routine);
			instances.put(project, xml);
			return xml;
		}
	}	/**
	 * @return Returns the classFile.
	 */
	public String getClassFile() {
		return classFile;
	}

	/**
	 * @return Returns the routineFile.
	 */
	public String getRoutineFile() {
		return routineFile;
	}

	/**
	 * @return Returns the schemaFile.
	 */
	public String getSchemaFile() {
		return schemaFile;
	}

	/**
	 * @param classFile The classFile to set.
	 */
	public void setClassFile(String classFile) {
		this.classFile = classFile;
	}

	/**
	 * @param routineFile The routineFile to set.
	 */
	public void setRoutineFile(String routineFile) {
		this.routineFile = routineFile;
	}

	/**
	 * @param schemaFile The schemaFile to set.
	 */
	public void setSchemaFile(String schemaFile) {
		this.schemaFile = schemaFile;
	}
	
}
