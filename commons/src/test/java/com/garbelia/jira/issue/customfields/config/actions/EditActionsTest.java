/*
 * Runs the three field config edit actions through the test host's web layer, for field config
 * 10200 of customfield_10100. Each action first shows its form from the stored values. It saves
 * only when Save is "Save" and the XSRF token is the current one, and then redirects to the
 * field's configure page. Values are checked directly in the stored configuration, keyed by field
 * id.
 */
package com.garbelia.jira.issue.customfields.config.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.garbelia.commons.CommonsHostTest;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import standin.HostWeb.ActionResult;

class EditActionsTest extends CommonsHostTest {

	/**
	 * A regular expression, so the ? is escaped and the token, which varies, is matched by \w+.
	 */
	private static final String CONFIGURE = "/secure/admin/ConfigureCustomField!default.jspa\\?atl_token=\\w+&customFieldId=10100";

	/**
	 * Takes name and value pairs after the alias; an odd count fails on the missing value.
	 */
	private ActionResult run(String _alias, String... _parameters) throws Exception {
		Map<String, String> parameters = new java.util.LinkedHashMap<String, String>();
		parameters.put("fieldConfigId", "10200");
		// A pair given later replaces these defaults, which is how the forged-token calls override
		// the real token.
		parameters.put("atl_token", host.web.xsrfToken());
		for (int i = 0; i < _parameters.length; i += 2) {
			parameters.put(_parameters[i], _parameters[i + 1]);
		}
		return host.web.runAction(_alias, parameters, Map.of());
	}

	@Test
	void userPickerSettingsAreShownThenSaved() throws Exception {
		GenericConfigManager store = host.component(GenericConfigManager.class);
		store.update("userPickerURL", "customfield_10100", "/old");
		ActionResult input = run("EditUserPickerSettingsAction");
		assertEquals("input", input.result);
		// The form shows the stored URL, offers POST as a URL type and carries the current token.
		assertTrue(input.html.contains("name=\"url\" value=\"/old\"") && input.html.contains("<option value=\"POST\">POST</option>")
				&& input.html.contains("name=\"atl_token\" value=\"" + host.web.xsrfToken() + "\""), input.html);

		ActionResult saved = run("EditUserPickerSettingsAction", "url", "/new", "urlType", "POST", "rowLimit", "5", "Save", "Save");
		// A save answers none rather than input, and the three values are stored as typed.
		assertEquals("none", saved.result);
		assertTrue(saved.redirect.matches(CONFIGURE), saved.redirect);
		assertEquals("/new POST 5", store.retrieve("userPickerURL", "customfield_10100") + " " + store.retrieve("userPickerURLType", "customfield_10100")
				+ " " + store.retrieve("userPickerRowLimit", "customfield_10100"));
		// Setting Save to anything but "Save" only redisplays the form, and a forged token is
		// refused the same way; the stored URL stays /new.
		assertEquals("input", run("EditUserPickerSettingsAction", "url", "/typed", "Save", "Keep").result);
		assertEquals("input", run("EditUserPickerSettingsAction", "url", "/forged", "Save", "Save", "atl_token", "forged").result);
		assertEquals("/new", store.retrieve("userPickerURL", "customfield_10100"));
	}

	@Test
	void parentFieldsAreChosenAmongAllFieldsThenSaved() throws Exception {
		GenericConfigManager store = host.component(GenericConfigManager.class);
		store.update("parentFieldIds", "customfield_10100", List.of("priority"));
		ActionResult input = run("EditParentFieldAction");
		assertEquals("input", input.result);
		// Every field is offered, with the stored parent field preselected.
		assertTrue(input.html.contains("<option value=\"priority\" selected=\"selected\">Priority</option>")
				&& input.html.contains("<option value=\"summary\">Summary</option>") && input.html.contains("<option value=\"customfield_10102\">Second</option>"),
				input.html);

		assertEquals("input", run("EditParentFieldAction", "selectedParentFieldIds", "summary", "Save", "Save", "atl_token", "forged").result);
		assertEquals(List.of("priority"), store.retrieve("parentFieldIds", "customfield_10100"));
		// The chosen ids arrive comma separated and are stored as a list, in that order.
		ActionResult saved = run("EditParentFieldAction", "selectedParentFieldIds", "summary,customfield_10101", "Save", "Save");
		assertTrue(saved.redirect.matches(CONFIGURE), saved.redirect);
		assertEquals(List.of("summary", "customfield_10101"), store.retrieve("parentFieldIds", "customfield_10100"));
	}

	@Test
	void parentFieldMappingIsShownForTheParentFieldsThenSaved() throws Exception {
		GenericConfigManager store = host.component(GenericConfigManager.class);
		store.update("parentFieldIds", "customfield_10100", List.of("summary", "customfield_10101"));
		store.update("parentFieldMapping", "customfield_10100", Map.of("summary", "title"));
		ActionResult input = run("EditParentFieldMappingAction");
		// Each stored parent field gets its own text input named after its id, left empty when it
		// has no mapping.
		assertTrue(input.html.contains("Summary <input type=\"text\" name=\"summary\" value=\"title\"/>")
				&& input.html.contains("Other <input type=\"text\" name=\"customfield_10101\" value=\"\"/>"), input.html);

		assertEquals("input", run("EditParentFieldMappingAction", "summary", "forged", "Save", "Save", "atl_token", "forged").result);
		ActionResult saved = run("EditParentFieldMappingAction", "summary", "name", "Save", "Save");
		assertTrue(saved.redirect.matches(CONFIGURE), saved.redirect);
		Map<?, ?> mapping = (Map<?, ?>) store.retrieve("parentFieldMapping", "customfield_10100");
		assertEquals("name", mapping.get("summary"));
		assertNull(mapping.get("customfield_10101"));
		// The field left out of the request gets no value, yet the map still holds two entries.
		assertEquals(2, mapping.size());
	}
}
