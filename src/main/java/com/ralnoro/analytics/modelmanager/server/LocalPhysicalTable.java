/*
 * Describes one table named by a data source string of the form sas:libref.member:sas-library, and
 * hands library lookups to a LocalFileLibrary built from the same string. getColumns reads column
 * metadata live: it opens a workspace session through the injected factory, submits the libref
 * statement or the repository's startup code, runs a zero-row select and turns each variable into
 * a ColumnDTO. The remote model management, configuration and workspace factory come through
 * setters, and all three must be set before getColumns runs, since it uses each one without a null
 * check.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.metadata.ColumnDTO;
import com.ralnoro.analytics.modelmanager.metadata.LocalFileLibrary;
import com.ralnoro.analytics.modelmanager.metadata.MMLibraryInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMPhysicalTableInterface;
import com.ralnoro.sg.datamodel.impl.SgDataModel;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.util.ArrayList;
import java.util.List;

public class LocalPhysicalTable implements MMPhysicalTableInterface{
	
	/**
	 * Built once in the constructor from the data source string and never replaced.
	 */
	private MMLibraryInterface library;
	/** Data source in the form of sas:librefname.membername:sas-library  ****/
	private String dataSource;
	/**
	 * Override used only by getColumns; when it is null or empty, the repository startup code is
	 * submitted instead.
	 */
	private String librefStatement;
	
	private RemoteModelManagementImpl remoteModelManagement;
	private Configuration configuration;
	private WorkspaceFactoryServiceInterface workSpaceFactoryService;
	
	public LocalPhysicalTable(String dataSource){
		this.dataSource = dataSource;
		
		library = new LocalFileLibrary(dataSource);
	}

	public List<ColumnDTO> getColumns() {
		WorkspaceServiceInterface workspace = null;
		try {
			String libStatement = librefStatement;
			if( libStatement == null || libStatement.equals("") ){		
				//no libref statement set, so fall back to the repository's startup code
				 libStatement = getRemoteModelManagement().getRepository().getStartupCode();
			}
			//use the workspace server configured by logical name
			workspace = workSpaceFactoryService.newWorkspaceByLogicalName(getConfiguration().getLogicalWorkspaceServerName());
			LanguageServiceInterface languageService = workspace.getLanguageService(null);
			SubmitType code = new SubmitType();
			// A null startup code is sent as an empty source line rather than skipped.
			code.setSourceLine(libStatement == null ? "" : libStatement);
			languageService.submit(code);
					
			// The where 1=0 clause returns no rows, so the data model carries only the variable
			// names, types, labels and formats.
			SgDataModel dataModel = remoteModelManagement.createResultsSetDataBySql(0, "select * from " + library.getLibref() +'.'+ getName() + " where 1=0", workspace);
			List<ColumnDTO> columns = new ArrayList<ColumnDTO>();
			for (int i = 0; i < dataModel.getNumVars(); i++) {
				ColumnDTO column = new ColumnDTO();
				column.setName(dataModel.getVarName(i));
				String type = dataModel.getVarType(i);
				// Only these two type strings are shortened, to N and C; any other type string is
				// stored unchanged.
				if ("Numeric Variable".equals(type))
					type = "N";
				else if ("Character Variable".equals(type))
					type = "C";
				column.setSasColumnType(type);
				column.setLabel(dataModel.getVarLabel(i));
				column.setSasColumnFormat(dataModel.getVarFormat(i).toString());
				column.setDescription("");
				// Every column gets length 8, whatever its type or format.
				column.setSasColumnLen(8);
				columns.add(column);
			}
			return columns;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			// The session is destroyed on success and on failure, so each call opens and releases
			// its own workspace.
			if (workspace != null)
				workspace.destroy();
		}
	}

	@Override
	public MMLibraryInterface getLibrary() {
		return library;
	}
	
	@Override
	public String getName() {
		//dataSource is sas:librefname.membername:sas-library
		String librefDotMember = dataSource.substring(0, dataSource.indexOf(":sas-library"));
		// Both indexOf calls see the same prefix, so for sas:mylib.scores:sas-library the prefix
		// is sas:mylib.scores and the name is scores.
		return librefDotMember.substring(dataSource.indexOf(".") + 1);
	}

	public String getLibraryName() {
		return library.getName();
	}

	@Override
	public String getLibref() {
		return library.getLibref();
	}
	
	public String getDataSource() {
		return dataSource;
	}

	@Override
	public String getLibrefDotTable() {		
		return new StringBuilder(getLibref())
				.append(".")
				.append(getName()).toString();
	}

	@Override
	public String getLibrefStatement()  {
		// Reads the repository startup code on every call and does not consult the value given to
		// setLibrefStatement; any failure is rethrown unchecked.
		try {
			return remoteModelManagement.getRepository().getStartupCode();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void setLibrefStatement(String librefStatement){
		this.librefStatement = librefStatement;
	}

	public RemoteModelManagementImpl getRemoteModelManagement() {
		return remoteModelManagement;
	}

	public void setRemoteModelManagement(
			RemoteModelManagementImpl remoteModelManagement) {
		this.remoteModelManagement = remoteModelManagement;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public WorkspaceFactoryServiceInterface getWorkSpaceFactoryService() {
		return workSpaceFactoryService;
	}

	public void setWorkSpaceFactoryService(
			WorkspaceFactoryServiceInterface workspaceFactoryService) {
		this.workSpaceFactoryService = workspaceFactoryService;
	}

	public String getSbipPath() {
		return "";
	}

	public String getReposId() {
		return "";
	}

}
