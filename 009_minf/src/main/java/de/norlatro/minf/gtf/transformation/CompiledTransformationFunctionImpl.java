/*
 * Mutable holder for the result of compiling one transformation function. The function and the
 * empty flag are fixed at construction. The parse tree, error flag, error messages, SVG text and
 * input parameter map are set afterwards. No code here ties the error flag to the message list, so
 * each is set on its own.
 */
package de.norlatro.minf.gtf.transformation;

import de.norlatro.minf.dme.model.base.Function;
import de.norlatro.minf.gtf.transformation.processing.params.TransformationParamDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;

public class CompiledTransformationFunctionImpl implements CompiledTransformationFunction {
	private final Function f;
	private Map<String, TransformationParamDefinition> inputParameterMap;
	private ParserRuleContext parseTree;
	private boolean error;
	private final boolean empty;
	private String svg;
	
	/**
	 * Starts as an empty list so messages can be added without a null check, though setErrors may
	 * replace it with null.
	 */
	private List<String> errors = new ArrayList<String>();
	
	/**
	 * This constructor always marks the function as not empty.
	 */
	public CompiledTransformationFunctionImpl(final Function f) {
		this.f = f;
		empty = false;
	}
	
	public CompiledTransformationFunctionImpl(final Function f, boolean empty) {
		this.f = f;
		this.empty = empty;
	}
	
	@Override
	public Function getF() {return this.f;}
	@Override
	public boolean isEmpty() {
		return empty;
	}
	
	@Override
	public Map<String, TransformationParamDefinition> getInputParameterMap() {return inputParameterMap;}
	@Override
	public void setInputParameterMap(Map<String, TransformationParamDefinition> inputParameterMap) {this.inputParameterMap = inputParameterMap;}

	public ParserRuleContext getParseTree() {
		return parseTree;
	}

	public void setParseTree(ParserRuleContext parseTree) {
		this.parseTree = parseTree;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getSvg() {
		return svg;
	}

	public void setSvg(String svg) {
		this.svg = svg;
	}

	public List<String> getErrors() {
		return errors;
	}

	public void setErrors(List<String> errors) {
		this.errors = errors;
	}
	
}
