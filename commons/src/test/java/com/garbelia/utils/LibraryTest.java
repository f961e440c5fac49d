/*
 * Runs commons helpers against the host started by the base test class: validators and their
 * translated error texts, string number checks, the compatibility helper's context and avatar URL,
 * the product accessor's licence flag, and the component proxy. Each test reads components through
 * host.component and expects a logged-in user.
 */
package com.garbelia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.I18nHelper;
import com.garbelia.commons.CommonsHostTest;
import com.garbelia.commons.ProductAccessorImpl;
import com.garbelia.commons.component.ComponentManagerProxy;
import com.garbelia.commons.jira.compatibility.CompatibilityHelper;


import fr.garbelia.jira.permission.ApplicationPermissionManager;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class LibraryTest extends CommonsHostTest {

	/**
	 * Gives the toString of getErrors, so a pass reads "{}" and a failure reads "{field=message}".
	 */
	private static String errors(com.atlassian.jira.util.ErrorCollection _errors) {
		return _errors.getErrors().toString();
	}

	@Test
	void validationChecksGiveTheirErrorTexts() {
		I18nHelper i18n = host.component(JiraAuthenticationContext.class).getI18nHelper();
		// The first failing check decides the single message: "" is only reported as required, not
		// also as too short. "AbC" has the right length but fails the letters rule, and "ABCD"
		// fails only length 3.
		assertEquals("{code=The field code is required.}", errors(ValidationUtils.checkIsUpperAlphaSized(i18n, "code", "", 3)));
		assertEquals("{}", errors(ValidationUtils.checkIsUpperAlphaSized(i18n, "code", "ABC", 3)));
		assertEquals("{code=The field code must contain upper-case letters only.}", errors(ValidationUtils.checkIsUpperAlphaSized(i18n, "code", "AbC", 3)));
		assertEquals("{code=The field code must be 3 characters long.}", errors(ValidationUtils.checkIsUpperAlphaSized(i18n, "code", "ABCD", 3)));
		// A null value counts as missing, and "1a" fails on digits even though its length is
		// right.
		assertEquals("{n=The field n is required.}", errors(ValidationUtils.checkIsNumericSized(i18n, "n", null, 2)));
		assertEquals("{n=The field n must contain digits only.}", errors(ValidationUtils.checkIsNumericSized(i18n, "n", "1a", 2)));
		assertEquals("{n=The field n must be 2 characters long.}", errors(ValidationUtils.checkIsNumericSized(i18n, "n", "123", 2)));
		assertEquals("{}", errors(ValidationUtils.checkIsNumericSized(i18n, "n", "12", 2)));
		// A signed decimal with an exponent passes, while "1..5" gets the digits-only message.
		assertEquals("{}", errors(ValidationUtils.checkIsNumber(i18n, "n", "-1.5e3")));
		assertEquals("{n=The field n must contain digits only.}", errors(ValidationUtils.checkIsNumber(i18n, "n", "1..5")));
		assertEquals("{n=The field n is required.}", errors(ValidationUtils.checkIsNumber(i18n, "n", "")));
	}

	@Test
	void numberChecksFollowTheirRanges() {
		// 3000000000 exceeds Integer.MAX_VALUE (2147483647) but fits a long; a leading space and
		// null both fail, and isNumber accepts a hexadecimal literal.
		assertTrue(ValidationUtils.isLong("3000000000"));
		assertFalse(ValidationUtils.isInteger("3000000000"));
		assertTrue(ValidationUtils.isInteger("-12"));
		assertFalse(ValidationUtils.isLong(" 1"));
		assertFalse(ValidationUtils.isLong(null));
		assertTrue(ValidationUtils.isNumber("0x1F"));
		assertFalse(ValidationUtils.isNumber("abc"));
	}

	@Test
	void compatibilityHelperGivesTheUserContextAndAvatar() {
		assertEquals("alice", CompatibilityHelper.getJiraServiceContext(host.component(JiraAuthenticationContext.class)).getLoggedInApplicationUser().getName());
		// The configured base URL makes the avatar URL absolute, followed by the small-size avatar
		// path and the owner's name.
		host.data.applicationProperties.put("jira.baseurl", "http://jira");
		assertEquals("http://jira/secure/useravatar?size=small&ownerId=alice",
				CompatibilityHelper.getAvatarURL(host.component(AvatarService.class), host.component(JiraAuthenticationContext.class).getLoggedInUser()).toString());
		assertFalse(new ProductAccessorImpl().doesRequireLicense());
	}

	@Test
	void componentManagerProxyBuildsWithTheGivenThenTheHostComponents() {
		// Built with no given components; the check is the right to browse project 10000 for the
		// logged-in user.
		ApplicationPermissionManager permissions = ComponentManagerProxy.loadComponent(ApplicationPermissionManager.class, Collections.emptyList());
		assertTrue(permissions.hasPermission("BROWSE_PROJECTS", host.component(ProjectManager.class).getProjectObj(10000L), null,
				host.component(JiraAuthenticationContext.class).getLoggedInUser()));
		// The authentication context passed in the list lets the built object return the logged-in
		// user from assertUserLogin.
		assertEquals("alice", ComponentManagerProxy.loadComponent(AssertionsImpl.class, List.of(host.component(JiraAuthenticationContext.class)))
				.assertUserLogin().getName());
	}
}
