/*
 * Holds the query options shared by request types and lets Jackson turn them into request
 * parameters. Each Boolean option is written as a number (true as 1, false as 0) under the
 * parameter name in its annotation. Any option left null is dropped from the output, so an unset
 * option is simply not sent. The getFormat getter adds a format property, fixed to geojson, to
 * every serialized request. The setters carry the same names and shape, so reading the parameters
 * back fills the same fields.
 */
package de.norlatro.minf.gtf.extensions.clariah.geo.request;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class BaseRequestModel {
	static final String RESPONSE_FORMAT = "geojson"; // only geojson responses are requested
	@JsonProperty("addressdetails") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT) private Boolean addressDetails;
	@JsonProperty("extratags") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT) private Boolean extraTags;
	@JsonProperty("namedetails") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT) private Boolean nameDetails;
	@JsonProperty("polygon_geojson") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT) private Boolean polygon;
	/**
	 * The value is sent under the hyphenated name accept-language; if it is left null, no language
	 * parameter appears in the request.
	 */
	@JsonProperty("accept-language") private String language;
	@JsonProperty("email") private String eMail;
	@JsonProperty("debug") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT) private Boolean debug;
	
	public BaseRequestModel() {
		
	}
	
	
	/**
	 * The value is constant and never null, so NON_NULL never drops it and it is present in every
	 * serialized request; callers cannot change it.
	 */
	public String getFormat() {
		return RESPONSE_FORMAT;
	}
	public Boolean getAddressDetails() {
		return addressDetails;
	}
	public Boolean getExtraTags() {
		return extraTags;
	}
	public Boolean getNameDetails() {
		return nameDetails;
	}
	public Boolean getPolygon() {
		return polygon;
	}
	public String getLanguage() {
		return language;
	}
	public String getEMail() {
		return eMail;
	}
	public Boolean getDebug() {
		return debug;
	}
	
	@JsonProperty("addressdetails") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT)
	public void setAddressDetails(Boolean addressDetails) {
		this.addressDetails = addressDetails;
	}
	@JsonProperty("extratags") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT)
	public void setExtraTags(Boolean extraTags) {
		this.extraTags = extraTags;
	}
	@JsonProperty("namedetails") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT)
	public void setNameDetails(Boolean nameDetails) {
		this.nameDetails = nameDetails;
	}
	@JsonProperty("polygon_geojson") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT)
	public void setPolygon(Boolean polygon) {
		this.polygon = polygon;
	}
	@JsonProperty("accept-language")
	public void setLanguage(String language) {
		this.language = language;
	}
	@JsonProperty("email")
	public void setEMail(String eMail) {
		this.eMail = eMail;
	}
	@JsonProperty("debug") @JsonFormat(shape=JsonFormat.Shape.NUMBER_INT)
	public void setDebug(Boolean debug) {
		this.debug = debug;
	}

}
