/*
 * Registers an analytical model or a project as a MiningResult metadata object. It builds an
 * AddMetadata XML request and sends it through the IOMI DoRequest call. Both public register
 * methods hand the work to generateOmsXml, which puts the names, mining attributes, extensions,
 * score code and XSL-transformed input and output variable tables into one string; register then
 * cuts the new object's id out of the response text. The iomi handle and repoId are the shared
 * state, and only the two-argument constructor sets them, so register needs an instance built that
 * way.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.metadata.MMFolderInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.MetadataUtil;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.ContentInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;

public class OMSModelPublisher implements ModelPublisherInterface {
	private static final String className = OMSModelPublisher.class.getName();
	/**
	 * Derived from the package, for example com.ralnoro.analytics.modelmanager.server.Resources.
	 */
	private static final String resourceBundleName = className.substring(0, className.lastIndexOf(".")) + ".Resources";
	private static Logger logger = LogManager.getLogger(className);
	/**
	 * The connection that both register methods submit their request through.
	 */
	private IOMI iomi;
	/**
	 * Written into the Reposid element of every request; a null value is written as the literal
	 * text null by xmlValue.
	 */
	private String repoId;
	/**
	 * Used as the SourceCode element's Name, where it follows a leading space.
	 */
	private static String SAS_SCORE_FILE = "pathScoreCode.txt";

	public OMSModelPublisher(){}
	
	public OMSModelPublisher(IOMI iomi, String repoId) {
		this.iomi = iomi;
		this.repoId = repoId;
	}

	/**
	 * Leaves iomi and repoId unset, like the no-argument constructor; the argument is not stored.
	 */
	public OMSModelPublisher(RemoteModelManagementImpl app) {

	}

	@Override
	public void register(AnalyticalModelInterface model) throws RemoteException, ServiceException {
		// Discards the returned id; with a null parentID the request carries no Trees reference.
		register(model, null, null, false);
	}

	@Override
	public String register(AnalyticalModelInterface model, String parentID, Map userAttributes,  boolean udf)
			throws RemoteException, ServiceException {
		StringHolder strholder = new StringHolder();
		String regXml = generateOmsXml(model, parentID, userAttributes, udf, null);
		logger.debug(" Oms request xml is: " + regXml);
		try {
			// DoRequest writes the response XML into strholder.value, which the id extraction
			// below reads.
			iomi.DoRequest(regXml, strholder);
		} catch (GenericError e) {
			e.printStackTrace();
			// GenericError is rethrown as ServiceException with the same message, so callers
			// handle one exception type.
			throw new ServiceException(e.getMessage());
		}

		// the new object's id follows the first Id=" in the response
		int start = strholder.value.indexOf("Id=\"");
		// Takes a fixed 17 characters after the first Id=" match: if the match starts at index 40,
		// the id is the characters at indexes 44 through 60, whatever the real id length.
		String resultID = strholder.value.substring(start + 4, start + 21);

		logger.debug(" Oms return xml is: " + strholder.value);
		return resultID;
	}

	public String register(ProjectInterface model, String parentID, Map userAttributes, boolean udf, 
			AnalyticalModelInterface championOrChallengerModel) throws RemoteException, ServiceException {
		StringHolder strholder = new StringHolder();
		// championOrChallengerModel must be non-null here, because generateOmsXml dereferences it
		// for every project.
		String regXml = generateOmsXml(model, parentID, userAttributes, udf, championOrChallengerModel);

		logger.debug(" Oms request xml is: " + regXml);
		try {
			iomi.DoRequest(regXml, strholder);
		} catch (GenericError e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage());
		}

		int start = strholder.value.indexOf("Id=\"");
		String resultID = strholder.value.substring(start + 4, start + 21);

		logger.debug(" Oms return xml is: " + strholder.value);
		return resultID;
	}

	/**
	 * Returns the complete AddMetadata request as one string; the parts come in a fixed order:
	 * MiningResult attributes, Extensions, SourceCode, the input table, the output table, and then
	 * Trees.
	 */
	private String generateOmsXml(MMFolderInterface model, String parentID, Map userAttributes, boolean udf, AnalyticalModelInterface championOrChallengerModel) throws RemoteException, ServiceException{		
		StringBuffer regxml = new StringBuffer("<AddMetadata> <Metadata> ");
		ContentInterface inputContent = null;
		ContentInterface outputContent = null;
		// These defaults stay in place when model is neither type, so the request then has only
		// the name, description and extensions, plus a SourceCode element with empty text, because
		// "" is not null.
		String scoreCode = "";
		String miningFunction = "";
		String miningTool = "";
		String miningAlgorithm = "";
		if(model instanceof AnalyticalModelInterface) {
			AnalyticalModelInterface analyticalModel = (AnalyticalModelInterface)model;
			inputContent= analyticalModel.getModelInputAsStream();
			outputContent = analyticalModel.getModelOutputAsStream();
			scoreCode = analyticalModel.getSourceCodeAsString();
			miningFunction = analyticalModel.getModelFunction();
			miningAlgorithm = analyticalModel.getModelAlgorithm();	
			miningTool = analyticalModel.getModelTool();
		}
		else if(model instanceof ProjectInterface) {
			ProjectInterface project = (ProjectInterface)model;
			// fall back to the champion/challenger model when the project has no input/output
			inputContent = project.getProjectInputAsStream();
			if(inputContent==null)
				inputContent = championOrChallengerModel.getModelInputAsStream();
			outputContent = project.getProjectOutputAsStream();
			if(outputContent==null)
				outputContent = championOrChallengerModel.getModelOutputAsStream();
			// udf selects the project's user-defined-function code; otherwise the score code is
			// produced for the given champion or challenger model.
			if(udf)
				scoreCode = project.getUDFCodeAsString();
			else
				scoreCode = project.getScoreCodeAsString(championOrChallengerModel);
			miningFunction = project.getModelFunction();
			// The algorithm and tool always come from the champion or challenger model, even when
			// the project supplies its own input and output.
			miningAlgorithm = championOrChallengerModel.getModelAlgorithm();
			miningTool = championOrChallengerModel.getModelTool();
		}
		InputStream table = null;
		TransformerFactory tFactory = TransformerFactory.newInstance();
		// URI references met while compiling or running input.xsl and output.xsl are resolved
		// through EMURIResolver.
		tFactory.setURIResolver(new EMURIResolver());
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Separate buffers keep the transformed input and output fragments apart, so each one is
		// appended as its own block.
		ByteArrayOutputStream input = new ByteArrayOutputStream();
		regxml.append("<MiningResult Name=\"");
		// A challenger's registration is named after the challenger model; a champion's takes the
		// project name, and the description always comes from the project.
		if(model instanceof ProjectInterface && championOrChallengerModel.isChallenger())
			regxml.append(xmlValue(championOrChallengerModel.getName()));
		else
			regxml.append(xmlValue(model.getName()));
		regxml.append("\" Desc=\"");
		regxml.append(xmlValue(model.getDescription()));
		regxml.append("\" MiningFunction=\"");
		regxml.append(xmlValue(miningFunction));
		regxml.append("\" MiningTool=\"");
		regxml.append(xmlValue(miningTool));
		regxml.append("\" MiningAlgorithm=\"");
		regxml.append(xmlValue(miningAlgorithm));
		regxml.append("\" ");
            regxml.append(">");
			regxml.append("<Extensions>");
	        String entityKey;
			// If any getter throws ServiceException, the Extension elements not yet written are
			// skipped, but Extensions is still closed below, so the request stays well-formed.
			try {
				entityKey = model.getEntityKey();
				String entityUrl = model.getEntityURL();
	            String pathUrl = model.getPathUrl().toString();
	            regxml.append("<Extension Name=\"EntityKey\" Value= \"" + xmlValue(entityKey) + "\"/>");
	            regxml.append("<Extension Name=\"EntityURL\" Value= \"" + xmlValue(entityUrl) + "\"/>");
	            regxml.append("<Extension Name=\"BIPPath\" Value= \"" + xmlValue(pathUrl) + "\"/>");
	            regxml.append("<Extension Name=\"Key\" Value= \"" + xmlValue(model.getGUID()) + "\"/>");
	            regxml.append("<Extension Name=\"Owner\" Value= \"" + xmlValue(model.getOwner()) + "\"/>");
			} catch (ServiceException e) {
			}
	            regxml.append("</Extensions>");
		// Null only when a getter returns null; in that case no SourceCode element is written, and
		// otherwise StoredText ends with a space before its closing quote.
		if (scoreCode != null) {
			regxml.append("<SourceCode Name=\" " + SAS_SCORE_FILE + "\" >");
			regxml.append("<TextStore Name=\"Score Code\" TextRole=\"Score\"");
			regxml.append(" StoredText=\"");
			regxml.append(MetadataUtil.cleanStringForXML(scoreCode));
			regxml.append(" \" />");
			regxml.append(" </SourceCode>");
		}
		boolean needNotes = true;
		if (!needNotes)
			regxml.append(" </Notes>");
		if(inputContent!=null){
			// getContentAsStream may return null, and then no input table is added even though the
			// content object exists.
			table = inputContent.getContentAsStream();
			if(table!=null){
				StreamSource source = new StreamSource(table);
				StreamResult resultStream = new StreamResult(input);
				try {
					// The source stream is closed in finally whether or not the transform
					// succeeds; a failure surfaces as a ServiceException with a localized message.
					transform(tFactory, "input.xsl", source, resultStream);
				} catch (TransformerException e) {
					e.printStackTrace();
					String msg = ResourceBundleHandler.getRBString("modelrepo.errors.transform.input.txt", resourceBundleName); 
					logger.error(msg);
					throw new ServiceException(msg);
				} finally {
					IOUtils.closeQuietly(table);
				}
				try {
					regxml.append(input.toString("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					throw new ServiceException("The Input xml file in the spk does not have UTF-8 Encoding.");
				}
			}
		}
		if(outputContent!=null){
			table = outputContent.getContentAsStream();
			if(table!=null){
				StreamSource source = new StreamSource(table);
				StreamResult resultStream = new StreamResult(out);
				try {
					// Mirrors the input branch, using output.xsl and the out buffer.
					transform(tFactory, "output.xsl", source, resultStream);
				} catch (TransformerException e) {
					e.printStackTrace();
					String msg = ResourceBundleHandler.getRBString("modelrepo.errors.transform.output.txt", resourceBundleName);
					logger.error(msg);
					throw new ServiceException(msg);
				} finally {
					IOUtils.closeQuietly(table);
				}
				try {
					regxml.append(out.toString("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					throw new ServiceException("The Output xml file in the spk does not have UTF-8 Encoding.");
				}
			}
		}
		// if tree exists then add the ref to tree in the request xml
		if (parentID != null && parentID.trim().length() > 1) {
			// Reached only when the trimmed parentID has at least two characters: " a " trims to
			// length 1 and is skipped, while "ab" is written; the untrimmed value goes into
			// objRef.
			regxml.append("<Trees><Tree objRef=\"");
			regxml.append(xmlValue(parentID));
			regxml.append("\"/></Trees>");
		}
		regxml.append("</MiningResult> </Metadata> <Reposid>");
		regxml.append(xmlValue(repoId));
		regxml.append("</Reposid> <NS>SAS</NS> <Flags>268435456</Flags><Options/></AddMetadata>");
		try {
			input.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return regxml.toString();
	}

	/**
	 * Null becomes the literal text null, so a missing description is written as Desc="null"; any
	 * other value passes through cleanStringForXML on its toString.
	 */
	private static String xmlValue(Object value) {
		return value == null ? "null" : MetadataUtil.cleanStringForXML(value.toString());
	}

	private void transform(TransformerFactory tFactory, String xsl, Source inxml, Result outxml)
			throws TransformerException {
		// Loads the stylesheet as a resource relative to this class's package, then closes it once
		// the Transformer is compiled, before the transformation runs.
		InputStream xslStream = this.getClass().getResourceAsStream(xsl);
		Transformer transformer = null;
		try {
			transformer = tFactory.newTransformer(new StreamSource(xslStream));
		} finally {
			IOUtils.closeQuietly(xslStream);
		}
		transformer.transform(inxml, outxml);
	}

}
