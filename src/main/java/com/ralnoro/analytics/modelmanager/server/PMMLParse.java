package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.io.InputStreamAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPath;

public class PMMLParse {
	private static Logger logger= LogManager.getLogger(PMMLParse.class.getName());

	public static final int PSCORE_VAR_LENTGH_LIMIT = 20;

	
	private Document pmmlDoc;
	private String pmmlVersion;
	private String strNameSpace;
	private Element rootNode;

	// xpath expressions for each kind of pmml elements
	private static final String xpathInputField = "/*/*/ns:MiningSchema/ns:MiningField";
	private static final String xpathDataField = "//ns:DataDictionary/ns:DataField";
	private static final String xpathOutputField = "//ns:Output/ns:OutputField";

	// modelname extracted from the first node that has such attribute
	private static final String xpathModelName = "//ns:*[@modelName]";

	private static final String xpathFunctionName = "//ns:*[@functionName]";
	private static final String xpathAlgorithmName = "//ns:*[@algorithmName]";
	
	private static final int TYPE_INPUT = 0;
	private static final int TYPE_TARGET = 1;
	
	private static final String className = PMMLParse.class.getName();
	private static final String resourceBundleName = className.substring(0, className.lastIndexOf(".")) + ".Resources";		

	private static final String CHARACTER_VAR_LENGTH = "99";
	
	
	public PMMLParse(InputStreamAdapter pmmlFile) throws MRBadPMMLException {
		init(pmmlFile);
	}
	
	
	// return -1 if error occurs
	// return -2 if pmml root node is not pmml
	// return -3 if pmml version is smaller than 3
	// return -4 if version attribute does not exist
	// return -5 if namespace does not exist
	// return -6 if functionname does not exist
	// return 1 if everything is ok
	public int checkInputPMMLFile(InputStreamAdapter pmmlFile) throws MRBadPMMLException{
		int valid=0;
		try {
			// build the doc
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// UTF-8 encoding
			InputStreamReader reader = new InputStreamReader(pmmlFile, "utf-8");		
		    pmmlDoc = builder.build(reader);	
			
			// Get the root node
			if (pmmlDoc != null) {
				rootNode = pmmlDoc.getRootElement();
				// Checking if valid PMML
				String nodeName = rootNode.getName();
				if (nodeName != null && !nodeName.equalsIgnoreCase("PMML")){
					valid=-2;
					return valid;
				}
				
				// Checking version, only >=3.0 are allowed
				if (rootNode.getAttribute("version") != null) {
					pmmlVersion = rootNode.getAttribute("version").getValue();
				}
				else{
					valid=-4;
					return valid;
				}
				int i=pmmlVersion.indexOf(".");
				if (i>0 && i<pmmlVersion.length()-1) 
					if (Integer.parseInt(pmmlVersion.substring(0,i))<3){
						valid=-3;
						return valid;	
					}
					
				// Getting namespace
				strNameSpace = rootNode.getNamespace().getURI();
				
				if (strNameSpace==null || strNameSpace.equalsIgnoreCase("")){
					valid=-5;
					return valid;
				}
				
				//Checking function name
				String functionName = getFunctionName();
				if (functionName==null || functionName.equalsIgnoreCase("")){
					valid=-6;
					return valid;
				}
				valid=1;
				return valid;
			}
		} catch (JDOMException e) {
			logger.error(e.getLocalizedMessage());
			throw new MRBadPMMLException(ResourceBundleHandler.getRBString("mmrepo.pmmlmodel.parse.error.txt", resourceBundleName));	
		}
		// to catch IO error in handling file
		catch (IOException IOE){
			logger.error(IOE.getLocalizedMessage());
			throw new MRBadPMMLException(ResourceBundleHandler.getRBString("mmrepo.pmmlmodel.parse.io.error.txt", resourceBundleName));
		}
		
		valid=-1;
		return valid;
	}


	public void init(InputStreamAdapter pmmlFile) throws MRBadPMMLException {
		if ( checkInputPMMLFile(pmmlFile) != 1){
			throw new MRBadPMMLException();	
		}
		
		// get the root node
		rootNode = pmmlDoc.getRootElement();
		
		// Get the version
		pmmlVersion = rootNode.getAttribute("version").getValue();

		// Getting namespace
		strNameSpace = rootNode.getNamespace().getURI();
		
	}

	
	public boolean checkVariableName(String s) {
		boolean valid = true;
		int len = s != null ? s.length() : 0;
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			if ('\u0000' <= ch && ch <= '\u007F') {
			} else {
				return false;
			}
		}
		return valid;
	}
	
	public InputStreamReader createInputFromPMML() throws MRBadPMMLException{
		return createResultFromPMML(PMMLParse.TYPE_INPUT);
	}
	
	public InputStreamReader createTargetFromPMML() throws MRBadPMMLException{
		return createResultFromPMML(PMMLParse.TYPE_TARGET);
	}

	private InputStreamReader createResultFromPMML(int type) throws MRBadPMMLException{
	    Document docResult = null;
	    String optype="";
	    boolean exeCondition = false;
		
		try {
			XPath xpath = XPath.newInstance(xpathInputField);
			xpath.addNamespace("ns", strNameSpace);

			List miningFieldList = xpath.selectNodes(pmmlDoc);
			
			if (miningFieldList.size()==0)
				return null;
			
			Element rootElement = new Element("TABLE");
			docResult = new Document(rootElement);
			
			Iterator iter = miningFieldList.iterator();
			while (iter.hasNext()) {	
				Element field = (Element) iter.next();
				
				String name = field.getAttributeValue("name");
				if(name.length() > PMMLParse.PSCORE_VAR_LENTGH_LIMIT)
					throw new MRBadPMMLException(RB.getStringResource("mmrepo.pmmlmodel.pmmlvariablename.too.long.txt"));
				String usageType = field.getAttributeValue("usageType");
				if (type == PMMLParse.TYPE_INPUT){
					exeCondition = usageType==null || usageType.equalsIgnoreCase("") || usageType.equalsIgnoreCase("active");
				}
				else if (type == PMMLParse.TYPE_TARGET){
					exeCondition = usageType != null && !usageType.equalsIgnoreCase("") && (usageType.equalsIgnoreCase("target") || usageType.equalsIgnoreCase("predicted"));
				}

				if(exeCondition){
					String sasDataType = "N";
					String dataLength = "8";
					XPath propPath = XPath.newInstance(xpathDataField+"[@name=$fieldName]");
					propPath.addNamespace("ns", strNameSpace);
					propPath.setVariable("fieldName", name);
					List fieldNode = propPath.selectNodes(pmmlDoc);
					if(fieldNode.size()>0){
						Element datafield = (Element)fieldNode.get(0);
						optype = datafield.getAttributeValue("optype");
						String dataType = datafield.getAttributeValue("dataType");
						if(dataType.equalsIgnoreCase("string")){
							sasDataType = "C";
							dataLength = CHARACTER_VAR_LENGTH;
						}
					}else{
						optype = field.getAttributeValue("optype");
						if ("categorical".equalsIgnoreCase(optype)){
							sasDataType = "C";
							dataLength = CHARACTER_VAR_LENGTH;
						}
					}

					Element varElement = new Element("VARIABLE");
					rootElement.addContent(varElement);
					varElement.addContent(new Element("NAME").addContent(name));
					varElement.addContent(new Element("TYPE").addContent(sasDataType));
					varElement.addContent(new Element("LENGTH").addContent(dataLength));
					//members
					Attribute attLabel = new Attribute("Missing", "");
					Attribute attFormat = new Attribute("Missing", "");
					Attribute attLevel = new Attribute("Missing", "");
					varElement.addContent(new Element("LABEL").setAttribute(attLabel));
					varElement.addContent(new Element("FORMAT").setAttribute(attFormat));
					varElement.addContent(new Element("LEVEL").setAttribute(attLevel));
					
					//ROLE
					if (type == PMMLParse.TYPE_INPUT){
						varElement.addContent(new Element("ROLE").addContent("INPUT"));
					}
					else if (type == PMMLParse.TYPE_TARGET){
						varElement.addContent(new Element("ROLE").addContent("TARGET"));
					}								
				}
			}
			
			if(rootElement.getChild("VARIABLE")==null)
				return null;
						
			String inputXmlString = outputToString(docResult, "UTF-8");		
			// Create ByteArrayInputStream
			// Create an InputStreamReader with UTF-8 encoding
			ByteArrayInputStream sin = new ByteArrayInputStream(inputXmlString.getBytes("UTF-8"));
			return new InputStreamReader(sin,"UTF-8");
						
		} catch (JDOMException e) {
			logger.error(e.getLocalizedMessage());
			return null;
		}
		// to catch IO error in handling file
		catch (IOException IOE){
			logger.error(IOE.getLocalizedMessage());
			return null;
		}
		
	}
	
	public InputStreamReader createOutputFromPMML() throws MRBadPMMLException{
	    Document docOutput = null;
	    String optype="";
		
		try {
			XPath xpath = XPath.newInstance(xpathOutputField);
			xpath.addNamespace("ns", strNameSpace);

			List outputFieldList = xpath.selectNodes(pmmlDoc);
			
			if (outputFieldList.size()==0)
				return null;
			
			Element rootElement = new Element("TABLE");
			docOutput = new Document(rootElement);
			
			Iterator iter = outputFieldList.iterator();
			while (iter.hasNext()) {
				Element field = (Element) iter.next();
				String name = field.getAttributeValue("name");
				optype = field.getAttributeValue("optype");
				if (optype==null){
					//if no optype, the feature must be one of: predictedValue, probability, residual and standardError 
					String feature = field.getAttributeValue("feature");
					if (feature!=null && (feature.equalsIgnoreCase("predictedValue") || feature.equalsIgnoreCase("probability") 
							|| feature.equalsIgnoreCase("residual") || feature.equalsIgnoreCase("standardError"))) {
						optype = "continuous";
					}
					else{
						throw new MRBadPMMLException("optype of "+name+" can not be determined.");
					}//end feature if
				}//end optype if
				
				Element varElement = new Element("VARIABLE");
				rootElement.addContent(varElement);
				varElement.addContent(new Element("NAME").addContent(name));
				if (optype.equalsIgnoreCase("categorical")){
					varElement.addContent(new Element("TYPE").addContent("C"));
					varElement.addContent(new Element("LENGTH").addContent(CHARACTER_VAR_LENGTH));
				}
				else{
					varElement.addContent(new Element("TYPE").addContent("N"));
					varElement.addContent(new Element("LENGTH").addContent("8"));					
				}
				//members
				Attribute attLabel = new Attribute("Missing", "");
				Attribute attFormat = new Attribute("Missing", "");
				Attribute attLevel = new Attribute("Missing", "");
				varElement.addContent(new Element("LABEL").setAttribute(attLabel));
				varElement.addContent(new Element("FORMAT").setAttribute(attFormat));
				varElement.addContent(new Element("LEVEL").setAttribute(attLevel));
				//ROLE
				varElement.addContent(new Element("ROLE").addContent("OUTPUT"));

			}
			
			if(rootElement.getChild("VARIABLE")==null)
				return null;
			
			String outputXmlString = outputToString(docOutput, "UTF-8");
			// Create ByteArrayInputStream
			// Create an InputStreamReader with UTF-8 encoding
			ByteArrayInputStream sin = new ByteArrayInputStream(outputXmlString.getBytes("UTF-8"));
			return new InputStreamReader(sin,"UTF-8");
						
		} catch (JDOMException e) {
			logger.error(e.getLocalizedMessage());
			
			return null;
		}
		// to catch IO error in handling file
		catch (IOException IOE){
			IOE.printStackTrace();
			logger.error(IOE.getLocalizedMessage());
			
			return null;
		}
		
	}
	

	public static String outputToString(Document document, String encoding){
		ByteArrayOutputStream byteRep = new ByteArrayOutputStream();
		Format format = Format.getPrettyFormat();
		format.setIndent(" ");
		format.setEncoding(encoding);
		XMLOutputter docWriter = new XMLOutputter(format);
		String outputContent = null;
		try {
			docWriter.output(document, byteRep);
			outputContent = new String(byteRep.toByteArray(), encoding);
		} catch (IOException e) {
			logger.error(e.getLocalizedMessage());
			return null;
		}
		return outputContent;
	}
	

	public String getModelType() {
		String modelType= null;
		
		try {
			XPath namePath = XPath.newInstance(xpathModelName);
			namePath.addNamespace("ns", strNameSpace);

			List nameNode = namePath.selectNodes(pmmlDoc);
			if (nameNode.size()>0){
				Element modelElement = (Element)nameNode.get(0);
				// return the name of the node, only get one node, intentional
				modelType = modelElement.getName();
			}
		} catch (JDOMException e) {
			logger.error(e.getLocalizedMessage());
		}		
		
		return modelType;
	}
	
	public String getModelName() {
		String modelName= null;
		
		try {
			XPath namePath = XPath.newInstance(xpathModelName);
			namePath.addNamespace("ns", strNameSpace);

			List nameNode = namePath.selectNodes(pmmlDoc);
			if (nameNode.size()>0){
				Element modelElement = (Element)nameNode.get(0);
				// return the attribute value, only get one node, intentional
				modelName = modelElement.getAttributeValue("modelName");
			}
		} catch (JDOMException e) {
			logger.error(e.getLocalizedMessage());
		}		
		
		return modelName;
	}

	public String getFunctionName() {
		String functionName= null;
		
		try {
			XPath namePath = XPath.newInstance(xpathFunctionName);
			namePath.addNamespace("ns", strNameSpace);

			List nameNode = namePath.selectNodes(pmmlDoc);
			if (nameNode.size()>0){
				Element modelElement = (Element)nameNode.get(0);
				// return the attribute value, only get one node, intentional
				functionName = modelElement.getAttributeValue("functionName");
			}
		} catch (JDOMException e) {
			logger.error(e.getLocalizedMessage());
		}		
		
		return functionName;
	}
	
	public String getAlgorithmName() {
		String algorithmName= null;
		
		try {
			XPath namePath = XPath.newInstance(xpathAlgorithmName);
			namePath.addNamespace("ns", strNameSpace);

			List nameNode = namePath.selectNodes(pmmlDoc);
			if (nameNode.size()>0){
				Element modelElement = (Element)nameNode.get(0);
				// return the attribute value, only get one node, intentional
				algorithmName = modelElement.getAttributeValue("algorithmName");
			}
		} catch (JDOMException e) {
			logger.error(e.getLocalizedMessage());
		}		
		
		return algorithmName;
	}


	public String getPMMLVersion() {
		return pmmlVersion;
	}


	public String getNameSpace() {
		return strNameSpace;
	}

	// private; only used by the local test entry point
	private PMMLParse(File pmmlFile) {
		// build the doc
		SAXBuilder builder = new SAXBuilder();
		try {
			pmmlDoc = builder.build(pmmlFile);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		} 
		// get root node
		rootNode = pmmlDoc.getRootElement();
		
		rootNode = pmmlDoc.getRootElement();

		// Get the version
		pmmlVersion = rootNode.getAttribute("version").getValue();

		// Getting namespace
		strNameSpace = rootNode.getNamespace().getURI();
		
	}
	
	// local test entry point
	public static void main(String[] args) throws Exception{
		File testFile = new File("c:\\SEM11.xml");
		PMMLParse parser = new PMMLParse(testFile);
		parser.createInputFromPMML();		
	}

}
