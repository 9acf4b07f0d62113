lexer grammar TransformationLexer;

IF			: 'IF' ;
ELSE		: 'ELSE' ;
ENDIF		: 'ENDIF' ;
NULL		: 'NULL' ;
TRUE		: 'TRUE' ;
FALSE		: 'FALSE' ;

COMMENT		: '//' ~[\r\n]* ;

ROOT		: '@' ;
SELF		: '$' ;
HASH		: '#' ;
DOT			: '.' ;
COMMA		: ',' ;
SEMI		: ';' ;
LPAR		: '(' ;
RPAR		: ')' ;
LBRACE		: '{' ;
RBRACE		: '}' ;
LBRACK		: '[' ;
RBRACK		: ']' ;

EQ			: '==' ;
NEQ			: '!=' ;
LE			: '<=' ;
GE			: '>=' ;
LT			: '<' ;
GT			: '>' ;
AND			: '&&' ;
OR			: '||' ;
NOT			: '!' ;
ASSIGN		: '=' ;

STRING		: '"' ( ~["\\\r\n] | '\\' . )* '"' ;
NUMBER		: '-'? [0-9]+ ( '.' [0-9]+ )? ;
ID			: [a-zA-Z_] [a-zA-Z0-9_]* ;

WS			: [ \t\r\n]+ -> skip ;
