package de.norlatro.minf.gtf.transformation.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link TransformationParser}.
 */
public interface TransformationParserListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link TransformationParser#transformation}.
	 * @param ctx the parse tree
	 */
	void enterTransformation(TransformationParser.TransformationContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#transformation}.
	 * @param ctx the parse tree
	 */
	void exitTransformation(TransformationParser.TransformationContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#func}.
	 * @param ctx the parse tree
	 */
	void enterFunc(TransformationParser.FuncContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#func}.
	 * @param ctx the parse tree
	 */
	void exitFunc(TransformationParser.FuncContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#condfunc}.
	 * @param ctx the parse tree
	 */
	void enterCondfunc(TransformationParser.CondfuncContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#condfunc}.
	 * @param ctx the parse tree
	 */
	void exitCondfunc(TransformationParser.CondfuncContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#ifClause}.
	 * @param ctx the parse tree
	 */
	void enterIfClause(TransformationParser.IfClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#ifClause}.
	 * @param ctx the parse tree
	 */
	void exitIfClause(TransformationParser.IfClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#elseClause}.
	 * @param ctx the parse tree
	 */
	void enterElseClause(TransformationParser.ElseClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#elseClause}.
	 * @param ctx the parse tree
	 */
	void exitElseClause(TransformationParser.ElseClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#endifClause}.
	 * @param ctx the parse tree
	 */
	void enterEndifClause(TransformationParser.EndifClauseContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#endifClause}.
	 * @param ctx the parse tree
	 */
	void exitEndifClause(TransformationParser.EndifClauseContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#stmts}.
	 * @param ctx the parse tree
	 */
	void enterStmts(TransformationParser.StmtsContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#stmts}.
	 * @param ctx the parse tree
	 */
	void exitStmts(TransformationParser.StmtsContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#stmt}.
	 * @param ctx the parse tree
	 */
	void enterStmt(TransformationParser.StmtContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#stmt}.
	 * @param ctx the parse tree
	 */
	void exitStmt(TransformationParser.StmtContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#comment}.
	 * @param ctx the parse tree
	 */
	void enterComment(TransformationParser.CommentContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#comment}.
	 * @param ctx the parse tree
	 */
	void exitComment(TransformationParser.CommentContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#output}.
	 * @param ctx the parse tree
	 */
	void enterOutput(TransformationParser.OutputContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#output}.
	 * @param ctx the parse tree
	 */
	void exitOutput(TransformationParser.OutputContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#scope}.
	 * @param ctx the parse tree
	 */
	void enterScope(TransformationParser.ScopeContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#scope}.
	 * @param ctx the parse tree
	 */
	void exitScope(TransformationParser.ScopeContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#selection}.
	 * @param ctx the parse tree
	 */
	void enterSelection(TransformationParser.SelectionContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#selection}.
	 * @param ctx the parse tree
	 */
	void exitSelection(TransformationParser.SelectionContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#selectionList}.
	 * @param ctx the parse tree
	 */
	void enterSelectionList(TransformationParser.SelectionListContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#selectionList}.
	 * @param ctx the parse tree
	 */
	void exitSelectionList(TransformationParser.SelectionListContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#rootedSelect}.
	 * @param ctx the parse tree
	 */
	void enterRootedSelect(TransformationParser.RootedSelectContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#rootedSelect}.
	 * @param ctx the parse tree
	 */
	void exitRootedSelect(TransformationParser.RootedSelectContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#scopedSelect}.
	 * @param ctx the parse tree
	 */
	void enterScopedSelect(TransformationParser.ScopedSelectContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#scopedSelect}.
	 * @param ctx the parse tree
	 */
	void exitScopedSelect(TransformationParser.ScopedSelectContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#valueSelector}.
	 * @param ctx the parse tree
	 */
	void enterValueSelector(TransformationParser.ValueSelectorContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#valueSelector}.
	 * @param ctx the parse tree
	 */
	void exitValueSelector(TransformationParser.ValueSelectorContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#treeSelector}.
	 * @param ctx the parse tree
	 */
	void enterTreeSelector(TransformationParser.TreeSelectorContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#treeSelector}.
	 * @param ctx the parse tree
	 */
	void exitTreeSelector(TransformationParser.TreeSelectorContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#assign}.
	 * @param ctx the parse tree
	 */
	void enterAssign(TransformationParser.AssignContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#assign}.
	 * @param ctx the parse tree
	 */
	void exitAssign(TransformationParser.AssignContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#logicalAssign}.
	 * @param ctx the parse tree
	 */
	void enterLogicalAssign(TransformationParser.LogicalAssignContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#logicalAssign}.
	 * @param ctx the parse tree
	 */
	void exitLogicalAssign(TransformationParser.LogicalAssignContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#logicalFilter}.
	 * @param ctx the parse tree
	 */
	void enterLogicalFilter(TransformationParser.LogicalFilterContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#logicalFilter}.
	 * @param ctx the parse tree
	 */
	void exitLogicalFilter(TransformationParser.LogicalFilterContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#logicalExpr}.
	 * @param ctx the parse tree
	 */
	void enterLogicalExpr(TransformationParser.LogicalExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#logicalExpr}.
	 * @param ctx the parse tree
	 */
	void exitLogicalExpr(TransformationParser.LogicalExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#simpleAssign}.
	 * @param ctx the parse tree
	 */
	void enterSimpleAssign(TransformationParser.SimpleAssignContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#simpleAssign}.
	 * @param ctx the parse tree
	 */
	void exitSimpleAssign(TransformationParser.SimpleAssignContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#input}.
	 * @param ctx the parse tree
	 */
	void enterInput(TransformationParser.InputContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#input}.
	 * @param ctx the parse tree
	 */
	void exitInput(TransformationParser.InputContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#command}.
	 * @param ctx the parse tree
	 */
	void enterCommand(TransformationParser.CommandContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#command}.
	 * @param ctx the parse tree
	 */
	void exitCommand(TransformationParser.CommandContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#object}.
	 * @param ctx the parse tree
	 */
	void enterObject(TransformationParser.ObjectContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#object}.
	 * @param ctx the parse tree
	 */
	void exitObject(TransformationParser.ObjectContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#operator}.
	 * @param ctx the parse tree
	 */
	void enterOperator(TransformationParser.OperatorContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#operator}.
	 * @param ctx the parse tree
	 */
	void exitOperator(TransformationParser.OperatorContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#function}.
	 * @param ctx the parse tree
	 */
	void enterFunction(TransformationParser.FunctionContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#function}.
	 * @param ctx the parse tree
	 */
	void exitFunction(TransformationParser.FunctionContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#value}.
	 * @param ctx the parse tree
	 */
	void enterValue(TransformationParser.ValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#value}.
	 * @param ctx the parse tree
	 */
	void exitValue(TransformationParser.ValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#nullValue}.
	 * @param ctx the parse tree
	 */
	void enterNullValue(TransformationParser.NullValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#nullValue}.
	 * @param ctx the parse tree
	 */
	void exitNullValue(TransformationParser.NullValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#trueValue}.
	 * @param ctx the parse tree
	 */
	void enterTrueValue(TransformationParser.TrueValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#trueValue}.
	 * @param ctx the parse tree
	 */
	void exitTrueValue(TransformationParser.TrueValueContext ctx);
	/**
	 * Enter a parse tree produced by {@link TransformationParser#falseValue}.
	 * @param ctx the parse tree
	 */
	void enterFalseValue(TransformationParser.FalseValueContext ctx);
	/**
	 * Exit a parse tree produced by {@link TransformationParser#falseValue}.
	 * @param ctx the parse tree
	 */
	void exitFalseValue(TransformationParser.FalseValueContext ctx);
}
