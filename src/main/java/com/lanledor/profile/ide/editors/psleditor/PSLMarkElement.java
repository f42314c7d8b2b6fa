/*
 * Holds one section of a PSL document for the outline and builds name-to-type tables from it. The
 * parser creates an element at each heading line, later calls setEnd with the offset before the
 * next heading, and then calls createMappingTable. That method cuts the section out of the stored
 * text, strips comments and reads declarations from the heading's parameter list and from "type"
 * lines. Each declared name goes into schemaMap or classMap, chosen by matching its type against a
 * class list. That list is static, so each new element replaces it for all elements, and lookups
 * go through findMappingName, getMap and isAInstance.
 */
package com.lanledor.profile.ide.editors.psleditor;

import com.lanledor.profile.ide.editors.psleditor.utils.PSLColorConstConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.views.properties.IPropertySource;

public class PSLMarkElement implements IWorkbenchAdapter, IAdaptable {
	private Vector children;
	/**
	 * Document text from this section's start to the end of the document; getSection trims it to
	 * end - start characters.
	 */
	private String text;
	/**
	 * Length of the heading line, from start up to its newline.
	 */
	private int headingLength;
	private int numberOfLines;
	private String heading;
	private IAdaptable parent;
	
	private Map routineMap; 
	private Map schemaMap;
	private Map classMap;
	private int start;
	private int end;
	
	/**
	 * Shared by every element and replaced by each constructor, so isAClass tests against the list
	 * passed most recently.
	 */
	private static String classes[] = {""};
	
	private String sectionText;
	/**
	 * Splits and joins use the platform separator, so text whose lines end otherwise is seen by
	 * those splits as one line.
	 */
	private String crlf = System.getProperties().getProperty("line.separator");

	/**
	 * 
	 * @param parent
	 * @param markName
	 */
	public PSLMarkElement(IAdaptable parent, String markName, String text,
			int start, int length, PSLColorConstConfig procConst) {
		this.parent = parent;
		this.heading = markName;
		this.start = start;
		// end stays 0 until setEnd, so before then getSection returns null and createMappingTable
		// does nothing.
		this.end = 0;
		this.text = text;
		this.headingLength = length;
		this.schemaMap = new HashMap();
		this.classMap = new HashMap();
		this.routineMap = new HashMap();
		PSLMarkElement.classes = procConst.fgClasses;
	}

	/**
	 * Comments are stripped before both passes, so commented-out declarations add no entries; the
	 * heading pass runs first, so a name declared again on a "type" line overwrites its heading
	 * entry in the same map.
	 */
	public void createMappingTable() {
		sectionText = getSection();
		if (sectionText == null)
			return;
		sectionText = removeComments(sectionText);
		createMappingTableFromHeading(sectionText);
		createMappingTableFromSection(sectionText);

	}

	/**
	 * Example: heading "foo(String name, RecordAcct acc)" gives "String name" and "RecordAcct
	 * acc"; name goes to classMap if "String" is in the class list, else schemaMap; acc gets
	 * schema "Acct" and class "RecordAcct"; a bare "Record r" only gets class "Record".
	 */
	private void createMappingTableFromHeading(String sectionText) {
		int left = -1;
		int right = -1;
		String key;
		String value;
		String[] paras;
		String[] pair;
		String para;
		String heading = getSectionHeader(sectionText);

		left = heading.indexOf("(");

		if (left == -1)
			return;
		// The "(" found above lies on the first line, so joining lines does not move it; only the
		// ")" is searched after the join, allowing a parameter list that spans several lines.
		heading = heading.replaceAll(crlf, " ");

		right = heading.lastIndexOf(")");
		if (left != -1 && right != -1 && right > left) {
			para = heading.substring(left + 1, right);
			paras = para.split(",");

			for (int ii = 0; ii < paras.length; ii++) {
				// Words are split on single spaces: the first is the type, the second the name,
				// and any further words are ignored.
				pair = paras[ii].trim().split(" ");
				if (pair.length >= 2) {
					value = pair[0];
					key = pair[1];
					if (value.startsWith("Record")) {
						if (!value.endsWith("Record")) {
							schemaMap.put(key, value.substring(6));
						}
						classMap.put(key, value);
					} else if (!isAClass(value))
						schemaMap.put(key, value);
					else
						classMap.put(key, value);
				}
			}
		}
	}

	/**
	 * Example: "type public String a, b=1" becomes tokens "type", "public", "String", "a,b=1";
	 * dropping the prefix leaves "String", "a,b=1"; cutting at "=" gives names a and b, each
	 * mapped to "String".
	 */
	private void createMappingTableFromSection(String sectionText) {
		String instanceNames = "";
		String valueStr;
		String keyStr;
		String[] items;
		String[] newItems;
		List list;
		String element;

		String[] lines = sectionText.split(crlf);
		if (lines.length <= 1)
			return;
		list = getMappingLines(lines);

		for (Iterator iter = list.iterator(); iter.hasNext();) {
			element = (String) iter.next();
			element = element.trim();
			// Joins "a, b" into "a,b" so the name list stays one token for the split on spaces.
			element = element.replaceAll(", ", ",");
			String[] tokens = element.split(" ");
			// A "type" line with fewer than three words is skipped.
			if (tokens.length < 3)
				continue;

			items = trimTokens(tokens);
			newItems = removePrefixFromMappingLine(items);

			keyStr = "";
			if (newItems.length > 1)
				keyStr = newItems[1];
			// Drops an initializer: only text before the first "=" is kept, so "a,b=1" gives
			// "a,b".
			instanceNames = removeEqualTextFromString(keyStr);
			valueStr = "";
			if (instanceNames.length() > 0)
				valueStr = newItems[0];

			String[] instanceArray = instanceNames.split(",");
			for (int i = 0; i < instanceArray.length; i++) {
				String instanceName = instanceArray[i];
				String schemaValue;
				String classValue;
				// A type such as "RecordAcct" records both the schema "Acct" and the class
				// "RecordAcct"; a plain type goes to exactly one map.
				if (isAClassPlusSchema(valueStr)) {
					schemaValue = separateSchemaName(valueStr);
					schemaMap.put(instanceName, schemaValue);
					classValue = valueStr;
					classMap.put(instanceName, classValue);
					if (isAClass(valueStr)) {
						classMap.put(instanceName, valueStr);
					}
				} else if (isAClass(valueStr)) {
					classMap.put(instanceName, valueStr);
				} else {
					schemaMap.put(instanceName, valueStr);
				}

			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		// A new properties object is built on every request for IPropertySource; any other adapter
		// type yields null.
		if (adapter == IWorkbenchAdapter.class)
			return this;

		if (adapter == IPropertySource.class) {
			return new PSLMarkElementProperties(this);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object object) {
		if (children != null)
			return children.toArray();
		else
			return new Object[0];
	}

	public HashMap getClassMap() {
		return (HashMap) classMap;
	}

	public String getHeading() {
		return heading;
	}

	public String getHeadingName() {
		return heading;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public ImageDescriptor getImageDescriptor(Object object) {
		// The section parser gives top-level sections no parent.
		IWorkbenchAdapter parentElement = (parent == null) ? null : parent
				.getAdapter(IWorkbenchAdapter.class);
		if (parentElement != null)
			return parentElement.getImageDescriptor(object);
		return null;
	}

	/**
	 * Example: "public String foo(x) // c" is cut at "//" and "(" to "public String foo", loses
	 * "public " to give "String foo", and becomes "foo" if "String" is a known class, otherwise
	 * "String".
	 */
	public String getLabel() {
		String name = heading, tmpStr, tmp;

		if (name.indexOf("//") != -1)
			name = name.substring(0, name.indexOf("//"));
		else if (name.indexOf("/*") != -1)
			name = name.substring(0, name.indexOf("/*"));
		else if (name.indexOf(";") != -1)
			name = name.substring(0, name.indexOf(";"));

		if (name.indexOf("(") != -1) {
			name = name.substring(0, name.indexOf("("));
		}

		tmp = name.toUpperCase();
		// The checks use the upper-cased copy taken before any cut, and the lengths 7, 8, 6 and 10
		// are the keyword plus one separator, so the keyword is expected at the start of the
		// heading.
		if (tmp.indexOf("PUBLIC ") != -1 || tmp.indexOf("PUBLIC\t") != -1)
			name = name.substring(7);

		if (tmp.indexOf("PRIVATE ") != -1 || tmp.indexOf("PRIVATE\t") != -1)
			name = name.substring(8);

		if (tmp.indexOf("LOCAL ") != -1 || tmp.indexOf("LOCAL\t") != -1)
			name = name.substring(6);

		if (tmp.indexOf("PROTECTED ") != -1 || tmp.indexOf("PROTECTED\t") != -1)
			name = name.substring(10);

		if (name.indexOf(" ") != -1) {
			tmpStr = name;
			name = name.substring(0, name.indexOf(" "));

			// A first word that is a known class is read as a return type, so the label becomes
			// the next word.
			if (isAClass(name)) {
				name = tmpStr.substring(name.length() + 1, tmpStr.length());
				if (name.indexOf(" ") != -1)
					name = name.substring(0, name.indexOf(" "));
			}
		}

		if (name.indexOf("\t") != -1)
			name = name.substring(0, name.indexOf("\t"));

		name = name.trim();

		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.Object)
	 */
	public String getLabel(Object o) {
		return heading;
	}

	public int getLength() {
		return headingLength;
	}

	/**
	 * Matching is exact and case-sensitive; any type string other than "schema" or "class" returns
	 * routineMap.
	 */
	public HashMap getMap(String type) {
		if (type.equals("schema"))
			return (HashMap) schemaMap;

		if (type.equals("class"))
			return (HashMap) classMap;

		return (HashMap) routineMap;
	}

	private ArrayList getMappingLines(String[] lines) {
		List list = new ArrayList();

		int start = 0;

		// The first line is skipped when it is empty or starts with a character the parser treats
		// as a heading; the empty test comes first so charAt(0) is never reached on an empty line.
		if ((lines[0].equals(""))
				|| (!((((lines[0].charAt(0) == ' ')
						|| (lines[0].charAt(0) == '\r')
						|| (lines[0].charAt(0) == '\n')
						|| (lines[0].charAt(0) == '\t') || (lines[0]
								.charAt(0) == '/')) || (lines[0].charAt(0) == '-'))))) {
			start = 1;
		}

		for (int i = start; i < lines.length; i++) {
			// Lines are trimmed before the test, so indented "type" declarations are collected.
			String line = lines[i].trim();
			if (line.startsWith("type"))
				list.add(line);
		}
		return (ArrayList) list;
	}

	public int getNumberOfLines() {
		return numberOfLines;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getParent(java.lang.Object)
	 */
	public Object getParent(Object o) {
		return null;
	}

	public Map getRoutineMap() {
		return routineMap;
	}

	public HashMap getSchemaMap() {
		return (HashMap) schemaMap;
	}

	private String separateSchemaName(String valueStr) {
		// "RecordAcct" gives "Acct"; callers check isAClassPlusSchema first, so the input is
		// longer than "Record".
		return valueStr.substring("Record".length());
	}

	public String getSection() {
		// text begins at start, so end - start characters reach up to the offset end without
		// including it; the newline the parser passes as end is left out.
		if (end > start) {
			return text.substring(0, end - start);
		}

		return null;
	}

	public int getStart() {
		return start;
	}

	/**
	 * Both are inclusive: end is the newline that closes the section's last line, where the cursor
	 * stands at the end of that line.
	 */
	public boolean inSection(int position) {

		if (position < start) {
			return false;
		}
		if (position > end) {
			return false;
		}

		return true;
	}

	/**
	 * Exact, case-sensitive match against the shared class list.
	 */
	public boolean isAClass(String value) {
		for (int i = 0; i < classes.length; i++) {
			if (value.equals(classes[i]))
				return true;
		}

		return false;
	}

	public boolean isAClassPlusSchema(String value) {
		// The length test makes the bare word "Record" return false; only a longer name such as
		// "RecordAcct" carries a schema.
		if ((value.length() > "Record".length())
				&& value.startsWith("Record")) {
			return true;
		} else
			return false;
	}

	public boolean isAInstance(String text) {
		if (schemaMap.containsKey(text))
			return true;
		if (classMap.containsKey(text))
			return true;
		if (routineMap.containsKey(text))
			return true;
		return false;
	}

	public boolean isASchema(String hoverText) {
		return true;
	}

	private String removeComments(String text) {
		BufferedReader br = new BufferedReader(new StringReader(text));
		String line;
		String result = "";

		try {
			line = br.readLine();
			boolean multiLine = false;

			while (line != null) {
				if (multiLine) {
					if (line.indexOf("*/") != -1) {
						multiLine = false;
						if (!line.trim().endsWith("*/"))
							result += line.substring(line.indexOf("*/") + 2)
									+ crlf;
						line = br.readLine();
					} else
						line = br.readLine();
				} else if (hasComment(line) == 1) {
					// A line that is only a "//" comment is dropped instead of kept as an empty
					// line.
					if (!line.trim().startsWith("//"))
						result += line.substring(0, line.indexOf("//")) + crlf;
					line = br.readLine();
				} else if (hasComment(line) == 2) {
					multiLine = true;
					if (!line.trim().startsWith("/*"))
						result += line.substring(0, line.indexOf("/*")) + crlf;
				} else {
					result += line + crlf;
					line = br.readLine();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private int hasComment(String line) {
		int spos, mpos;

		spos = line.indexOf("//");
		mpos = line.indexOf("/*");

		if (spos == -1 && mpos == -1)
			return 0;
		if (mpos != -1 && spos != -1) {
			if (mpos < spos)
				return 2;
			else
				return 1;
		} else if (mpos == -1) {
			return 1;
		} else if (spos == -1) {
			return 2;
		} else
			return 0;
	}

	private String removeEqualTextFromString(String str) {
		int index;
		index = str.indexOf("=");
		if (index == -1)
			return str;
		else
			return str.substring(0, index);
	}

	/**
	 * The caller guarantees at least three tokens. With no modifier after "type", count is 1. With
	 * one modifier, count is 2, with two it is 3, leaving the type and the names.
	 */
	private String[] removePrefixFromMappingLine(String[] tokens) {
		List words = new ArrayList();
		words.add("public");
		words.add("private");
		words.add("local");
		words.add("literal");
		words.add("protected");
		int count = 0;
		// The loop starts at 1 to skip "type" and lower-cases each token so "PUBLIC" matches; if
		// every later token is a modifier, count stays 0 and the array is returned whole.
		for (int i = 1; i < tokens.length; i++) {
			if (!words.contains(tokens[i].toLowerCase())) {
				count = i;
				break;
			}
		}
		String[] str = new String[tokens.length - count];
		for (int i = 0; i < str.length; i++) {
			str[i] = tokens[count + i];
		}
		return str;
	}

	/**
	 * @param end
	 */
	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * @param newNumberOfLines
	 */
	public void setNumberOfLines(int newNumberOfLines) {
		this.numberOfLines = newNumberOfLines;
	}

	/**
	 * Callers must pass a HashMap, since getSchemaMap and getMap cast schemaMap back to one.
	 */
	public void setSchemaMap(Map map) {
		schemaMap = map;
	}

	private String findSchemaMappingName(String key) {
		// null results both for an empty map and for an absent key.
		if (schemaMap.isEmpty())
			return null;
		if (!schemaMap.containsKey(key))
			return null;
		return (String) schemaMap.get(key);
	}

	private String findClassMappingName(String key) {
		if (classMap.isEmpty())
			return null;
		if (!classMap.containsKey(key))
			return null;
		else
			return (String) classMap.get(key);
	}

	private String findRoutineMappingName(String key) {
		if (routineMap.isEmpty()) {
			return null;
		}
		if (!routineMap.containsKey(key)) {
			return null;
		} else
			return (String) routineMap.get(key);
	}

	public String findMappingName(String key, String type) {
		// The type is matched ignoring case, unlike getMap; an unknown type gives null.
		if (type.equalsIgnoreCase("schema"))
			return findSchemaMappingName(key);
		if (type.equalsIgnoreCase("class"))
			return findClassMappingName(key);
		if (type.equalsIgnoreCase("routine"))
			return findRoutineMappingName(key);
		return null;
	}

	private String[] trimTokens(String[] tokens) {
		String[] str = new String[tokens.length];
		for (int i = 0; i < str.length; i++) {
			str[i] = tokens[i].trim();
		}
		return str;
	}

	// get the section header up to the matching closing ")", which may span several lines
	private String getSectionHeader(String text) {
		// Example: "foo(a,\r\n b)\r\nbody" returns "foo(a,\r\n b)". Text must contain crlf;
		// non-empty output of removeComments does, since every kept line gets one.
		if (text.length() <= 0) {
			return "";
		}
		String str = text.substring(0, text.indexOf(crlf));
		int startPosition = str.indexOf("(");
		if (startPosition == -1) {
			return str; // no "(.."
		}
		char openBracket = '(';
		char closeBracket = ')';
		int stack = 1; // nesting depth of open parens
		int closePosition = startPosition + 1;
		int length = text.length();

		// Scans from just after the first "(" across line breaks, counting nested pairs until the
		// depth returns to 0.
		while (closePosition < length && stack > 0) {
			char nextChar = text.charAt(closePosition);

			if (nextChar == openBracket && nextChar != closeBracket) {
				stack++;
			} else if (nextChar == closeBracket) {
				stack--;
			}
			closePosition++;

		}
		// Unbalanced parentheses fall back to the first line alone.
		if(stack == 0)
		return text.substring(0, closePosition);
		else return str; 

	}
}
