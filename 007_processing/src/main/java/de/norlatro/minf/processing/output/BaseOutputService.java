/*
 * Holds the configuration shared by output services and resolves the schema nature of type T
 * through the class token passed by the subclass constructor. init checks that configuration
 * before output is written.
 */
package de.norlatro.minf.processing.output;

import de.norlatro.minf.dme.model.base.Element;
import de.norlatro.minf.dme.model.datamodel.base.Datamodel;
import de.norlatro.minf.dme.model.datamodel.base.DatamodelNature;
import de.norlatro.minf.processing.exception.ProcessingConfigException;

import lombok.Data;

@Data
public abstract class BaseOutputService<T extends DatamodelNature> implements OutputService {

	private final Class<T> clazz;

	private Datamodel schema;
	private T nature;
	private Element root;
	
	private boolean escape;
	private boolean useTerminals;
	

	@Override
	public void setSchema(Datamodel schema) {
		this.schema = schema;
		if (schema != null) {
			nature = schema.getNature(clazz);
		}
	}

	public BaseOutputService(Class<T> clazz) {
		this.clazz = clazz;
	}
	
	@Override
	public void init() throws ProcessingConfigException {
		if (this.getSchema() == null) {
			throw new ProcessingConfigException("Cannot write output. No schema has been set.");
		}
		
		if (this.isUseTerminals() && this.getNature() == null) {
			throw new ProcessingConfigException("Cannot write output. No schema nature has been set or can be identified in schema.");
		}
	}
}
