/*
 * Holds the outcome of running one function: the function itself, the output parameters it
 * produced and any exceptions collected along the way. The error list starts null and is created
 * only on the first addError or addErrors call that gets a non-null argument, so getErrors can
 * return null when nothing failed.
 */
package de.norlatro.minf.gtf.result;

import de.norlatro.minf.dme.model.base.Function;
import de.norlatro.minf.gtf.transformation.processing.params.OutputParam;

import java.util.ArrayList;
import java.util.List;

public class FunctionExecutionResult {
	private Function function;
	private List<OutputParam> outputParams;
	private List<Exception> errors;
	
	public Function getFunction() {
		return function;
	}
	public void setFunction(Function function) {
		this.function = function;
	}
	
	public List<OutputParam> getOutputParams() {
		return outputParams;
	}
	public void setOutputParams(List<OutputParam> outputParams) {
		this.outputParams = outputParams;
	}
	
	public List<Exception> getErrors() {
		return errors;
	}

	public void setErrors(List<Exception> errors) {
		this.errors = errors;
	}
	
	public void addError(Exception ex) {
		if (ex == null) {
			return;
		}
		if (this.getErrors() == null) {
			this.setErrors(new ArrayList<Exception>());
		}
		this.getErrors().add(ex);
	}
	
	/**
	 * Appends every exception of the given list in its order. A null list is ignored, but null
	 * elements inside a non-null list are added as they are.
	 */
	public void addErrors(List<? extends Exception> exs) {
		if (exs == null) {
			return;
		}
		if (this.getErrors() == null) {
			this.setErrors(new ArrayList<Exception>());
		}
		this.getErrors().addAll(exs);
	}
	
}
