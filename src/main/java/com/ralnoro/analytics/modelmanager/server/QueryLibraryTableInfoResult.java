package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.score.ExecutionResultsImpl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * This class holds the return value from the SAS code that 
 * retrieves the library table information from the SAS program.
 * It's used to store the field information, normally, the field name 
 * and the field type, for a certain library table. In addition, it 
 * also holds the execution result from the SAS program.
 */
public class QueryLibraryTableInfoResult implements Serializable {

	/**
	 * The library table information, including the detail field information, 
	 * normally, the field name and the field type, as a Map of String lists.
	 */
	public Map<String, List<String>> libraryTableInfo;

	/**
	 * The execution result from the SAS program for this table.
	 */
	public ExecutionResultsImpl executionResult;
}
