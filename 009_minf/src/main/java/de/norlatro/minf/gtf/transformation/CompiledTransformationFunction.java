/*
 * Contract for a compiled transformation: its source function, whether it is empty, and a map of
 * input parameter definitions keyed by string that can be replaced after compilation.
 */
package de.norlatro.minf.gtf.transformation;

import de.norlatro.minf.dme.model.base.Function;
import de.norlatro.minf.gtf.transformation.processing.params.TransformationParamDefinition;

import java.util.Map;

public interface CompiledTransformationFunction {

	Function getF();
	boolean isEmpty();
	Map<String, TransformationParamDefinition> getInputParameterMap();
	void setInputParameterMap(Map<String, TransformationParamDefinition> inputParameterMap);
}
