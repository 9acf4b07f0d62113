parser grammar TransformationParser;

options { tokenVocab=TransformationLexer; }

// A transformation is the body of one function: statements, some of them conditional.
transformation	: func EOF ;
func			: stmts ;
condfunc		: ifClause stmts ( elseClause stmts )? endifClause ;
ifClause		: IF LPAR logicalExpr RPAR ;
elseClause		: ELSE ;
endifClause		: ENDIF ;
stmts			: ( stmt | condfunc )* ;
stmt			: comment | output | scope ;
comment			: COMMENT ;
// An output writes the value assigned to a field of the result.
output			: assign SEMI ;
// The statements of a scope run on each node that its selections give.
scope			: selectionList LBRACE stmts RBRACE ;

// Selections start at the root (@record.title) or at the current scope ($.title), step down the
// tree, filtered where a step says so, and may end with the value (#) of the nodes selected.
selection		: rootedSelect | scopedSelect ;
selectionList	: selection ( COMMA selection )* ;
rootedSelect	: ROOT treeSelector ( DOT treeSelector )* valueSelector? ;
scopedSelect	: SELF ( DOT treeSelector )* valueSelector? ;
valueSelector	: HASH ;
treeSelector	: ID logicalFilter? ;

assign			: logicalAssign | simpleAssign ;
logicalAssign	: ID ASSIGN logicalExpr ;
logicalFilter	: LBRACK logicalExpr RBRACK ;
logicalExpr		: NOT logicalExpr
				| logicalExpr ( AND | OR ) logicalExpr
				| LPAR logicalExpr RPAR
				| input operator input
				;
simpleAssign	: ID ASSIGN input ;
input			: selection | command | value ;
// A command of a dispatcher (object), e.g. GEO.CONVERT("EPSG:4326", "EPSG:3857", $.lat#, $.lon#)
command			: object DOT function LPAR ( input ( COMMA input )* )? RPAR ;
object			: ID ;
operator		: EQ | NEQ | LE | GE | LT | GT ;
function		: ID ;
value			: STRING | NUMBER | nullValue | trueValue | falseValue ;
nullValue		: NULL ;
trueValue		: TRUE ;
falseValue		: FALSE ;
