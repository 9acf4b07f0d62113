/*
 * Writes an OsmId array as one comma-separated string, each entry being the upper-cased first
 * letter of its type followed by its id; a null or empty array becomes JSON null.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import de.norlatro.minf.gtf.extensions.clariah.geo.model.OsmId;

import java.io.IOException;

public class OsmIdArrayToStringSerializer extends StdSerializer<OsmId[]> {
	private static final long serialVersionUID = -6931385692217943469L;
	
	
	protected OsmIdArrayToStringSerializer(Class<OsmId[]> t) {
		super(t);
	}
	protected OsmIdArrayToStringSerializer() {
		super(OsmId[].class);
	}

	@Override
	public void serialize(OsmId[] osmIds, JsonGenerator gen, SerializerProvider provider) throws IOException {
		if(osmIds == null || osmIds.length == 0) {
			gen.writeNull();
			return;
		}
	    
	    StringBuilder idListBuilder = new StringBuilder();
	    for(int i=0; i<osmIds.length; i++) {
	    	// Entries with a null or empty type, or an id of 0 or less, are skipped, so if every
	    	// entry is skipped an empty string is written instead of null.
	    	if(osmIds[i] == null || osmIds[i].getType() == null || osmIds[i].getType().isEmpty() || osmIds[i].getId() <= 0) {
	    		continue;
	    	}
	    	if(idListBuilder.length() > 0) {
	    		idListBuilder.append(",");
	    	}
	    	// For example, node 123 and way 45 give N123,W45.
	    	idListBuilder.append(osmIds[i].getType().toUpperCase().charAt(0));
	    	idListBuilder.append(osmIds[i].getId());
	    } 
	    gen.writeString(idListBuilder.toString());
	}

}
