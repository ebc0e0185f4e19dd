/*
 * Holds one comma-separated row of parser results: file and method identifiers, the numeric values
 * in column order, and a defected marker. DefectMatcher fills one per input row, then builds
 * per-file summary rows without a method, and toString writes either kind back as a CSV line.
 */
package com.ralvara.prest.defect.model;

import java.util.ArrayList;
import java.util.List;

public class LineObject {
	
	private String fileName;
	private String fileId;
	
	private String methodName;
	private String methodId;
	
	private List<Double> parseResultList = new ArrayList<Double>(22);
	
	private String defected;
	
	public void addParseResult(double pResult) {
		parseResultList.add(pResult);
	}
	
	//-------------------------------------------------------------------------
	// Getters and Setters
	//-------------------------------------------------------------------------
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public String getMethodId() {
		return methodId;
	}
	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}
	/**
	 * Returns the stored list itself, so callers that add to it change this row.
	 */
	public List<Double> getParseResultList() {
		return parseResultList;
	}


	public void setParseResultList(List<Double> parseResultList) {
		this.parseResultList = parseResultList;
	}

	public String getDefected() {
		return defected;
	}
	public void setDefected(String defected) {
		this.defected = defected;
	}
	
	
	@Override
	public String toString() {
		String result = fileName + "," + fileId;
		// Summary rows never set methodName, so these two columns are dropped, matching the header
		// from modifyHeader.
		if (methodName != null) {
			result += "," + methodName + "," + methodId;
		}
		
		for (Double parseResult : parseResultList) {
			result +=  "," + parseResult; 
		}
		
		// The defected marker always comes last; if it was never set, the text null is written.
		result +=  "," + defected;
		
		return result;
	}
	

}
