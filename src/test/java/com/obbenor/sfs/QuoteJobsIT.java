/*
 * Drives the running web app as the demo user through quote and opportunity jobs and checks the
 * text of the answers. The recently modified list and the modify screen show what a job stored.
 * Each test starts with its own WebClient and a fresh login.
 */
package com.obbenor.sfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.obbenor.sfs.WebClient.assertContains;

import org.junit.Before;
import org.junit.Test;

/**
 * The quote and opportunity jobs of the started web app.
 */
public class QuoteJobsIT {

	private final WebClient browser = new WebClient();

	@Before
	public void login() {
		assertEquals(200, browser.login("demo", "demo").statusCode());
	}

	/**
	 * Builds the recent-load input from the count, as RecordsToDisplay, and the entity name
	 * (OPPORTUNITY, QUOTE or ALL), as DisplayEntity.
	 */
	private String recent(String entity, String count) {
		return browser.post("/sfs/recent/load", "recentInput",
				"{\"Input\":{\"RecordsToDisplay\":\"" + count + "\",\"DisplayEntity\":{\"Name\":\"" + entity + "\"}}}").body();
	}

	@Test
	public void createdOpportunityIsStoredAndRecordedAsRecentlyModified() {
		String out = browser.post("/sfs/opportunity/create", "opportunity",
				"{\"Opportunity\":{\"OpportunityName\":\"Big deal\",\"EnterpriseCode\":\"ORG1\",\"OwnerUserID\":\"nobody\"}}").body();
		assertContains(out, "result=success", "\"OpportunityName\":\"Big deal\"");
		// 18 is the length of "OpportunityKey":" so the substring starts at the key's value, and
		// splitting on the next quote cuts it off. For example, ..."OpportunityKey":"K7",... gives
		// K7.
		String key = out.substring(out.indexOf("\"OpportunityKey\":\"") + 18).split("\"")[0];
		assertContains(recent("OPPORTUNITY", "10"), "\"Key\":\"" + key + "\"", "\"EntityType\":\"OPPORTUNITY\"");
	}

	@Test
	public void modifiedQuoteIsChangedAndRecordedAsRecentlyModified() {
		assertContains(browser.post("/sfs/quote/modify", "quote", "{\"Order\":{\"OrderHeaderKey\":\"Q1\",\"Status\":\"Revised\"}}").body(),
				"quoteOutput={\"Order\":{", "\"Status\":\"Revised\"");
		// Filtering by QUOTE must leave opportunities out.
		String quotes = recent("QUOTE", "10");
		assertContains(quotes, "\"Key\":\"Q1\"", "\"EntityType\":\"QUOTE\"", "\"Name\":\"Fleet quote\"");
		assertFalse(quotes, quotes.contains("OPPORTUNITY"));
	}

	@Test
	public void recentlyModifiedListsAllKindsAndKeepsToTheCount() {
		browser.post("/sfs/quote/modify", "quote", "{\"Order\":{\"OrderHeaderKey\":\"Q1\"}}");
		browser.post("/sfs/opportunity/create", "opportunity", "{\"Opportunity\":{\"OpportunityName\":\"Small deal\",\"OwnerUserID\":\"nobody\"}}");
		assertContains(recent("ALL", "10"), "\"EntityType\":\"QUOTE\"", "\"EntityType\":\"OPPORTUNITY\"");
		// With a count of 1, equal first and last positions of EntityType mean that at most one
		// entry came back.
		String one = recent("ALL", "1");
		assertEquals(one, one.indexOf("\"EntityType\""), one.lastIndexOf("\"EntityType\""));
	}

	@Test
	public void probabilityOfSuccessGroupsTheOpportunitiesByRange() {
		// The answer carries a total, the highest count, per-range labels with counts and amounts
		// in USD and GBP, and the b_UnspecifiedProbability label. The 31 to 70 range is expected
		// to be absent.
		String out = browser.get("/sfs/dashlet/oppProbOfSuccess").body();
		assertContains(out, "\"TotalCount\":\"4\"", "\"HighestCount\":\"2\"", "\"label\":\"0, 30\"", "\"value\":\"50\"",
				"\"OpportunityCount\":\"2\"", "\"CurrencyValue\":\"1500.50\"", "\"Currency\":\"USD\"", "\"label\":\"71, 100\"",
				"\"Currency\":\"GBP\"", "\"label\":\"b_UnspecifiedProbability\"", "\"value\":\"25\"");
		assertFalse(out, out.contains("\"label\":\"31, 70\""));
	}

	@Test
	public void proposalTreeIsSavedAsXmlAndReadBackAsJson() {
		// The saved Value is the JSON text of a tree. The answer shows it turned into an XML Tree
		// element, and getProposal turns it back into the same JSON text.
		String saved = browser.post("/sfs/quote/saveProposal", "proposal", "{\"Order\":{\"OrderHeaderKey\":\"Q1\",\"References\":"
				+ "{\"Reference\":{\"Name\":\"SavedTreeConfig\",\"Value\":\"{\\\"Tree\\\":{\\\"Node\\\":{\\\"Name\\\":\\\"Vans\\\"}}}\"}}}}").body();
		assertContains(saved, "<Tree><Node Name=\\\"Vans\\\"/><\\/Tree>");
		assertContains(browser.post("/sfs/quote/getProposal", "quote", "{\"Order\":{\"OrderHeaderKey\":\"Q1\"}}").body(),
				"\"Value\":\"{\\\"Tree\\\":{\\\"Node\\\":{\\\"Name\\\":\\\"Vans\\\"}}}\"");
	}

	@Test
	public void verifyBeforeConvertWritesVerifiedAddressesBackOrFails() {
		String out = browser.post("/sfs/quote/verifyBeforeConvert", "quote", "{\"Order\":{\"OrderHeaderKey\":\"Q2\"}}").body();
		assertContains(out, "verifyOutput={\"Order\":{");
		String details = browser.get("/sfs/quote/modifyScreen?orderHeaderKey=Q2").body();
		// Both addresses of Q2 must read as verified afterwards, so IsAddressVerified Y occurs
		// twice on its modify screen.
		assertEquals(details, 2, details.split("\"IsAddressVerified\":\"Y\"").length - 1);

		// Q3 gets a FAILED element, and a request without any quote gets an ERROR element.
		assertContains(browser.post("/sfs/quote/verifyBeforeConvert", "quote", "{\"Order\":{\"OrderHeaderKey\":\"Q3\"}}").body(),
				"verifyOutput={\"FAILED\":{}}");
		assertContains(browser.post("/sfs/quote/verifyBeforeConvert").body(), "verifyOutput={\"ERROR\":{}}");
	}

	@Test
	public void afterModifyChainsToTheModifyScreenWhichRefusesAMashupIdParameter() {
		// The varargs are name and value pairs: quoteNs is quote, and quote carries the order
		// JSON. The answer is the modify screen for Q6 with the new name.
		String out = browser.post("/sfs/quote/afterModify", "quoteNs", "quote", "quote",
				"{\"Order\":{\"OrderHeaderKey\":\"Q6\",\"OrderName\":\"Modified\"}}").body();
		assertContains(out, "orderHeaderKey=Q6", "quoteDetails={\"Order\":{", "\"OrderName\":\"Modified\"");

		// A mashupId on the modify screen does not change its answer: the quote details of Q6
		// still come back.
		out = browser.get("/sfs/quote/modifyScreen?orderHeaderKey=Q6&mashupId=createOpportunity").body();
		assertContains(out, "quoteDetails={\"Order\":{", "\"OrderHeaderKey\":\"Q6\"", "\"OrderName\":\"Modified\"");
	}

	@Test
	public void validateItemRelatedAnswersSuccessOnlyForQuotesWithLines() {
		// Q1 is answered with success; Q3 is answered with the Action value itself, addItems.
		assertContains(browser.post("/sfs/quote/validateItemRelated", "quote", "{\"Order\":{\"OrderHeaderKey\":\"Q1\"}}",
				"Action", "addItems").body(), "result=success");
		assertContains(browser.post("/sfs/quote/validateItemRelated", "quote", "{\"Order\":{\"OrderHeaderKey\":\"Q3\"}}",
				"Action", "addItems").body(), "result=addItems");
	}

	@Test
	public void rejectSendsOneBuyerResponsePerOrder() {
		String quotes = "{\"OrderList\":{\"Order\":[{\"OrderHeaderKey\":\"Q4\",\"BuyerResponse\":\"Rejected\"},"
				+ "{\"OrderHeaderKey\":\"Q5\",\"BuyerResponse\":\"Rejected\"}]}}";
		// The context value is appended to the success result. The buyer response is then read
		// back from each order's modify screen.
		assertContains(browser.post("/sfs/quote/reject", "quotes", quotes, "context", "Opportunity").body(), "result=successOpportunity");
		assertContains(browser.post("/sfs/quote/reject", "quotes", quotes).body(), "result=success");
		for (String key : new String[] { "Q4", "Q5" })
			assertContains(browser.get("/sfs/quote/modifyScreen?orderHeaderKey=" + key).body(), "\"BuyerResponse\":\"Rejected\"");
	}
}
