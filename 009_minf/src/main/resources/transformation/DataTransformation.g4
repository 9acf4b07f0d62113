// The default grammar of TransformationGrammarGenerator: the transformation language, imported
// from its lexer and parser grammars.
grammar DataTransformation;

import TransformationLexer, TransformationParser;
