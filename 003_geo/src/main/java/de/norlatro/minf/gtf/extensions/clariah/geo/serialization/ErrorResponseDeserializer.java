/*
 * Reads an error body into an ErrorResponse. A bare value becomes the message and no code is set;
 * an object fills both the code and the message from its code and message fields.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.serialization;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import de.norlatro.minf.gtf.extensions.clariah.geo.model.ErrorResponse;

import java.io.IOException;

public class ErrorResponseDeserializer extends StdDeserializer<ErrorResponse>{ 
	
	private static final long serialVersionUID = 7177523264424976728L; 

	public ErrorResponseDeserializer(Class<?> vc) { 
        super(vc); 
    }
	
	public ErrorResponseDeserializer() {
        super(ErrorResponse.class); 
    }

	@Override
	public ErrorResponse deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		ErrorResponse resp = new ErrorResponse();
		JsonNode node = p.getCodec().readTree(p);
		// An absent tree yields null rather than an empty response.
		if(node.isMissingNode()) {
			return null;
		}
		if(node.isValueNode()) {
			// For example, the JSON string "Not found" gives the message Not found and leaves the
			// code unset.
			resp.setMessage(node.asText());
		} else {
			resp.setCode(node.get("code").asInt());
			resp.setMessage(node.get("message").asText());
		}
		return resp;
	}

}
