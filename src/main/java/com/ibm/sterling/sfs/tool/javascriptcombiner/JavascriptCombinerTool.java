/*
 * Builds one combined JavaScript file and a rewritten jsb target from a set of JSB XML build
 * files. main parses the flags and loads every target element, first from the default builder
 * directories and then from the extension directory, into the shared targets map. It turns
 * loadAfter and requiredFor links into followups and depends entries, then walks the chosen
 * target's depends and followups recursively to collect include elements and script file paths in
 * load order. The paths are concatenated into one output file, the include elements are moved
 * under the chosen target, and that target's XML is written out as a text file. The steps must run
 * in this order, since each one reads attributes that the previous step set.
 */
package com.ibm.sterling.sfs.tool.javascriptcombiner;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.util.YFCCommon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JavascriptCombinerTool {

	
	/**
	 * Maps each target name to its target element. readJSB fills it, and a later file with the
	 * same name replaces the earlier entry. It is static, so every instance in the JVM shares it.
	 */
	private static Map<String,Element> targets = new HashMap<String,Element>();
	
	
	/**
	 * Script file paths of targets inside the skipped hierarchy. findDependants fills it, and
	 * concat reads it to leave those files out of the combined output.
	 */
	private List<String> excludeHierarchyList = new ArrayList<String>();

	String installDir = null;
	String targetName = null;
	String excludeTargetHierarchy = null;
	String extnJsbDir = null;
	String extnSrcDir = null;
	String defaultJsbDirPaths = null;
	String appRootDirPath = null;
	String combinedJScriptDirPath = null;
	/**
	 * Directories parsed from -defaultjsbdirpaths. Each one is the root prefixed to target file
	 * paths while its builder subdirectory is scanned for JSB files.
	 */
	List<File> defaultJsbDirs = new ArrayList<File>();

	/**
	 * call this tool with following arguments, sequence of args can be arbitrary:
	 * -installdir <our install directory>
	 * -targetname <our target name>
	 * -extnjsbdir <extension project jsb directory>
	 * -extnsrcdir <extension project src directory>
	 * -defaultjsbdirpaths "abs path 1|path 2". Each directory must contain a "builder" subdirectory
	 * -approotdir app root directory path
	 * 
	 * The combined javascripts and the new jsb target will be created in the app root directory path (absolute path)
	 * 
	 * @param args
	 * @throws IOException 
	 */
	public static void main(String[] args) throws IOException {

		// Only the argument count is checked here; parseArg and the checks below validate the
		// individual flags.
		if(args==null || args.length<2)
			throw new IllegalArgumentException("insufficient input arguments.");
		
		JavascriptCombinerTool t = new JavascriptCombinerTool();
		
		t.parseArg(args);
		
		
		if(YFCCommon.isVoid(t.installDir) || !new File(t.installDir).exists() || !new File(t.installDir).isDirectory())
			throw new IllegalArgumentException("invalid installation directory passed :"+t.installDir);
		
		if(YFCCommon.isVoid(t.targetName))
			throw new IllegalArgumentException("invalid jsb target Name passed :"+t.targetName);
		
		// Default directories are read first and the extension project afterwards, so on a name
		// clash the extension target replaces the default one in targets.
		for(File f : t.defaultJsbDirs)
			t.readFiles(f, new File(f,"builder"));
		
		// now we need to read files from the extension project
		if(!YFCCommon.isVoid(t.extnJsbDir) && new File(t.extnJsbDir).exists() && new File(t.extnJsbDir).isDirectory() &&
				!YFCCommon.isVoid(t.extnSrcDir) && new File(t.extnSrcDir).exists() && new File(t.extnSrcDir).isDirectory()) {
			
			t.readFiles(new File(t.extnSrcDir), new File(t.extnJsbDir));
			
		}
		
		
		// Must run before findDependants, which reads the followups and depends values that this
		// step appends.
		t.handleLoadAfterAndReqForTarget(t.targetName);
		
		
		// Index 0 holds the include elements and index 1 the script file paths, both in load
		// order.
		List[] outputArr = t.findDependants(t.excludeTargetHierarchy, t.targetName, false);
		Element target = targets.get(t.targetName);
		// The dependencies are now flattened into includes, so the old depends list is dropped.
		// Only the skipped hierarchy, if one was given, stays as a dependency, because its files
		// are left out of the combined file.
		target.removeAttribute("depends");
		

		if(!YFCCommon.isVoid(t.excludeTargetHierarchy))
			target.setAttribute("depends", t.excludeTargetHierarchy);
		
		for(int k=0;k<outputArr[0].size();k++){
			SCXmlUtils.importElement(target, (Element)outputArr[0].get(k));
			System.out.println(((Element)outputArr[0].get(k)).getAttribute("name"));
		}
		// find the combined javascripts
		
		String newMinifedFile = t.concat(t.appRootDirPath, outputArr[1], t.targetName);
		
		// The target now points at the combined file instead of its own script.
		target.setAttribute("file", newMinifedFile);
		
		t.writeNewTarget(t.appRootDirPath, target);

		
	}
	
	
	/**
	 * Flags may appear in any order, and unknown arguments are ignored. The value after a flag is
	 * not skipped, so the next iteration examines it again as a possible flag.
	 */
	private void parseArg(String[] arr) {
		
		if(arr==null || arr.length==0)
			throw new IllegalArgumentException("no argument passed");
		
		for(int i=0;i<arr.length;i++){
		
			String curr = arr[i];
			
			if(YFCCommon.isVoid(curr))
				continue;
			
			if(curr.equals("-installdir")){
			
				if(arr.length <= (i+1))
					throw new IllegalArgumentException("no install dir passed");
				
				installDir = arr[i+1];
				
				System.out.println("installation dir:"+installDir);
				
			}
			else if(curr.equals("-targetname")){
				
				if(arr.length <= (i+1))
					throw new IllegalArgumentException("no jsb target name passed");
				
				targetName = arr[i+1];
				
				System.out.println("jsb target name:"+targetName);
				
			}else if(curr.equals("-skiptarget")){
				
				if(arr.length <= (i+1))
					throw new IllegalArgumentException("no taget passed for skipping");
				
				excludeTargetHierarchy = arr[i+1];
				
				System.out.println("jsb target hieararchy excluded:"+excludeTargetHierarchy);
				
			}else if(curr.equals("-extnjsbdir")){
				
				if(arr.length <= (i+1))
					throw new IllegalArgumentException("no extn jsb directory passed");
				
				extnJsbDir = arr[i+1];
				
				System.out.println("extn jsb directory:"+extnJsbDir);
				
			}else if(curr.equals("-extnsrcdir")){
				
				if(arr.length <= (i+1))
					throw new IllegalArgumentException("no extn source directory passed");
				
				extnSrcDir = arr[i+1];
				
				System.out.println("extn source directory:"+extnSrcDir);
				
			}else if(curr.equals("-defaultjsbdirpaths")){
				
				if(arr.length <= (i+1))
					throw new IllegalArgumentException("no default jsb builder directories passed");
				
				defaultJsbDirPaths = arr[i+1];
				
				System.out.println("default jsb builder directory paths:"+defaultJsbDirPaths);
				
			}else if(curr.equals("-approotdir")){
				
				if(arr.length <= (i+1))
					throw new IllegalArgumentException("app root directory path not passed");
				
				appRootDirPath = arr[i+1];
				
				System.out.println("app root directory path:"+appRootDirPath);
				
			}else if(curr.equals("-combinedjscriptreldir")){
				
				if(arr.length <= (i+1))
					throw new IllegalArgumentException("relative dir path for generated combined js files not passed.");
				
				combinedJScriptDirPath = arr[i+1];
				
				System.out.println("relative dir path for generated combined js files:"+combinedJScriptDirPath);
				
			}
		}
		
		// -installdir and -targetname are checked in main; the remaining required values are
		// checked here.
		if(YFCCommon.isVoid(defaultJsbDirPaths))
			throw new IllegalArgumentException("no default jsb builder directories passed."+defaultJsbDirPaths);
		
		if(YFCCommon.isVoid(appRootDirPath) || !new File(appRootDirPath).exists() || !new File(appRootDirPath).isDirectory())
			throw new IllegalArgumentException("a valid app root directory not passed"+appRootDirPath);
		
		if(YFCCommon.isVoid(combinedJScriptDirPath))
			throw new IllegalArgumentException("relative dir path for generated combined js files not passed."+combinedJScriptDirPath);
		
		// Splits on '|', so "/a|/b" gives two directories. Empty tokens are skipped, but any path
		// that is not an existing directory stops the run.
		StringTokenizer tk = new StringTokenizer(defaultJsbDirPaths, "|");
		
		while(tk.hasMoreTokens()){
			
			String token = tk.nextToken();
			
			if(YFCCommon.isVoid(token))
				continue;
			
			File f = new File(token);
			
			if(!f.exists() || !f.isDirectory())
				throw new IllegalArgumentException("not a valid jsb builder directory:"+token);
			
			defaultJsbDirs.add(f);
			
		}
		
		if(defaultJsbDirs.size()==0)
			throw new IllegalArgumentException("could not find default jsb builder directories in input.");
		
	}

	
	/**
	 * Writes the target's XML to new_jsb_target_<name>.txt in rootDir, replacing any existing file
	 * of that name.
	 */
	private void writeNewTarget(String rootDir, Element target) throws FileNotFoundException {
		
		
		String str = SCXmlUtils.getString(target);
		
		File targFile = new File(rootDir+File.separator+"new_jsb_target_"+target.getAttribute("name")+".txt");
		
		PrintWriter pw = null;
		
		try{
			pw = new PrintWriter(new FileOutputStream(targFile));
			
			pw.write(str);
			
			System.out.println("Wrote new generated jsb target at:"+targFile);
		}finally{
			if(pw!=null)
				pw.close();
		}
		
		
	}


	/**
	 * Appends the lines of each file in minifiedFiles to one output file and returns that file's
	 * path relative to rootDir, with '/' separators. Files from the skipped hierarchy and repeated
	 * paths are left out, so the first occurrence of a path fixes its position.
	 */
	@SuppressWarnings("unchecked")
	private String concat(String rootDir, List minifiedFiles, String targetName) throws IOException {
		
		System.out.println("relative path for generated combined js:"+ combinedJScriptDirPath);
		
		Set<String> done = new LinkedHashSet<String>();
		
		
		PrintWriter pw = null;
		
		// rootDir and this string are joined without a separator, so combinedJScriptDirPath needs
		// a leading separator. For example, "/js" with target "app" gives
		// "/js/output_app_minified.js" on Unix, which is then appended to rootDir.
		String str = combinedJScriptDirPath+File.separator+"output_"+targetName+"_minified.js";
		
		File finalFile = new File(rootDir+str);
		
		
		// The output directory is not created here; it must already exist.
		if(!(finalFile.getParentFile().exists() && finalFile.getParentFile().isDirectory()))
			throw new RuntimeException("Non existant path found for writing combined js files:"+finalFile);
		
		try{
		
			pw = new PrintWriter(new FileOutputStream(finalFile));
			for(int i=0;i<minifiedFiles.size();i++){
				
				BufferedReader br = null;
				try{
				
				String completePath = (String)minifiedFiles.get(i);
				// Exclusion is checked before the duplicate check, so an excluded path is never
				// added to done.
				if(excludeHierarchyList.contains(completePath)){
					System.out.println("hierachry, skipping:"+completePath);
					continue;
				}
					
				if(done.contains(completePath)){
					System.out.println("Already included, skipping:"+completePath);
					continue;
				}
				System.out.println("concatenating :"+completePath);
				br = new BufferedReader(new FileReader(new File(completePath)));
				
				String line = br.readLine();
				
				while(line!=null){
					pw.println(line);
					line = br.readLine();
				}
				// The path is recorded only after the whole file has been copied.
				done.add(completePath);
				}finally{
					if(br!=null)
						br.close();
				}
			}
			
		}finally{
			if(pw!=null)
				pw.close();
		}
		
		System.out.println("Wrote new combined js file :"+finalFile);
		
		// Backslashes become '/', so the value stored in the target's file attribute has the same
		// form on Windows and Unix.
		return str.replace('\\', '/');
	}


	/**
	 * Recursively collects the include elements and script file paths of targetName and of
	 * everything it depends on or is followed by. Depends lists are inserted at the front and
	 * followups appended, so for A with depends "B;C" and followups "D" the paths come out as C,
	 * B, A, D. The excludeHierarchy flag turns on at the target named excludeTargetHierarchy and
	 * is passed down, so that target and its whole subtree go into excludeHierarchyList.
	 */
	private List[] findDependants(String excludeTargetHierarchy,String targetName, boolean excludeHierarchy) {
	
		List<Element> sourceFiles = new ArrayList<Element>();
		
		List<String> minifiedFiles = new ArrayList<String>();
		if(!YFCCommon.isVoid(excludeTargetHierarchy) && targetName.equals(excludeTargetHierarchy))
			excludeHierarchy=true;
		
		Element target = targets.get(targetName);
		
		if(target==null)
			throw new IllegalArgumentException("no such target found in the JSBs:"+targetName);
		
		ArrayList<Element> includeElements = SCXmlUtils.getChildren(target, "include");
		
		for(Element child : includeElements){
			
			// Include elements are detached from their target, so a target reached a second time
			// through another path contributes no includes. Its repeated file paths are dropped
			// later by concat.
			SCXmlUtils.removeNode(child);
			
			sourceFiles.add(child);
			
		}
		
		if(excludeHierarchy)
			excludeHierarchyList.add(target.getAttribute("file"));
		
		minifiedFiles.add(target.getAttribute("file"));

		
		String dependsStr = target.getAttribute("depends");
			
		if(!YFCCommon.isVoid(dependsStr)){
			
			StringTokenizer tokenizer = new StringTokenizer(dependsStr, ";");
			
			while(tokenizer.hasMoreTokens()){
				
				String token = tokenizer.nextToken();
				
				if(YFCCommon.isVoid(token))
					continue;
				
				List[] outputArr = findDependants(excludeTargetHierarchy, token, excludeHierarchy);
				sourceFiles.addAll(0, outputArr[0]);
				minifiedFiles.addAll(0, outputArr[1]);
			}
		}

		String followupStr = target.getAttribute("followups");
		
		if(!YFCCommon.isVoid(followupStr)){
			
			StringTokenizer tokenizer = new StringTokenizer(followupStr, ";");
			
			while(tokenizer.hasMoreTokens()){
				
				String token = tokenizer.nextToken();
				
				if(YFCCommon.isVoid(token))
					continue;
				
				List[] outputArr = findDependants(excludeTargetHierarchy, token, excludeHierarchy);
				
				sourceFiles.addAll(outputArr[0]);
				minifiedFiles.addAll(outputArr[1]);

			}
		}
		
		
		if(!YFCCommon.isVoid(excludeTargetHierarchy) && targetName.equals(excludeTargetHierarchy))
			excludeHierarchy=false;
		

		return new List[]{sourceFiles,minifiedFiles};
	}



	/**
	 * Scans jsbDir recursively for .jsb files, keeping the same rootDir at every level. jsbDir
	 * must be an existing directory, because listFiles returns null otherwise.
	 */
	private void readFiles(File rootDir, File jsbDir) throws IOException{
		
		File[] files = jsbDir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String name) {
				
				if(new File(dir,name).isDirectory())
					return true;
				
				if(name==null || name.trim().length()<=0 || new File(dir,name).isDirectory() || !(name.toLowerCase().endsWith(".jsb")))
					return false;
				
				return true;
				
			}
		});
		
		for(File file : files )
			if(file.isDirectory())
				readFiles(rootDir, file);
			else
				readJSB(rootDir,file);
		
	}


	/**
	 * Registers each named target of one JSB file. Its file attribute is prefixed with rootDir's
	 * path by plain concatenation, so the attribute needs a leading separator to form a valid
	 * path.
	 */
	private void readJSB(File rootDir, File jsbFile) throws IOException{
		
		InputStream iStream = new FileInputStream(jsbFile);
		Document doc;
		try (iStream) {
			doc = SCXmlUtils.createFromStream(iStream);
		}
		
		Element docEle = doc.getDocumentElement();
		
		ArrayList<Element> childTargets = SCXmlUtils.getChildren(docEle,"target");
		
		for(Element child : childTargets){
			
			// A target without a name ends processing of this file, so any later targets in it are
			// not registered.
			if(child==null || YFCCommon.isVoid(child.getAttribute("name")))
				break;
			child.setAttribute("file", rootDir.getPath()+child.getAttribute("file"));
			targets.put(child.getAttribute("name"), child);
			
		}
		
	}

	
	
	/**
	 * Applies the loadAfter and requiredFor rewriting to every loaded target. Only the elements
	 * change, not the map, so iterating the key set stays valid.
	 */
	private void handleLoadAfterAndReqForTarget(String originalTargetPassed){
		
		Iterator<String> itr = targets.keySet().iterator();
		
		while(itr.hasNext()){
			
			String targetName = itr.next();
			Element target = targets.get(targetName);
			
			handleLoadAfterAndReqForTarget(target, originalTargetPassed);
			
			
		}
		
		
	}


	/**
	 * Turns reverse links into forward ones. If X has loadAfter "Y", X is appended to Y's
	 * followups; if X has requiredFor "Z", X is appended to Z's depends. Links naming the
	 * requested target are skipped, so that target gains no followups or depends this way. A name
	 * that is not in the map stops the run.
	 */
	private void handleLoadAfterAndReqForTarget(Element targEle, String originalTargetPassed) {
		
		
		String loadAfter = targEle.getAttribute("loadAfter");
		String requiredFor = targEle.getAttribute("requiredFor");
		
		
		if(!YFCCommon.isVoid(loadAfter)){
			
			StringTokenizer tokenizer = new StringTokenizer(loadAfter, ";");
			
			while(tokenizer.hasMoreTokens()){
			
				String token = tokenizer.nextToken();
				
				if(YFCCommon.isVoid(token) || token.equals(originalTargetPassed))
					continue;
				
				Element lfTarg = targets.get(token);
				if(lfTarg==null)
					throw new IllegalArgumentException("could not find token:"+token+", given in loadAfter of token:"+targEle.getAttribute("name"));
				
				appendAttribute(lfTarg,"followups",targEle.getAttribute("name"));
				
			}
			
		}
		
		
		if(!YFCCommon.isVoid(requiredFor)){
			
			StringTokenizer tokenizer = new StringTokenizer(requiredFor, ";");
			
			while(tokenizer.hasMoreTokens()){
			
				String token = tokenizer.nextToken();
				
				if(YFCCommon.isVoid(token) || token.equals(originalTargetPassed))
					continue;
				
				Element rfTarg = targets.get(token);
				if(rfTarg==null)
					throw new IllegalArgumentException("could not find token:"+token+", given in requiredFor of token:"+targEle.getAttribute("name"));
				
				appendAttribute(rfTarg,"depends",targEle.getAttribute("name"));
				
			}
			
		}
	}


	/**
	 * Joins with ';', so an existing "A" plus "B" gives "A;B". An empty attribute simply receives
	 * the value.
	 */
	private void appendAttribute(Element el, String attrName, String appendVal) {
		
		if(YFCCommon.isVoid(el.getAttribute(attrName)))
			el.setAttribute(attrName, appendVal);
		else
			el.setAttribute(attrName, el.getAttribute(attrName)+";"+appendVal);
		
	}
	
}
