/*
 * Command-line tool that generates ANTLR parser sources from a grammar file. main expects an
 * output directory and a package, plus an optional grammar path. Without that path it looks the
 * grammar up on the classpath. It then creates the output directory if needed and hands off to
 * generateGrammar, which parses, builds and processes the grammar with the ANTLR Tool.
 */
package de.norlatro.minf.gtf.transformation;

import java.io.File;

import org.antlr.v4.Tool;
import org.antlr.v4.tool.Grammar;
import org.antlr.v4.tool.ast.GrammarAST;
import org.antlr.v4.tool.ast.GrammarASTErrorNode;
import org.antlr.v4.tool.ast.GrammarRootAST;

public class TransformationGrammarGenerator {
	
	public static void main(String[] args) throws Exception {
		
		if (args.length<2) {
			throw new Exception("Output directory and package must be provided as arguments.");
		}	
		
		String gPath;
		if (args.length == 2) {
			try {
				// getResource returns null when the grammar is absent, so getPath throws a
				// NullPointerException, which is reported and rethrown.
				gPath = TransformationGrammarGenerator.class.getClassLoader().getResource("transformation/DataTransformation.g4").getPath();
			} catch (Exception e) {
				System.err.println("OutputRendering.g4 must be present in the classpath. You can also provide the path to the grammar as second argument to this call.");
				throw e;
			}
		} else {
			System.out.println("Using provided input file at "+args[2]);
			gPath = args[2];
		}
		
		File outputDir = new File(args[0]);
		if (outputDir.isFile()) {
			throw new Exception("Provided output directory is an existing file.");
		}
		if (!outputDir.exists()) {
			outputDir.mkdirs();	
		}
		generateGrammar(new File(gPath), args[1], outputDir.getAbsolutePath());
	}
	
	
	
	private static void generateGrammar(File g4, String sPackage, String outputDir) throws Exception {
		Tool antlr = new Tool(new String[] { "-o", outputDir, "-package", sPackage} );
		GrammarAST t = antlr.parseGrammar(g4.getAbsolutePath());
		
		// A null tree, an error node or a root flagged with errors stops generation before
		// createGrammar, so no files are written for a grammar that failed to parse.
		if (t == null || (t instanceof GrammarASTErrorNode) || ((GrammarRootAST)t).hasErrors) {
			throw new Exception("Failed to parse grammar...");
		}
		GrammarRootAST gRoot = (GrammarRootAST)t;
		// The absolute path is set on both the root AST and the Grammar object, since each keeps
		// its own fileName field.
		gRoot.fileName = g4.getAbsolutePath();
		Grammar g = antlr.createGrammar(gRoot);
		g.fileName = gRoot.fileName;

		antlr.outputDirectory = outputDir;
		antlr.process(g, true);
		System.out.print("Successfully parsed grammar to..."+outputDir);
	}
}
