/*
 * Request model that adds an array of OsmId entries to the shared options, which Jackson writes as
 * one comma-separated string under osm_ids. Equality, hashing and toString look only at that
 * array, element by element, and ignore the inherited options.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.norlatro.minf.gtf.extensions.clariah.geo.model.OsmId;
import de.norlatro.minf.gtf.extensions.clariah.geo.serialization.OsmIdArrayToStringSerializer;

import java.util.Arrays;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Lookup extends BaseRequestModel {

	@JsonProperty("osm_ids")
	@JsonSerialize(using = OsmIdArrayToStringSerializer.class)
	private OsmId[] osmIds;

	public OsmId[] getOsmIds() {
		return osmIds;
	}
	
	@JsonProperty("osm_ids")
	public void setOsmIds(OsmId[] osmIds) {
		this.osmIds = osmIds;
	}
	
	@Override
	public String toString() {
        return "Lookup(osmIds=" + Arrays.deepToString(this.getOsmIds()) + ")";
    }
	
	@Override
	public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Lookup)) return false;
        final Lookup other = (Lookup) o;
        // Asking the other object's canEqual as well keeps equality symmetric: a subclass that
        // overrides canEqual is never equal to a plain Lookup in one direction only.
        if (!other.canEqual(this)) return false;
        
        if (!Arrays.deepEquals(this.getOsmIds(), other.getOsmIds())) return false;
        
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Lookup;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        
        // deepHashCode matches the deepEquals used in equals, so equal arrays give equal hashes.
        result = result * PRIME + Arrays.deepHashCode(this.getOsmIds());
        return result;
    }
	
}
