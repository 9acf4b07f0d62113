/*
 * Reads a JSON file, turns it into a syntax tree with JsonSyntaxTreeDeserializer and prints the
 * tree with two more spaces of indent per level. Nonterminals show their label and joined text,
 * and terminals show their quoted text or null.
 */
package de.norlatro.minf.examples;

import de.norlatro.minf.gtf.serialization.JsonSyntaxTreeDeserializer;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * 009_minf: prints the syntax tree of a JSON file. Arguments: jsonFile
 */
public class JsonSyntaxTreeExample {
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("Usage: JsonSyntaxTreeExample <jsonFile>");
			System.exit(1);
		}
		SyntaxTreeNode tree = JsonSyntaxTreeDeserializer.deserialize(Files.readString(Path.of(args[0])));
		// deserialize returns null for malformed JSON, such as a cut-off object.
		if (tree == null) {
			System.out.println("Not valid JSON");
		} else {
			print(tree, "");
		}
	}

	private static void print(SyntaxTreeNode node, String indent) {
		if (node instanceof NonterminalSyntaxTreeNode) {
			NonterminalSyntaxTreeNode n = (NonterminalSyntaxTreeNode)node;
			System.out.println(indent + n.getLabel() + " [" + n.getText(true) + "]");
			n.getChildNodes().forEach(c -> print(c, indent + "  "));
		} else {
			// A terminal made from JSON null has null text. It is printed unquoted as null to tell
			// it apart from the string "null".
			System.out.println(indent + (node.getText() == null ? "null" : "\"" + node.getText() + "\""));
		}
	}
}
