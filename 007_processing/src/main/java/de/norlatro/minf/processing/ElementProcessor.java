/*
 * Declares a component that turns an element of a source data model into a Resource. checkApplies
 * reports whether it handles a given element. The process overloads take either raw data or a
 * captured OutputParam, optionally a syntax tree node, along with a list of context strings, a
 * parent Resource and an execution context, and each returns a ProcessingResult of Resource. Its
 * consumption services are kept as a list that can be replaced whole or grown one at a time.
 */
package de.norlatro.minf.processing;

import de.norlatro.minf.dme.model.base.Element;
import de.norlatro.minf.dme.model.datamodel.base.Datamodel;
import de.norlatro.minf.gtf.context.ExecutionContext;
import de.norlatro.minf.gtf.model.ProcessingResult;
import de.norlatro.minf.gtf.syntaxtree.NonterminalSyntaxTreeNode;
import de.norlatro.minf.gtf.transformation.processing.params.OutputParam;
import de.norlatro.minf.processing.consumption.ResourceConsumptionService;
import de.norlatro.minf.processing.model.base.Resource;

import java.util.List;

public interface ElementProcessor {	
	List<ResourceConsumptionService> getConsumptionServices();
	
	void setConsumptionServices(List<ResourceConsumptionService> consumptionServices);
	void addConsumptionService(ResourceConsumptionService consumptionService);
	
	boolean checkApplies(Datamodel sourceModel, Element element);
	
	ProcessingResult<Resource> process(Datamodel sourceModel, Element element, Object data, List<String> context, Resource parent, ExecutionContext executionContext);
	ProcessingResult<Resource> process(Datamodel sourceModel, Element element, Object data, NonterminalSyntaxTreeNode node, List<String> context, Resource parent, ExecutionContext executionContext);
	
	ProcessingResult<Resource> process(Datamodel sourceModel, Element element, OutputParam capturedData, List<String> context, Resource parent, ExecutionContext executionContext);
	ProcessingResult<Resource> process(Datamodel sourceModel, Element element, OutputParam capturedData, NonterminalSyntaxTreeNode node, List<String> context, Resource parent, ExecutionContext executionContext);
	
}
