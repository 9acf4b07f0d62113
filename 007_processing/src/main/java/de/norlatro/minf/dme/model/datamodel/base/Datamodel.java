package de.norlatro.minf.dme.model.datamodel.base;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Datamodel {
	private List<DatamodelNature> natures = new ArrayList<>();

	/**
	 * The nature of the given class, or null when the model has none.
	 */
	public <T> T getNature(Class<T> natureClass) {
		for (DatamodelNature nature : natures) {
			if (natureClass.isInstance(nature)) {
				return natureClass.cast(nature);
			}
		}
		return null;
	}
}
