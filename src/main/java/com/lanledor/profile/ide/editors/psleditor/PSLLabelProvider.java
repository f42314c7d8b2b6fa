/*
 * Supplies the outline's icon and text for section elements and throws a RuntimeException for any
 * other element. The icon is built once from "pslTag.gif" and kept in the plugin's image registry
 * under a fixed key, so all elements share one Image. The text is the element's getLabel, or "Box"
 * when that is null.
 */
package com.lanledor.profile.ide.editors.psleditor;

import com.lanledor.profile.ide.IdePlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PSLLabelProvider extends LabelProvider {
	private final String outlineImage = "OUTLINE_IMAGE";

	/**
	 * @see ILabelProvider#getImage(Object)
	 */
	public Image getImage(Object element) {
		ImageDescriptor descriptor = null;
		if (element instanceof PSLMarkElement) {
			descriptor = IdePlugin.getImageDescriptor("pslTag.gif");
			ImageRegistry imageRegistry = IdePlugin.getDefault().getImageRegistry();
			// Looking the key up first means the descriptor becomes an Image only on the first
			// call; later calls reuse the registered one.
			Image image = imageRegistry.get(outlineImage);
			if (image == null) {
				image = descriptor.createImage();
				imageRegistry.put(outlineImage, image);
			}
			return image;
		}
		throw unknownElement(element);
	}

	/**
	 * @see ILabelProvider#getText(Object)
	 */
	public String getText(Object element) {
		if (element instanceof PSLMarkElement) {
		if (((PSLMarkElement) element).getLabel() == null)
			return "Box";
		else
		 	return ((PSLMarkElement) element).getLabel();
		}
		throw unknownElement(element);
	}

	/**
	 * @see ILabelProvider#dispose()
	 */
	public void dispose() {
	}

	/**
	 * Returns a new RuntimeException for an unknown element type.
	 */
	protected RuntimeException unknownElement(Object element) {
		return new RuntimeException("Unknown type of element in tree of type " + element.getClass().getName());
	}
}
