/*
 * Serializes the runtime object, subclass properties included, to JSON through a fresh Jackson
 * mapper that leaves out null properties.
 */
package fr.garbelia.jira.apm.json;

import com.atlassian.jira.util.json.JSONException;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JSONable {

	public String toJson() throws JSONException {

		ObjectMapper mapper = new ObjectMapper();

		// on ignore les attributs null
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

		String json = "";
		try {
			json = mapper.writeValueAsString(this);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JSONException(e);
		}
		return json;
	}

	public String toJsonIgnore() {
		String toJsonIgnore = "";
		try {
			// Any JSONException from toJson is printed and swallowed, so callers get the empty
			// initial string instead of an exception.
			toJsonIgnore = toJson();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return toJsonIgnore;

	}

}
