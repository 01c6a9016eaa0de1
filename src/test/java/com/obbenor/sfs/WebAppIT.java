/*
 * Drives the running web app over HTTP as the demo user. It covers the container page and the
 * session data it renders, login results, switching organization by parameter, the CSRF and JSON
 * parameter checks, and the per-organization rule and code cache scripts. Each test starts with
 * its own logged-in WebClient.
 */
package com.obbenor.sfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.obbenor.sfs.WebClient.assertContains;

import java.net.http.HttpResponse;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the started web app: login, container page, organization switch, CSRF and parameter
 * checks, cache scripts.
 */
public class WebAppIT {

	private final WebClient browser = new WebClient();

	@Before
	public void login() {
		assertEquals(200, browser.login("demo", "demo").statusCode());
	}

	@Test
	public void containerPageShowsNamespaceActionCacheScriptsAndTheSessionTheLoginBuilt() {
		String page = browser.get("/sfs/container/home").body();
		// The rule cache script URL carries the session's CSRF token from browser.token(). The
		// page embeds locale, currency and document type data the login put in the session.
		assertContains(page, "<div id=\"sfsNs\">/sfs</div>", "<div id=\"sfsAction\">home</div>",
				"<script type=\"text/javascript\" src=\"/includeRuleCache/rulecache_",
				"ORG1.js?SCUICSRFToken=" + browser.token() + "\"></script>",
				"<script type=\"text/javascript\" src=\"/includeCodeCache/commoncodecache_",
				"\"Localecode\":\"en_GB\"", "\"Currency\":\"USD\"", "<div id=\"sfsNavPanel\" class=\"hidden\">",
				"var sfsDocumentTypes = {\"DocType\":{", "\"Quote\":\"0015\"", "\"Opportunity\":\"0017\"");
		// Searching from the variable's name ties the ORG1 code to that variable and not to an
		// earlier one.
		assertContains(page.substring(page.indexOf("var sfsSelectedOrg")), "\"OrganizationCode\":\"ORG1\"");
		assertContains(page.substring(page.indexOf("var sfsUserOrg =")), "\"OrganizationCode\":\"ORG1\"");

		// The path after /sfs/container splits into the namespace /sfs/quote and the action list.
		page = browser.get("/sfs/container/quote/list").body();
		assertContains(page, "<div id=\"sfsNs\">/sfs/quote</div>", "<div id=\"sfsAction\">list</div>");
		assertContains(browser.get("/sfs/container/home?ParentApp=SFDC").body(), "<div id=\"sfsAction\">home</div>");
	}

	@Test
	public void loginSetsTheEnterpriseCookieAndRefusesWrongPasswordsAndStrangers() {
		// The EnterpriseCode form field comes back in a cookie. A wrong password, or a request
		// without a login, gets 401.
		HttpResponse<String> response = new WebClient().login("demo", "demo", "EnterpriseCode", "ORG2");
		assertContains(response.headers().allValues("Set-Cookie").toString(), "SFSLoginEnterpriseCode=ORG2");
		assertEquals(401, new WebClient().login("demo", "wrong").statusCode());
		assertEquals(401, new WebClient().get("/sfs/container/home").statusCode());
	}

	/**
	 * 20 is the length of "OrganizationCode":" so the cut starts at the value. Four characters are
	 * taken, enough for codes such as ORG1 and ORG2.
	 */
	private String selectedOrg(String page) {
		String selected = page.substring(page.indexOf("var sfsSelectedOrg"));
		return selected.substring(selected.indexOf("\"OrganizationCode\":\"") + 20).substring(0, 4);
	}

	@Test
	public void organizationSwitchesByParameterExceptOnBypassedUris() {
		assertEquals("ORG2", selectedOrg(browser.get("/sfs/container/home?sfsorgcode=ORG2").body()));
		// The rule cache URI is bypassed by the switch, so its ORG1 parameter leaves the following
		// POST on ORG2.
		browser.get("/includeRuleCache/rulecache.js?sfsorgcode=ORG1");
		assertEquals("ORG2", selectedOrg(browser.post("/sfs/container/home").body()));
		assertEquals("ORG1", selectedOrg(browser.get("/sfs/container/home").body()));
	}

	@Test
	public void postsNeedTheCsrfToken() {
		assertEquals(200, browser.post("/sfs/container/home").statusCode());
		// A raw post without the token, or with a forged one, is refused with 403.
		assertEquals(403, browser.postRaw("/sfs/container/home", "a=b").statusCode());
		assertEquals(403, browser.postRaw("/sfs/container/home", "SCUICSRFToken=forged").statusCode());
	}

	@Test
	public void jsonParametersMustHoldOnlyValidCharacters() {
		// A JSON value with angle brackets is refused with 400, while the same characters in a
		// non-JSON parameter pass.
		assertEquals(200, browser.post("/sfs/container/home", "data", "{\"Order\":{\"OrderNo\":\"Q-1\"}}").statusCode());
		assertEquals(400, browser.post("/sfs/container/home", "data", "{\"Order\":{\"OrderNo\":\"<script>\"}}").statusCode());
		assertEquals(200, browser.post("/sfs/container/home", "note", "<plain text>").statusCode());
	}

	@Test
	public void cacheScriptsHoldHubAllAndSelectedOrganizationEntriesCachedPerOrganization() {
		// Before the switch, GBP and "Too late" are absent from the scripts; after switching to
		// ORG2, the scripts hold them as well.
		String rules = browser.get("/includeRuleCache/rulecache.js").body();
		assertContains(rules, "sc.sfs.orgRuleCacheMergeUtil = function", "\"HubRules\"", "SFS_QUOTE_VALIDITY_DAYS",
				"\"RuleSetValue\":\"N\"", "\"RuleSetValue\":\"USD\"");
		assertFalse(rules, rules.contains("GBP"));
		String codes = browser.get("/includeCodeCache/codes.js").body();
		assertContains(codes, "sc.sfs.orgCodeCacheMergeUtil = function", "United Kingdom", "Framework", "Price too high");
		assertFalse(codes, codes.contains("Too late"));

		browser.get("/sfs/container/home?sfsorgcode=ORG2");
		rules = browser.get("/includeRuleCache/rulecache.js").body();
		assertContains(rules, "\"RuleSetValue\":\"USD\"", "\"RuleSetValue\":\"GBP\"");
		assertContains(browser.get("/includeCodeCache/codes.js").body(), "Price too high", "Too late");
	}
}
