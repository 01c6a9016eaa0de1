/*
 * Drives the running web app over HTTP as the demo user and checks the text of its answers for
 * item details, availability, the configurator, state lists, related tasks, sorting and the
 * session cache. JUnit makes a new instance for each test, so each test gets its own WebClient and
 * logs in afresh before it runs.
 */
package com.obbenor.sfs;

import static com.obbenor.sfs.WebClient.assertContains;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

/**
 * The item, address, task and metadata jobs of the started web app.
 */
public class ItemJobsIT {

	private final WebClient browser = new WebClient();

	@Before
	public void login() {
		assertEquals(200, browser.login("demo", "demo").statusCode());
	}

	@Test
	public void itemDetailsOfAModelItemShowVariationImagesAndDisplayTexts() {
		String out = browser.post("/sfs/item/details", "itemdetails_input", "{\"Item\":{\"ItemID\":\"SHIRT\"}}").body();
		assertContains(out, "getAssociationRelationshipList_output=", "\"DisplayItemDescription\":\"SHIRT - Polo shirt\"",
				"VariationItemsOutput={\"ItemList\":{\"Item\":[", "\"AttributeValueImage\":\"/images/colors/red.png\"",
				"\"AttributeValueImageLabel\":\"Red\"", "\"AttributeValueImage\":\"/images/colors/blue.png\"",
				"\"ItemDisplayAttr\":\"Polo Red\"", "\"ItemDisplayAttr\":\"SHIRT-BLUE - Polo shirt, blue\"");
		// Splitting on the label and subtracting one counts how often it occurs. Only the red
		// variation carries an image label; the blue one has an image but no label.
		assertEquals(out, 1, out.split("AttributeValueImageLabel").length - 1);

		// An item that is not a model item gets plain item details and no variation block.
		out = browser.post("/sfs/item/details", "itemdetails_input", "{\"Item\":{\"ItemID\":\"TRUCK-01\"}}").body();
		assertContains(out, "itemDetails={\"ItemList\":{\"Item\":{", "\"ItemDisplayAttr\":\"TRUCK-01 - Delivery truck\"");
		assertFalse(out, out.contains("VariationItemsOutput"));
	}

	/**
	 * Wraps the given item JSON as the Item member of the ItemDetails parameter.
	 */
	private String availability(String item) {
		return browser.post("/sfs/item/availability", "ItemDetails", "{\"Item\":" + item + "}").body();
	}

	@Test
	public void availabilityIsInStockOutOfStockWithADateOrUnavailable() {
		// One case for each status: an alert level alone, a quantity of 5 that is in stock, a
		// quantity of 4 that is out of stock with an expected date, a quantity of 20 of the same
		// item that is unavailable, and a zero minimum order quantity, which is answered with a
		// required quantity of 1.
		assertContains(availability("{\"ItemID\":\"BIKE-01\",\"Availability\":{\"AlertLevel\":\"3\"}}"), "\"Status\":\"In_Stock\"");
		assertContains(availability("{\"ItemID\":\"TRUCK-01\",\"Quantity\":\"5\"}"), "\"Status\":\"In_Stock\"", "\"RequiredQty\":\"5\"");
		assertContains(availability("{\"ItemID\":\"VAN-01\",\"Quantity\":\"4\"}"), "\"Status\":\"Out_Of_Stock\"",
				"\"ExpectedAvailableDate\":\"2099-06-30\"");
		assertContains(availability("{\"ItemID\":\"VAN-01\",\"Quantity\":\"20\"}"), "\"Status\":\"Unavailable\"");
		assertContains(availability("{\"ItemID\":\"BIKE-01\",\"PrimaryInformation\":{\"MinOrderQuantity\":\"0\"}}"),
				"\"Status\":\"Unavailable\"", "\"RequiredQty\":\"1\"");
	}

	@Test
	public void configuratorAnswersTheLaunchedOrderLineWithItsBom() {
		// The launch must come first in the same session, because the configure answer names the
		// launched line L9 although the configure request carries only the BOM. The expected BOM
		// text escapes quotes, and the slash in the closing tag, as JSON output.
		assertEquals(200, browser.post("/configurator.jsp", "orderLine", "{\"OrderLineKey\":\"L9\",\"ItemID\":\"SHIRT\"}").statusCode());
		assertContains(browser.post("/sfs/item/configure", "ConfigXML", "<BOM><Part ID=\"P1\"/></BOM>").body(),
				"bomDetailsOutput={\"OrderLineElem\":{", "\"OrderLineKey\":\"L9\"", "\"BOMXML\":\"<BOM><Part ID=\\\"P1\\\"/><\\/BOM>\"");
	}

	@Test
	public void statesComeFromTheOrganizationsRegionSchemaRule() {
		// The default organization's states come back without the country-level region, and ORG2
		// gets no state list at all.
		String out = browser.get("/sfs/address/states?sCountry=US").body();
		assertContains(out, "\"RegionName\":\"IL\"", "\"RegionName\":\"WI\"");
		assertFalse(out, out.contains("\"RegionLevelName\":\"Country\""));
		assertFalse(browser.get("/sfs/address/states?sCountry=US&sfsorgcode=ORG2").body().contains("stateList"));
	}

	@Test
	public void relatedTasksMergeIncludesExtensionsScreensPermissionsAndDynamicTasks() {
		// With a screen and an entity key, the merge adds the extension action, the screen tasks
		// and the context API output for Q1, and the names in the loop below must be left out.
		String out = browser.get("/sfs/relatedTasks?Entity=quote&ScreenID=quoteSummary&entityKey=Q1").body();
		assertContains(out, "\"ActionID\":\"quote/customEdit\"", "\"TaskID\":\"APPROVE_QUOTE\"",
				"\"TaskName\":\"Create QUOTE\",\"ValueAttribute\":\"0015\"", "\"TaskName\":\"Create OPPORTUNITY\"",
				"\"TaskID\":\"SHARE_QUOTE\",\"IsForScreen\":\"Y\"", "\"ScreenSeqNo\":\"2\"", "\"CategoryID\":\"SCREEN_HELP\"",
				"\"ContextApiOutput\":{\"Order\":{", "\"OrderHeaderKey\":\"Q1\"");
		for (String gone : new String[] { "OLD_ACTIONS", "COPY_QUOTE", "PRINT_QUOTE", "NOTES", "DynamicTask" })
			assertFalse(gone, out.contains(gone));

		// Without ScreenID only entity tasks are merged, NOTES included. Without Entity, no
		// relatedTasks output is written at all.
		out = browser.get("/sfs/relatedTasks?Entity=quote").body();
		assertContains(out, "\"TaskID\":\"NOTES\"");
		assertFalse(out, out.contains("ContextApiOutput") || out.contains("IsForScreen"));
		assertFalse(browser.get("/sfs/relatedTasks").body().contains("relatedTasks="));
	}

	@Test
	public void sortingDisplayKeysComeBackLocalized() {
		assertEquals("{\"SortingOrder\":{\"OrderBy\":[{\"Display\":\"Quote Number\",\"Name\":\"OrderNo\"},{\"Display\":\"Quote Name\","
				+ "\"Name\":\"OrderName\"},{\"Display\":\"Last Modified\",\"Name\":\"Modifyts\"}]}}",
				browser.get("/sfs/sorting?file=quoteList").body().trim());
		// An unknown sorting file gives an empty body.
		assertEquals("", browser.get("/sfs/sorting?file=noSuchList").body().trim());
	}

	@Test
	public void sessionCacheRunsTheMashupOncePerOrganization() {
		// The first call runs the mashup and keeps its answer. After the rename, the same
		// organization still gets the cached name, while ORG2 runs the mashup again and sees the
		// new one; the later calls omit mashupId.
		assertContains(browser.get("/sfs/cache/quote?mashupId=getAssociationRelationshipList").body(),
				"cachedQuote={\"Order\":{", "\"OrderName\":\"Cached quote\"");
		browser.post("/sfs/quote/modify", "quote", "{\"Order\":{\"OrderHeaderKey\":\"Q7\",\"OrderName\":\"Renamed\"}}");
		assertContains(browser.get("/sfs/cache/quote").body(), "\"OrderName\":\"Cached quote\"");
		assertContains(browser.get("/sfs/cache/quote?sfsorgcode=ORG2").body(), "\"OrderName\":\"Renamed\"");
	}
}
