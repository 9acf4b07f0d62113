/*
 * Parses a transformation file with TransformationParser and prints each syntax error with its
 * line and column as it is found. It then walks the parse tree and prints every rule entered,
 * indented by depth, with the text it matched, and finally the error count.
 */
package de.norlatro.minf.examples;

import de.norlatro.minf.gtf.transformation.grammar.TransformationLexer;
import de.norlatro.minf.gtf.transformation.grammar.TransformationParser;
import de.norlatro.minf.gtf.transformation.grammar.TransformationParserBaseListener;

import java.io.IOException;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * 009_minf: parses a transformation file and prints each rule entered and any syntax errors.
 * Arguments: transformationFile
 */
public class TransformationParseExample {
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("Usage: TransformationParseExample <transformationFile>");
			System.exit(1);
		}
		TransformationParser parser = new TransformationParser(new CommonTokenStream(new TransformationLexer(CharStreams.fromFileName(args[0]))));
		// The default console listener is removed so that each error is printed only once, by the
		// listener added below.
		parser.removeErrorListeners();
		parser.addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
				System.out.printf("syntax error at %d:%d: %s%n", line, charPositionInLine, msg);
			}
		});
		ParserRuleContext tree = parser.transformation();
		ParseTreeWalker.DEFAULT.walk(new TransformationParserBaseListener() {
			@Override
			public void enterEveryRule(ParserRuleContext ctx) {
				// depth() is 1 for the root context, so the root gets no indent and each level
				// below adds two spaces. getText joins the texts of the context's children with no
				// separator.
				System.out.println("  ".repeat(ctx.depth()-1) + parser.getRuleNames()[ctx.getRuleIndex()] + ": " + ctx.getText());
			}
		}, tree);
		System.out.println(parser.getNumberOfSyntaxErrors() + " syntax error(s)");
	}
}
