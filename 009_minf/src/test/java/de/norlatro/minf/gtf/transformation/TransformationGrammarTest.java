/*
 * Tests the ANTLR transformation grammar. The sample file must parse without errors and, when
 * walked, reach every method of the generated listener. A broken expression must count syntax
 * errors. TransformationGrammarGenerator must write parser and lexer into the given directory and
 * package, and must fail without a package or with a file as output path.
 */
package de.norlatro.minf.gtf.transformation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.norlatro.minf.gtf.transformation.grammar.TransformationLexer;
import de.norlatro.minf.gtf.transformation.grammar.TransformationParser;
import de.norlatro.minf.gtf.transformation.grammar.TransformationParserListener;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransformationGrammarTest {
	@TempDir
	Path dir;

	private static TransformationParser parser(String text) {
		TransformationParser parser = new TransformationParser(new CommonTokenStream(new TransformationLexer(CharStreams.fromString(text))));
		// This only silences the console output. ANTLR still counts each error, so
		// getNumberOfSyntaxErrors stays usable.
		parser.removeErrorListeners();
		return parser;
	}

	@Test
	void sampleCallsEveryListenerMethod() throws Exception {
		// The path is relative, so the test has to run with the module folder as working directory
		// and the examples folder beside it.
		TransformationParser parser = parser(Files.readString(Path.of("../examples/sample.transformation")));
		var tree = parser.transformation();
		assertEquals(0, parser.getNumberOfSyntaxErrors());

		Set<String> called = new TreeSet<>();
		// The proxy records the name of each listener method the walker invokes. The Boolean that
		// the handler returns is discarded, because the listener methods are void.
		TransformationParserListener listener = (TransformationParserListener)Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { TransformationParserListener.class }, (proxy, method, args) -> called.add(method.getName()));
		ParseTreeWalker.DEFAULT.walk(listener, tree);
		Set<String> declared = Arrays.stream(TransformationParserListener.class.getDeclaredMethods()).map(Method::getName).collect(Collectors.toCollection(TreeSet::new));
		// 62 is the number of distinct method names the generated interface declares, so it has to
		// change whenever grammar rules are added or removed.
		assertEquals(62, declared.size());
		assertTrue(called.containsAll(declared), () -> "not called: " + declared.stream().filter(m -> !called.contains(m)).toList());
	}

	@Test
	void reportsSyntaxErrors() {
		// The comparison after > has no right operand, so at least one syntax error must be
		// counted.
		TransformationParser parser = parser("title = @record.title#\nIF (@record.year# > ) era = 1; ENDIF");
		parser.transformation();
		assertTrue(parser.getNumberOfSyntaxErrors() > 0);
	}

	@Test
	void generatorWritesParserAndLexerOfBundledGrammar() throws Exception {
		Path out = dir.resolve("generated");
		TransformationGrammarGenerator.main(new String[] { out.toString(), "de.example.grammar" });
		String parser = Files.readString(out.resolve("DataTransformationParser.java"));
		assertTrue(parser.startsWith("// Generated from") && parser.contains("package de.example.grammar;") && parser.contains("RULE_logicalExpr"));
		assertTrue(Files.exists(out.resolve("DataTransformationLexer.java")));

		// With the package argument left out, the generator must throw.
		assertThrows(Exception.class, () -> TransformationGrammarGenerator.main(new String[] { out.toString() }));
		Path file = Files.writeString(dir.resolve("file"), "");
		Exception e = assertThrows(Exception.class, () -> TransformationGrammarGenerator.main(new String[] { file.toString(), "p" }));
		assertEquals("Provided output directory is an existing file.", e.getMessage());
	}
}
