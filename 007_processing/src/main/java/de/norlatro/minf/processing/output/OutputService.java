/*
 * Contract for output services: callers set the schema, root element and the escape and terminal
 * flags, init validates them, and writeToString renders the given resources.
 */
package de.norlatro.minf.processing.output;

import de.norlatro.minf.dme.model.base.Element;
import de.norlatro.minf.dme.model.datamodel.base.Datamodel;
import de.norlatro.minf.processing.exception.ProcessingConfigException;
import de.norlatro.minf.processing.model.base.Resource;

public interface OutputService {
	 
	Datamodel getSchema();
	void setSchema(Datamodel schema);
	Element getRoot();
	void setRoot(Element root);
	boolean isEscape();
	void setEscape(boolean escape);
	boolean isUseTerminals();
	void setUseTerminals(boolean useTerminals);

	void init() throws ProcessingConfigException;
	String writeToString(Resource... resources) throws ProcessingConfigException;
}
