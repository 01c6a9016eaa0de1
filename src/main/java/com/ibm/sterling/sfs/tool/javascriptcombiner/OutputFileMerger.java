/*
 * Merges several XML files into one. The '|'-separated paths from -filepathstomerge are checked,
 * each file's root element is imported as a child of a new "project" root, and the result is
 * written to -outputfile. parseArg must run before mergeFiles, which reads the list that parseArg
 * fills.
 */
package com.ibm.sterling.sfs.tool.javascriptcombiner;

import com.obbenor.framework.utils.SCXmlUtils;
import com.yantra.yfc.util.YFCCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

public class OutputFileMerger {

	private String  filePathsToMerge = null;
	private String outputFilePath = null;
	private List<File> filesToMerge = new ArrayList<File>();
	
	
	public static void main(String args[]) throws IOException{
		
		OutputFileMerger o = new OutputFileMerger();
		
		o.parseArg(args);
		
		o.mergeFiles();
	}

	
	/**
	 * Unknown arguments are ignored and empty tokens are skipped. A path that is missing or is a
	 * directory stops the run.
	 */
	private void parseArg(String[] args) {
		
		if(args==null || args.length<2)
			throw new IllegalArgumentException("insufficient arguments passed.");
		
		for(int k=0; k<args.length; k++){
			
			if("-filepathstomerge".equals(args[k])){
				
				if(args.length<=k+1)
					throw new IllegalArgumentException("file paths to merge not passed.");
				
				filePathsToMerge = args[k+1];
				
			}else if("-outputfile".equals(args[k])){
				if(args.length<=k+1)
					throw new IllegalArgumentException("output file path not passed.");
				
				outputFilePath = args[k+1];
			}
			
		}
		
		if(YFCCommon.isVoid(outputFilePath))
			throw new IllegalArgumentException("output file path not passed."+outputFilePath);
		
		if(YFCCommon.isVoid(filePathsToMerge))
			throw new IllegalArgumentException("file paths to merge not passed."+filePathsToMerge);
		
		// For example, "a.xml|b.xml" gives two files, merged in that order.
		StringTokenizer tokenizr = new StringTokenizer(filePathsToMerge, "|");
		
		while(tokenizr.hasMoreTokens()){
			
			String token = tokenizr.nextToken();
			
			if(YFCCommon.isVoid(token))
				continue;
			
			File f = new File(token);
			
			if(!f.exists() || f.isDirectory())
				throw new IllegalArgumentException("No such file found for merging:"+token);
			
			filesToMerge.add(f);
			
		}
		
		if(filesToMerge.size()==0)
			throw new IllegalArgumentException("No files found for merging.");
		
	}


	/**
	 * Missing parent directories of the output file are created, and an existing output file is
	 * replaced.
	 */
	private void mergeFiles() throws IOException{
		
		File outFile = new File(outputFilePath);
		
		File parentDir = outFile.getParentFile();
		if(parentDir!=null)
			parentDir.mkdirs();
		
		Document root = SCXmlUtils.createDocument("project");
		
		for(File f : filesToMerge){
			
			Document doc = readXMlFile(f);
			
			SCXmlUtils.importElement(root.getDocumentElement(), doc.getDocumentElement());
			
		}
		
		String str = SCXmlUtils.getString(root);
		
		PrintWriter pw = null;
		
		try{
			pw = new PrintWriter(new FileOutputStream(outFile));
			
			pw.write(str);
			
		}finally{
			if(pw!=null)
				pw.close();
		}
		
	}


	/**
	 * Parses one file into a DOM document, closing the stream even when parsing fails.
	 */
	private Document readXMlFile(File file) throws IOException {

		InputStream iStream = null;
		
		try{
			iStream = new FileInputStream(file);
			
			Document doc = SCXmlUtils.createFromStream(iStream);
			
			return doc;
			
		}finally{
			
			if(iStream != null )
				iStream.close();
		}
		
	}
	
}
