/*
 * Overrides the text conversion of OnlineFileCommands so that the downloaded bytes are parsed as
 * PDF and reduced to their body text.
 */
package de.norlatro.minf.gtf.extensions.tika.commands;

import de.norlatro.minf.gtf.extensions.file.commands.OnlineFileCommands;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.pdf.PDFParser;
import org.apache.tika.sax.BodyContentHandler;
import org.xml.sax.SAXException;

/**
 * syncFileToString downloads and caches like OnlineFileCommands, but gives the text extracted from
 * each PDF.
 */
public class PdfCommands extends OnlineFileCommands {

	@Override
	protected String toText(byte[] content) throws IOException {
		// -1 lifts the handler's character limit, so long documents are not cut off with an
		// exception partway through.
		BodyContentHandler handler = new BodyContentHandler(-1);
		try {
			new PDFParser().parse(new ByteArrayInputStream(content), handler, new Metadata(), new ParseContext());
		} catch (SAXException | TikaException e) {
			// Parser failures are wrapped in IOException, so the override throws nothing beyond
			// what it declares, and the original error stays as the cause.
			throw new IOException("Failed to parse PDF", e);
		}
		return handler.toString();
	}
}
