/*
 * Logs in with the SFDC parameters and checks two things: that posts are accepted by the matching
 * session id in place of the CSRF token, and that the refresh job's answer depends on whether the
 * login came from SFDC.
 */
package com.obbenor.sfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A login from SFDC keeps the SFDC session: it stands in for the CSRF token and can be refreshed.
 */
public class SFDCIntegrationIT {

	@Test
	public void sfdcLoginRunsTheSfdcBranchAndItsSessionIdPassesTheCsrfCheck() {
		WebClient browser = new WebClient();
		assertEquals(200, browser.login("sfdcuser", "sfdc", "ParentApp", "SFDC", "sessionID", "00Dsession42",
				"serverURL", "https://sfdc.invalid/services").statusCode());

		// Raw posts carry no CSRF token. Only the sessionID given at login passes; another id, or
		// none, gets 403.
		assertEquals(200, browser.postRaw("/sfs/container/home", "sessionID=00Dsession42").statusCode());
		assertEquals(403, browser.postRaw("/sfs/container/home", "sessionID=00Dother").statusCode());
		assertEquals(403, browser.postRaw("/sfs/container/home", "a=b").statusCode());
	}

	@Test
	public void refreshAnswersSuccessWithAnSfdcSessionAndTheLocalizedErrorWithout() {
		WebClient sfdc = new WebClient();
		sfdc.login("sfdcuser", "sfdc", "ParentApp", "SFDC", "sessionID", "00Dsession42", "serverURL",
				"https://sfdc.invalid/services");
		assertTrue(sfdc.get("/sfs/sfdc/refreshSession").body().startsWith("result=success"));

		WebClient plain = new WebClient();
		plain.login("demo", "demo");
		// A login without the SFDC parameters gets the localized connection error in the body.
		String answer = plain.get("/sfs/sfdc/refreshSession").body();
		assertTrue(answer, answer.contains("SCUIException: Unable to connect to SFDC."));
	}
}
