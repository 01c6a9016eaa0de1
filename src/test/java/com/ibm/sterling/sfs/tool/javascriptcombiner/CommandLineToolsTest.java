/*
 * Builds a small tree of JSB project files and scripts in a temporary folder, then runs the
 * JavaScript combiner and the XML file merger through their static main methods and compares the
 * files they write. Before each test, the rule supplies a fresh folder and the @Before method
 * fills it, so every path is taken relative to root. Refusals are checked by the exact message of
 * the exception thrown out of main.
 */
package com.ibm.sterling.sfs.tool.javascriptcombiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs both build tools through their main methods, as the README's command lines do.
 */
public class CommandLineToolsTest {

	/**
	 * JUnit creates a new folder before each test and deletes it afterwards, so outputs written by
	 * one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;

	@Before
	public void makeJsbFolders() throws IOException {
		root = tmp.getRoot();
		// Target graph for the load-order test: util depends on base, ui depends on util and base
		// and names charts as a followup, and charts depends on legacy, which the arguments mark
		// as skipped.
		write("default/builder/core.jsb", "<project>"
				+ "<target name=\"base\" file=\"/js/base.js\"><include name=\"base.js\"/></target>"
				+ "<target name=\"util\" file=\"/js/util.js\" depends=\"base\"><include name=\"util.js\"/></target>"
				+ "<target name=\"ui\" file=\"/js/ui.js\" depends=\"util;base\" followups=\"charts\"><include name=\"ui.js\"/></target>"
				+ "<target name=\"charts\" file=\"/js/charts.js\" depends=\"legacy\"><include name=\"charts.js\"/></target>"
				+ "<target name=\"legacy\" file=\"/js/legacy.js\"><include name=\"legacy.js\"/></target></project>");
		// Extension targets hook into that graph by name: after must load after util, and req is
		// required for charts. Their sources sit under extn/src/js, below the folder passed as
		// -extnsrcdir.
		write("extn/jsb/extn.jsb", "<project>"
				+ "<target name=\"after\" file=\"/js/after.js\" loadAfter=\"util\"><include name=\"after.js\"/></target>"
				+ "<target name=\"req\" file=\"/js/req.js\" requiredFor=\"charts\"><include name=\"req.js\"/></target></project>");
		for (String f : new String[] { "base", "util", "ui", "charts", "legacy" })
			write("default/js/" + f + ".js", "// " + f + "\n");
		for (String f : new String[] { "after", "req" })
			write("extn/src/js/" + f + ".js", "// " + f + "\n");
		// Created up front as the folder named by -approotdir plus -combinedjscriptreldir, where
		// the combined script is read from.
		new File(root, "app/combined").mkdirs();
	}

	private void write(String path, String text) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Flags and values alternate. Only the target name and the default JSB folder vary, so one
	 * helper serves the success case and the bad-folder and bad-target refusals.
	 */
	private String[] combinerArgs(String target, String defaultDirs) {
		return new String[] { "-installdir", root.getPath(), "-targetname", target, "-skiptarget", "legacy",
				"-defaultjsbdirpaths", defaultDirs, "-extnjsbdir", root + "/extn/jsb", "-extnsrcdir",
				root + "/extn/src", "-approotdir", root + "/app", "-combinedjscriptreldir", "/combined" };
	}

	@Test
	public void combinerWritesTheTargetAndItsDependenciesInLoadOrder() throws IOException {
		JavascriptCombinerTool.main(combinerArgs("ui", root + "/default"));

		// Order traced from the JSB files: base comes before util, after follows util directly,
		// then ui, then req just ahead of charts. Legacy is skipped, so its text is absent even
		// though charts depends on it.
		assertEquals("// base\n// util\n// after\n// ui\n// req\n// charts\n", read("app/combined/output_ui_minified.js"));
		// The generated target lists the skipped target as a depends entry, keeps legacy.js in its
		// include list just before charts.js, and points its file attribute at the combined
		// script.
		String target = read("app/new_jsb_target_ui.txt");
		assertTrue(target, target.contains("depends=\"legacy\""));
		assertTrue(target, target.contains("file=\"/combined/output_ui_minified.js\""));
		assertTrue(target, target.contains("<include name=\"base.js\"/><include name=\"util.js\"/><include name=\"after.js\"/>"
				+ "<include name=\"ui.js\"/><include name=\"req.js\"/><include name=\"legacy.js\"/><include name=\"charts.js\"/>"));
	}

	@Test
	public void combinerRefusesMissingArgumentsFoldersAndTargets() throws IOException {
		expectRefusal(new String[] { "-targetname" }, "insufficient input arguments.");
		expectRefusal(combinerArgs("ui", root + "/nowhere"), "not a valid jsb builder directory:" + root + "/nowhere");
		expectRefusal(combinerArgs("unknown", root + "/default"), "no such target found in the JSBs:unknown");
	}

	/**
	 * fail throws an AssertionError, which the catch for IllegalArgumentException does not take,
	 * so an accepted argument list still fails the test.
	 */
	private void expectRefusal(String[] args, String message) throws IOException {
		try {
			JavascriptCombinerTool.main(args);
			fail("accepted " + String.join(" ", args));
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void mergerWrapsTheFilesUnderOneProjectInArgumentOrder() throws IOException {
		write("a.xml", "<a x=\"1\"><b/></a>");
		write("c.xml", "<c/>");
		// The pipe separates the input paths. The merged output keeps argument order, c before a,
		// and the out folder exists only if the merger makes it.
		OutputFileMerger.main(new String[] { "-filepathstomerge", root + "/c.xml|" + root + "/a.xml", "-outputfile",
				root + "/out/merged.xml" });

		assertEquals("<project><c/><a x=\"1\"><b/></a></project>", read("out/merged.xml"));
	}

	@Test
	public void mergerRefusesMissingArgumentsAndFiles() {
		// fail raises an Error, not an Exception, so it escapes this catch. The expected message
		// ends with the text null appended after the sentence.
		try {
			OutputFileMerger.main(new String[] { "-outputfile", root + "/out.xml" });
			fail();
		} catch (Exception e) {
			assertEquals("file paths to merge not passed.null", e.getMessage());
		}
		try {
			OutputFileMerger.main(new String[] { "-filepathstomerge", root + "/none.xml", "-outputfile", root + "/out.xml" });
			fail();
		} catch (Exception e) {
			assertEquals("No such file found for merging:" + root + "/none.xml", e.getMessage());
		}
	}
}
