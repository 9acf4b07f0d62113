/*
 * Error body of the geocoding service as code and message; its deserializer reads either an object
 * with both fields or a bare JSON string, which leaves code at 0.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.norlatro.minf.gtf.extensions.clariah.geo.serialization.ErrorResponseDeserializer;

import java.io.Serializable;

import lombok.Data;

@Data
@JsonDeserialize(using = ErrorResponseDeserializer.class)
public class ErrorResponse implements Serializable {
	private static final long serialVersionUID = -1540914480930262047L;

	private int code;
	private String message;
}
