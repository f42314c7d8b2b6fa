/*
 * Gives the cell text of a two-column table whose elements must be TableEntry objects: column 0
 * shows the name, any other index the description, and no cell has an image.
 */
package com.lanledor.profile.ide.utils;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Columns of a look-up pop-up: Name, Description.
 */
public class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    public String getColumnText(Object element, int columnIndex) {
        TableEntry entry = (TableEntry) element;
        return (columnIndex == 0) ? entry.getName() : entry.getDescription();
    }
}
