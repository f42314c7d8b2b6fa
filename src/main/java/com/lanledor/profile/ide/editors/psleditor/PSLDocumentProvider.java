/*
 * Loads PSL files through the standard file document provider and attaches a FastPartitioner to
 * each new document. The partitioner uses the scanner and partition types of
 * PSLSourceViewerConfiguration to split the text into code, comment and string regions.
 */
package com.lanledor.profile.ide.editors.psleditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * Reads PSL files and splits their documents into code, comment and string partitions.
 */
public class PSLDocumentProvider extends FileDocumentProvider {

	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			IDocumentPartitioner partitioner = new FastPartitioner(
					PSLSourceViewerConfiguration.createPartitionScanner(),
					PSLSourceViewerConfiguration.PARTITION_TYPES);
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}
}
