/*
 * Loads compiler message help text from a config file inside the plug-in bundle into a table keyed
 * by message ID, each value being the text that follows that ID. getMessageTable re-reads the file
 * on every call and adds into the one shared table, so a re-read replaces entries with the same
 * key and keeps the rest. getMessage and getlines answer without reading the file.
 */
package com.lanledor.profile.ide.text;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class PopupCompileMessage
{

	private Hashtable messageTable = new Hashtable();
    
    /**
     * @param key MessageID
     */
    public String getMessage(String key)
    {
    	return findMessage(key);
    }
    /*
     * Return the number of lines for the message
     */
    public int getlines(String key)
    {
    	return findLines(key);
    }
    private String findMessage(String key)
    {
    	return "";
    }
    /*
     * Return the number of lines for the message
     */
    private int findLines(String key)
    {
    	return 1;
    }

    private void loadPopupMessageFile()
    {
        try
        {
        	
            // It will locate file from plug-in
		    Map override = null;
			Bundle bundle =  Platform.getBundle("com.lanledor.profile.ide");
			// If the bundle has no such file, fileURL is null and the resulting exception lands in
			// the catch below, leaving the table as it was.
			URL fileURL = FileLocator.find(bundle, Path.fromOSString("config/popupCompilerMessage.ini"), override);
            
            InputStream is = fileURL.openStream();
           
            BufferedReader dis = new BufferedReader(new InputStreamReader(is));
            String message = "";
            String description = "";
            boolean keyFlag = false;
            
            String line = dis.readLine();
            while(line != null)
            {
                // Set after a "###" line: the line just read is the new message ID, not
                // description text.
                if(keyFlag) 
                {
                    message = line;
                    line = dis.readLine();
                    keyFlag = false;
                    continue;
                }
                // A "###" line closes the entry before it and starts a new one; lines before the
                // first marker are dropped because message is still empty. Example: "###", "E12:
                // Bad name", "Use a label" stores key "E12" with "Use a label\r\n".
                if(line.startsWith("###"))
                {
                    if(!message.equals(""))
                    {
                    	if(message.indexOf(":")!=-1)
                    		message = message.substring(0, message.indexOf(":"));
                        messageTable.put(message, description);
                    }
                    message = "";
                    description = "";
                    line = dis.readLine();
                    keyFlag = true;
                } else
                {
                    description = description + line + "\r\n";
                    line = dis.readLine();
                }
            }
            // The last entry has no closing marker, so it is stored once the file ends.
            if(!message.equals(""))
            {
            	if(message.indexOf(":")!=-1)
            		message = message.substring(0, message.indexOf(":"));
                messageTable.put(message, description);
            }
            dis.close();
            
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    public Hashtable getMessageTable()
    {
        loadPopupMessageFile();
        return messageTable;
    }
    
	
}
