/*
 * Tests how JsonSyntaxTreeDeserializer maps JSON to a syntax tree. The root is a nonterminal
 * labelled ROOT, each object field becomes a nonterminal labelled with its key, scalar values
 * become terminal text, and JSON null becomes a terminal whose text is null. Empty or null input
 * gives an empty terminal, and cut-off JSON gives null.
 */
package de.norlatro.minf.gtf.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.TerminalSyntaxTreeNode;

import java.util.List;

import org.junit.jupiter.api.Test;

class JsonSyntaxTreeDeserializerTest {

	@Test
	void buildsSyntaxTreeFromJson() {
		NonterminalSyntaxTreeNode root = (NonterminalSyntaxTreeNode)JsonSyntaxTreeDeserializer
				.deserialize("{\"title\":\"Faust\",\"authors\":[\"Goethe\",[\"Schiller\"]],\"meta\":{\"year\":1808,\"lang\":\"de\",\"open\":true,\"isbn\":null}}");
		assertEquals("ROOT", root.getLabel());
		List<SyntaxTreeNode> fields = root.getChildNodes();
		assertEquals(List.of("title", "authors", "meta"), fields.stream().map(n -> ((NonterminalSyntaxTreeNode)n).getLabel()).toList());
		assertEquals("Faust", fields.get(0).getText());
		NonterminalSyntaxTreeNode authors = (NonterminalSyntaxTreeNode)fields.get(1);
		assertEquals(2, authors.getChildNodes().size());
		// authors has two children, "Goethe" and the nested array, and getText(true) still reaches
		// "Schiller" inside that array, giving GoetheSchiller.
		assertEquals("GoetheSchiller", authors.getText(true));
		NonterminalSyntaxTreeNode meta = (NonterminalSyntaxTreeNode)fields.get(2);
		assertEquals(root, meta.getParentNode());
		assertEquals("1808", meta.getChildNodes().get(0).getText());
		assertEquals("true", meta.getChildNodes().get(2).getText());
		assertNull(((NonterminalSyntaxTreeNode)meta.getChildNodes().get(3)).getChildNodes().get(0).getText());
		// For meta, getText(false) joins 1808, de and true, and the null of isbn adds nothing.
		// getText(true) gives the empty string here, although for authors it gave the joined text.
		assertEquals("1808detrue", meta.getText(false));
		assertEquals("", meta.getText(true));
	}

	@Test
	void handlesEmptyAndInvalidInput() {
		SyntaxTreeNode empty = JsonSyntaxTreeDeserializer.deserialize("");
		assertInstanceOf(TerminalSyntaxTreeNode.class, empty);
		assertEquals("", empty.getText());
		assertEquals("", JsonSyntaxTreeDeserializer.deserialize(null).getText());
		assertNull(JsonSyntaxTreeDeserializer.deserialize("{\"title\": "));
	}
}
