/*
 * Exposes one outline section to the Properties view as four fixed properties, read from the
 * PSLMarkElement each time they are asked for. Nothing can be edited: no property is reported as
 * set, and the reset and set calls do nothing.
 */
package com.lanledor.profile.ide.editors.psleditor;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * What the Properties view shows of a section of the outline: its name, start, length and number
 * of lines, all read-only.
 */
public class PSLMarkElementProperties implements IPropertySource {

	private static final String PROPERTY_NAME = "name";
	private static final String PROPERTY_START = "start";
	private static final String PROPERTY_LENGTH = "length";
	private static final String PROPERTY_LINES = "lines";

	private PSLMarkElement element;

	public PSLMarkElementProperties(PSLMarkElement element) {
		this.element = element;
	}

	public Object getEditableValue() {
		return this;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return new IPropertyDescriptor[] {
				new PropertyDescriptor(PROPERTY_NAME, "Name"),
				new PropertyDescriptor(PROPERTY_START, "Start"),
				new PropertyDescriptor(PROPERTY_LENGTH, "Length"),
				new PropertyDescriptor(PROPERTY_LINES, "Lines") };
	}

	/**
	 * Ids are the constant strings used in the descriptors, and any other id gives null. Numbers
	 * are boxed as Integer for the view.
	 */
	public Object getPropertyValue(Object id) {
		if (PROPERTY_NAME.equals(id))
			return element.getLabel();
		if (PROPERTY_START.equals(id))
			return Integer.valueOf(element.getStart());
		if (PROPERTY_LENGTH.equals(id))
			return Integer.valueOf(element.getLength());
		if (PROPERTY_LINES.equals(id))
			return Integer.valueOf(element.getNumberOfLines());
		return null;
	}

	/**
	 * Returning false means no property ever counts as changed from a default.
	 */
	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
	}
}
