/*
 * Turns a JSON string into a syntax tree whose top node is a nonterminal labelled ROOT.
 * deserialize parses the text with Jackson, then deserializeJsonNode recurses through it. Each
 * object field becomes a nonterminal named by its key, and strings, numbers, booleans and nulls
 * become terminal leaves. Arrays get no node of their own: their elements attach straight to the
 * current parent, so the items of a field's array all sit under that field's node.
 */
package de.norlatro.minf.gtf.serialization;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.SyntaxTreeNode;
import de.norlatro.minf.gtf.syntaxtree.TerminalSyntaxTreeNode;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonSyntaxTreeDeserializer {
	public static final Logger logger = LoggerFactory.getLogger(JsonSyntaxTreeDeserializer.class);
	
	private static ObjectMapper mapper = new ObjectMapper();
	
	// Transform JSON to syntax tree
	public static SyntaxTreeNode deserialize(String strJson) {
		// Null or empty input gives a lone terminal with empty text and no parent rather than a
		// ROOT tree. Malformed JSON is logged and gives null, so callers must handle both shapes.
		if (strJson == null || strJson.isEmpty()) {
			return new TerminalSyntaxTreeNode("", null);
		}
		try {
			JsonNode json = mapper.readTree(strJson);
			
			NonterminalSyntaxTreeNode rootNode = new NonterminalSyntaxTreeNode("ROOT", null);
			deserializeJsonNode(rootNode, json);
			return rootNode;
		} catch (Exception e) {
			logger.error("Failed to deserialize JSON into SyntaxTreeNode", e);
			return null;
		}
	}
	
	/**
	 * Example: {"a":[1,{"b":true}]} gives ROOT holding node a. Under a sit a terminal with text 1
	 * and a node b, and b holds a terminal with text true.
	 */
	public static void deserializeJsonNode(NonterminalSyntaxTreeNode parent, JsonNode jsonNode) {
		if (jsonNode.isArray()) {
			deserializeArrayNode(parent, (ArrayNode)jsonNode);
			
		} else if (jsonNode.isObject()) {
			deserializeObjectNode(parent, (ObjectNode)jsonNode);
			
		} else {
			deserializeValueNode(parent, jsonNode);
		}
	}
	
	public static void deserializeArrayNode(NonterminalSyntaxTreeNode parent, ArrayNode arrayNode) {
		JsonNode json;
		for (int i=0; i<arrayNode.size(); i++) {
			json = arrayNode.get(i);
			deserializeJsonNode(parent, json);
		}
	}
	
	public static void deserializeObjectNode(NonterminalSyntaxTreeNode parent, ObjectNode objectNode) {
		String key;
		JsonNode json;
		NonterminalSyntaxTreeNode node;
		Iterator<String> nodeIterator = objectNode.fieldNames();
		while (nodeIterator.hasNext()) {
			key = nodeIterator.next();
			json = objectNode.get(key);
			// The child gets its parent at construction, but it is added to the parent's child
			// list only after its own subtree is built. Siblings keep the order in which
			// fieldNames returns them.
			node = new NonterminalSyntaxTreeNode(key, parent);
			deserializeJsonNode(node, json);
			parent.addChildNode(node);
		}
	}
	
	/**
	 * Strings, numbers and booleans carry their JSON text; a JSON null leaf carries null text.
	 */
	public static void deserializeValueNode(NonterminalSyntaxTreeNode parent, JsonNode valueNode) {
		TerminalSyntaxTreeNode node = new TerminalSyntaxTreeNode(valueNode.isNull() ? null : valueNode.asText(), parent);
		parent.addChildNode(node);
	}
	
}
