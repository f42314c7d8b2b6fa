/*
 * A viewer sorter with default ordering that re-sorts on any property change.
 */
package com.lanledor.profile.ide.editors.psleditor;

import org.eclipse.jface.viewers.ViewerSorter;

public class PSLElementSorter extends ViewerSorter{

	public boolean isSorterProperty(Object element, Object property){
		return true;
	}
}
