/*
 * Exercises the commons REST layer on the test host: the roles picker resource and its JSON, the
 * upgrade-task endpoint with its login and admin checks, the login assertion helper, and the
 * status, messages and cache headers carried by the REST exception types. Each test starts from a
 * fresh host with alice logged in and switches user through host.loggedInUser.
 */
package com.garbelia.commons.jira.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.jira.rest.api.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.roles.ProjectRole;
import com.garbelia.commons.CommonsHostTest;
import com.garbelia.rest.exceptions.NotAuthorisedWebException;
import com.garbelia.rest.exceptions.NotFoundWebException;
import com.garbelia.rest.exceptions.RESTException;
import com.garbelia.utils.Assertions;

import jakarta.ws.rs.core.CacheControl;
import jakarta.ws.rs.core.Response;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.HostWeb.RestResult;

class CommonsRestTest extends CommonsHostTest {

	/**
	 * Reads the error messages from the ErrorCollection that a web exception carries as its
	 * response entity; it relies on both casts holding.
	 */
	private static List<String> messages(RuntimeException _exception) {
		return ((ErrorCollection) ((jakarta.ws.rs.WebApplicationException) _exception).getResponse().getEntity()).getErrorMessages();
	}

	private static boolean noStore(Response _response) {
		// The Cache-Control header is held as a CacheControl object, not a string, so it is read
		// back through isNoStore.
		return ((CacheControl) _response.getHeaders().getFirst("Cache-Control")).isNoStore();
	}

	@Test
	void rolesPickerListsAllAffectedAndAssociatedRoles() throws Exception {
		RestResult all = host.web.rest("GET", "/commons/1.0/roles/picker", null);
		// The name field keeps the raw role name, while the HTML escapes both the name and the
		// description, so Admins & co becomes Admins &amp; co there.
		assertEquals("{\"users\":[{\"name\":\"Developers\",\"html\":\"<div  id=\\\"_i_Developers\\\" class=\\\"yad\\\" >Developers&nbsp;-&nbsp;Those who &lt;code&gt;</div>\"},"
				+ "{\"name\":\"Users\",\"html\":\"<div  id=\\\"_i_Users\\\" class=\\\"yad\\\" >Users&nbsp;-&nbsp;All users</div>\"},"
				+ "{\"name\":\"Admins & co\",\"html\":\"<div  id=\\\"_i_Admins &amp; co\\\" class=\\\"yad\\\" >Admins &amp; co&nbsp;-&nbsp;Admin team</div>\"}],\"footer\":null}",
				all.json);
		assertTrue(all.cacheControl.contains("no-cache"), all.cacheControl);
		assertTrue(host.web.rest("GET", "/commons/1.0/roles/picker/affected/10000", null).json.startsWith("{\"users\":[{\"name\":\"Admins & co\""));
		assertEquals(List.of("Admins & co", "Developers"), names(resource().getAffectedProjectRoles(project(10000L))));
		assertEquals(List.of(), names(resource().getAffectedProjectRoles(project(10001L))));
		assertEquals(List.of("Admins & co", "Users"), names(resource().getAssociatedProjectRoles(host.component(JiraAuthenticationContext.class).getLoggedInUser(), project(10000L))));
		// Counts the roles in the JSON by splitting on the "name" key: two roles give three
		// pieces, so one is subtracted.
		assertEquals(3, host.web.rest("GET", "/commons/1.0/roles/picker/associated/10001", null).json.split("\"name\"").length - 1);
		assertEquals(2, host.web.rest("GET", "/commons/1.0/roles/picker/associated/10000", null).json.split("\"name\"").length - 1);
	}

	private RolesPickerResource resource() {
		return commons.build(RolesPickerResource.class);
	}

	private Project project(Long _id) {
		return host.component(ProjectManager.class).getProjectObj(_id);
	}

	private static List<String> names(Collection<ProjectRole> _roles) {
		return _roles.stream().map(ProjectRole::getName).collect(Collectors.toList());
	}

	@Test
	void upgradeTaskRunsTheModuleAndAnswersItsBean() throws Exception {
		// runs is static and outlives each test, so it is reset before counting.
		CountingTask.runs = 0;
		String counting = "/commons/1.0/upgrade/task?pluginKey=com.garbelia.test&moduleKey=counting";
		// alice is logged in yet is refused with 403; with no user the answer is 401, and neither
		// attempt runs the task.
		assertEquals(403, host.web.rest("POST", counting, null).status);
		host.loggedInUser = null;
		assertEquals(401, host.web.rest("POST", counting, null).status);
		assertEquals(0, CountingTask.runs);
		// A GET on the task path does not come back as a status: the web call throws
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> host.web.rest("GET", counting, null));
		host.loggedInUser = "admin";
		RestResult ok = host.web.rest("POST", counting, null);
		assertEquals(200, ok.status);
		assertEquals(1, CountingTask.runs);
		// The answer describes the module that ran: its class, build number and short description.
		assertEquals("{\"className\":\"com.garbelia.commons.CommonsHostTest$CountingTask\",\"buildNumber\":7,\"shortDescription\":\"Counts its runs\"}", ok.json);

		RestResult unknownPlugin = host.web.rest("POST", "/commons/1.0/upgrade/task?pluginKey=nope&moduleKey=counting", null);
		assertEquals(400, unknownPlugin.status);
		assertTrue(unknownPlugin.json.contains("\"errorMessages\":[\"[nope] is an unknown plugin\"]"), unknownPlugin.json);
		RestResult failing = host.web.rest("POST", "/commons/1.0/upgrade/task?pluginKey=com.garbelia.test&moduleKey=failing", null);
		// A task that throws answers 400, with the exception's message as its error.
		assertTrue(failing.status == 400 && failing.json.contains("[\"Broken task\"]"), failing.json);
		RestResult unknownTask = host.web.rest("POST", "/commons/1.0/upgrade/task?pluginKey=com.garbelia.test&moduleKey=nope", null);
		assertEquals(400, unknownTask.status);
		// Both the error answer and the success answer forbid storing.
		assertTrue(unknownTask.cacheControl.contains("no-store") && ok.cacheControl.contains("no-store"));
	}

	@Test
	void assertUserLoginGivesTheUserOrA401() {
		Assertions assertions = host.component(Assertions.class);
		// assertUserLogin returns the logged-in user and, with nobody logged in, throws a 401
		// carrying one message.
		assertEquals("alice", assertions.assertUserLogin().getName());
		host.loggedInUser = null;
		NotAuthorisedWebException e = assertThrows(NotAuthorisedWebException.class, assertions::assertUserLogin);
		assertEquals(401, e.getResponse().getStatus());
		assertEquals(List.of("You must be logged in."), messages(e));
	}

	@Test
	void restExceptionsAnswerTheirStatusAndErrors() {
		assertEquals(401, new NotAuthorisedWebException().getResponse().getStatus());
		// A NotFoundWebException built from a throwable answers 404 without the throwable's
		// message, while one built from an ErrorCollection keeps its messages.
		assertEquals(404, new NotFoundWebException(new IllegalStateException("x")).getResponse().getStatus());
		assertEquals(List.of(), messages(new NotFoundWebException(new IllegalStateException("x"))));
		assertEquals(List.of("gone"), messages(new NotFoundWebException(ErrorCollection.of("gone"))));
		// A bare RESTException is 400; given an ErrorCollection, it takes that collection's
		// status.
		assertEquals(400, new RESTException().getResponse().getStatus());
		assertEquals(409, new RESTException(ErrorCollection.of("a").status(409)).getResponse().getStatus());
		RESTException withStatus = new RESTException(Response.Status.FORBIDDEN, "a", "b");
		assertEquals(403, withStatus.getResponse().getStatus());
		assertEquals(List.of("a", "b"), messages(withStatus));
		// The form taking a status and messages also sets no-store on its response.
		assertTrue(noStore(withStatus.getResponse()));
		SimpleErrorCollection errors = new SimpleErrorCollection();
		errors.addErrorMessage("bad");
		assertEquals(List.of("bad"), messages(new RESTException(Response.Status.CONFLICT, ErrorCollection.of(errors))));
		IllegalStateException cause = new IllegalStateException();
		// The cause form keeps the throwable as the exception's cause while answering the given
		// status, 410 for GONE.
		RESTException withCause = new RESTException(Response.Status.GONE, cause);
		assertEquals(410, withCause.getResponse().getStatus());
		assertSame(cause, withCause.getCause());
	}
}
