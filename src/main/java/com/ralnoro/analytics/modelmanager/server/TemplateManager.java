package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.ModelValidationException;
import com.ralnoro.analytics.modelmanager.core.UUIDInfoImpl;
import com.ralnoro.analytics.modelmanager.core.template.FolderTemplateFactory;
import com.ralnoro.analytics.modelmanager.core.template.FolderTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateFactory;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplateFactory;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplateManager;
import com.ralnoro.analytics.modelmanager.core.template.TemplateFactoryException;
import com.ralnoro.analytics.modelmanager.util.DAVUtility;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.analytics.modelmanager.util.Utility;
import com.ralnoro.analytics.modelmanager.util.XML;
import com.ralnoro.analytics.modelmanager.util.XMLParseException;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ItemAlreadyExistsException;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.webdav.DAVException;
import com.ralnoro.services.webdav.DAVResource;
import com.ralnoro.text.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class handles all the details about the configuration tree in the repository.
 */
public class TemplateManager
{
  /**
   * The logger and the resource bundle are both keyed on the fully qualified class name.
   */
  private final static String className = TemplateManager.class.getName();
  private static Logger logger = LogManager.getLogger(className);
  private ReportTemplateManager _reportTemplateManager = ReportTemplateManager
      .getInstance();
  private ModelTemplateManager _modelTemplateManager = ModelTemplateManager
      .getInstance();
  private FolderTemplateManager _folderTemplateManager = FolderTemplateManager
      .getInstance();
  private Configuration configuration;
  /**
   * Package name plus ".Resources", giving "com.ralnoro.analytics.modelmanager.server.Resources".
   */
  private static final String resourceBundleName =
      className.substring(0, className.lastIndexOf("."))
      + ".Resources";
  public final static String TEMPLATE_CONFIG_HOME =
      "SBIP://ModelManagerDefaultRepo/ConfigTemplates";
  public final static String TEMPLATE_EXT_FOLDER =
      TEMPLATE_CONFIG_HOME + "/ext";
  public final static String TEMPLATE_EXT_SASCODE_FOLDER =
      TEMPLATE_EXT_FOLDER + "/SASCode";
  private MMRepositoryInterface repository;
  /**
   * Set only after init() has finished every load, so a failed init is retried on the next getter
   * call.
   */
  private boolean initialized = false;
  
  /**
   * Loads lazily on first access. Resources are applied again on every call, unlike
   * getModelTemplateManager.
   */
  public ReportTemplateManager getReportTemplateManager() throws ServiceException {
    if (!initialized) {
      init();
    }
    _reportTemplateManager.applyResources();
    return _reportTemplateManager;
  }
  
  public FolderTemplateManager getFolderTemplateManager() throws ServiceException {
    if (!initialized) {
      init();
    }
    _folderTemplateManager.applyResources();
    return _folderTemplateManager;
  }
  
  /**
   * Unlike the other getters, this one does not call applyResources.
   */
  public ModelTemplateManager getModelTemplateManager() throws ServiceException {
    if (!initialized) { 
      init();
    }
    return _modelTemplateManager;
  }

  /**
   * Sets the ModelTemplateManager to use for the current session.
   * 
   * @param modelTemplateManager
   */
  public final void setModelTemplateManager(ModelTemplateManager modelTemplateManager){
    // This manager is replaced by the singleton on the next loadModelTemplates() or init().
    _modelTemplateManager = modelTemplateManager;
  }

  /**
   * Adds a user extension template to the configuration directory.
   * 
   * SAS code files are added into the "ext/SASCode" folder, all other files
   * into the "ext" folder of the configuration templates. Non-SAS files are
   * parsed as XML and validated before they are added. After the upload the
   * templates of the given type are reloaded.
   * 
   * @param file
   *          the contents of the file
   * @param fileName
   *          the file name
   * @param templateType
   *          indicates the file type, e.g. "sas file", "model template" or
   *          "ReportTemplate"
   * @throws ServiceException
   * @throws ConfigurationReadException
   * @throws DAVException
   * @throws TemplateFactoryException
   * @throws RemoteException
   * @throws XMLParseException
   * @throws UnsupportedEncodingException
   */
  public void uploadTemplate(byte[] file, String fileName, String templateType, String templateName, boolean overwrite)
      throws ServiceException, ConfigurationReadException, DAVException,
      TemplateFactoryException, RemoteException, XMLParseException, UnsupportedEncodingException
  {
    // SAS code goes to ext/SASCode without any XML parsing. Every other type must parse as XML,
    // even types that validateTemplate does not check.
    FolderInterface targetFolder = getTemplatesExtFolder();
    if ("sas file".equals(templateType)) {
      targetFolder = getExtensionSasFolder();
    }
    else {
      Document doc = XML.parse(new ByteArrayInputStream(file));
      validateTemplate(doc, fileName, templateType, templateName, overwrite);
      if("ReportTemplate".equals(templateType))
        validateSourceCode(new String(file, "UTF-8"));
    }
    // Creation, validation and upload all happen before the reload, so a rejected file never
    // reaches the repository.
    ContentInterface content = addFileToFolder(targetFolder, fileName, overwrite);
    // The content type is always XML, even for SAS code files.
    content.setContentType("text/xml; charset=UTF-8");
    String fileContent = new String(file, "UTF-8");
    content.setContent(fileContent);
    // The content is written with update(), then refresh() and the folder refresh re-read it, so
    // the DAV copy fetched by the reload sees the new file.
    content.update();
    content.refresh();
    targetFolder.refresh();
    
    reloadTemplates(templateType);
  }
  
  /**
   * SourceCode must be defined, and each of the two code files that is
   * not empty must be found in the extension folder
   * 
   * @param template
   * @throws ServiceException
   * @throws RemoteException
   * @throws TemplateFactoryException
   */
  private void validateSourceCode(String template) throws ServiceException, RemoteException, TemplateFactoryException
  {
    String errMsg = ResourceBundleHandler.getRBString("template.no.sourcecode.txt", resourceBundleName);
    String src = Utility.getStringValue(template,"<SourceCode>","</SourceCode>");
    if (src != null && !src.equals("")) { 
      String preCode = Utility.getStringValue(src,"<PreCode","/>");
      if (preCode == null)
        throw new TemplateFactoryException(errMsg) ;
      preCode = Utility.getStringValue(preCode,"\"","\"");
      
      String code = Utility.getStringValue(src,"<Code","/>");
      if (code == null)
        throw new TemplateFactoryException(errMsg) ;
      code = Utility.getStringValue(code,"\"","\"");
         
      boolean hasPreCode = false ;
      boolean hasCode = false ;
      
      if (preCode.equals(""))
      	hasPreCode = true;
      if (code.equals(""))
      	hasCode = true ;

      if (hasCode && hasPreCode) 
        return;
      
      List<ContentInterface> sasFiles = getSasFiles();
      if(sasFiles!=null) {
        for (ContentInterface ci : sasFiles){
          // One file can satisfy both names when pre-code and code name the same file.
          if( !hasPreCode && ci.getName().equalsIgnoreCase(preCode)) {
            hasPreCode = true;
          }
          if( !hasCode && ci.getName().equalsIgnoreCase(code)) {
            hasCode = true;
          }
          if (hasPreCode && hasCode)
            break;
        }
      }
      if (hasPreCode && hasCode)
        return;
      throw new TemplateFactoryException(errMsg) ;
    }
    else
      throw new TemplateFactoryException(errMsg) ;
  }

  /**
   * Deletes the template with the specified id and reloads the templates.
   * 
   * @param id the id of the template to delete
   * @throws ServiceException
   * @throws RemoteException
   * @throws ConfigurationReadException
   * @throws DAVException
   */
  public void deleteTemplate(String id) throws ServiceException,
      RemoteException, ConfigurationReadException, DAVException
  {
    // The parent is captured before delete(), because it is refreshed afterwards.
    ContentInterface template = (ContentInterface) getRepository().getObject(
        id);
    FolderInterface folder = template.getParent();
    template.delete();
    folder.refresh();

    // Both model and report templates are reloaded, because the kind of the deleted template is
    // not known here.
    reloadTemplates();
  }
  
  /**
   * Retrieves the model template by name.
   * 
   * @param templateName the name of the model template.
   * @return the model template.
   * @throws ServiceException
   */
  public ModelTemplate getModelTemplate(String templateName) throws ServiceException
  {
	return getModelTemplateManager().getModelTemplate(templateName);
  }
  
  /**
   * Retrieves the SAS files from model manager's default extension sas 
   * template file folder
   * 
   * @return A list of <code>ContentInterface</code> that represents
   *         the Model Manager Default Extension Template SAS code file
   * @throws RemoteException
   * @throws ServiceException
   */
  public List<ContentInterface> getSasFiles() throws RemoteException, ServiceException {
    FolderInterface extensionSasFolder = getExtensionSasFolder();
    return getContentInFolder(extensionSasFolder, "sas");
  }
  
  /**
   * Retrieves the template files from model manager's default template
   * folder and default extension folder.
   * 
   * @return A list of <code>ContentInterface</code> that represents model,
   *         report and lifecycle templates.
   * @throws RemoteException
   * @throws ServiceException
   */
  public List<ContentInterface> getTemplates() throws RemoteException, ServiceException
  {
    // Result order is lifecycle, model, report, then ext templates. Only the lifecycle folder is
    // optional.
    List<ContentInterface> rtnVal = new ArrayList<ContentInterface>(); 
    FolderInterface folder = getTemplatesConfigFolder();
    
    FolderInterface lifecycleTemplateFolder = folder.getSubfolder("lifecycleTemplates");
    List<ContentInterface> lifecycleTemplates = null;
    if(lifecycleTemplateFolder != null) {
      lifecycleTemplates = getContentInFolder(lifecycleTemplateFolder, "xml");
    }
    
    FolderInterface modelTemplateFolder = folder.getSubfolder("modelTemplates");
    List<ContentInterface> modelTemplates = getContentInFolder(modelTemplateFolder, "xml");
    
    FolderInterface reportTemplateFolder = folder.getSubfolder("reportTemplates");
    List<ContentInterface> reportTemplates = getContentInFolder(reportTemplateFolder, "xml");
    
    FolderInterface extFolder = folder.getSubfolder("ext");
    List<ContentInterface> userTemplates = getContentInFolder(extFolder, "xml");
    
    if(lifecycleTemplates != null) {
      rtnVal.addAll(lifecycleTemplates);
    }
    rtnVal.addAll(modelTemplates);
    rtnVal.addAll(reportTemplates);
    rtnVal.addAll(userTemplates);
    
    return rtnVal;
  }
  
  /**
   * Find the template with the name passed in. 
   * If the name is not found in the TemplateManager then throw an exception
   * @param modelTemplateName
   * @throws RemoteException
   * @throws ServiceException
   * @throws IOException
   * @throws ModelValidationException 
   */
  public ModelTemplate getModelTemplateByName(String modelTemplateName) throws RemoteException,
      ServiceException, IOException, ModelValidationException
  {
    ModelTemplate template = null;
    // Uses the singleton directly, not the manager set through setModelTemplateManager.
    ModelTemplateManager modelTemplateManager = ModelTemplateManager.getInstance();
    // Names shorter than two characters, such as null, "" or "A", fall back to the default
    // template.
    if(modelTemplateName == null || modelTemplateName.length() < 2) {
      // if param string is empty or null, then default to the default template
      template = modelTemplateManager.getDefaultTemplate();
    }
    else {
      // get the template by Name
      template = modelTemplateManager.getModelTemplate(modelTemplateName);
    }
    
    // When the default template is missing, the message is formatted with the original null or
    // short name.
    if(template==null) {
      throw new ModelValidationException(
          MessageFormat.format(
              ResourceBundleHandler.getRBString("mmrepo.model.template.nonexist.fmt.txt", resourceBundleName),
              modelTemplateName));
    }
    
    return template;
  }
  
  /**
   * Load all report templates from the specified local folder. If an exception
   * is thrown reading the directory or if an error occurs while creating the
   * template objects, a ConfigurationReadException is thrown.
   * 
   * After templates are loaded, it also initializes ReportTemplateManager by
   * invoking
   * ReportTemplateManager.getInstance().initialize(templates, factory);
   * 
   * @throws ConfigurationReadException
   */
  public void loadReportTemplates() throws ConfigurationReadException
  {
    logger.info("loading ReportTemplates...");
    try {
      // The ext directory is passed so that user extension templates load alongside the built-in
      // ones.
      ReportTemplateFactory factory = new ReportTemplateFactory(getConfiguration()
          .getReportTemplateDirectory(), getConfiguration()
          .getTemplateExtDirectory());
      List<ReportTemplate> templates = factory.getTemplates();
      _reportTemplateManager = ReportTemplateManager.getInstance();
      _reportTemplateManager.initialize(templates, factory);
    }
    catch (Throwable t) {
      logger.error(t);
      throw new ConfigurationReadException(t);
    }
    logger.info("finished loading ReportTemplates");
  }
  
  /**
   * This method saves the template file to the local location
   * @param configRoot
   * @param configUrl
   * @throws ConfigurationReadException
   * @throws DAVException
   * @throws RemoteException
   */
  public void moveFilesFromDavToLocal(File configRoot, String configUrl) throws ConfigurationReadException, DAVException, RemoteException
  {
    // The secure user's credentials are used for the DAV access.
    String user = getConfiguration().getSecureUserId();
    // A null or empty URL is rejected before any DAV connection is attempted.
    if (configUrl == null || configUrl.length() < 1) {
      throw new ConfigurationReadException(
          "The location of the ConfigTemplates URL in DAV was not able to be determined.");
    }
    DAVResource resource = new DAVResource(configUrl, user,
        getConfiguration().getPasswordOfSecureUser());
    DAVUtility.moveFilesToLocal(resource, configRoot);
  }

  /**
   * Load all model templates from the specified directory. If an exception is
   * thrown reading the directory or if any error occurs creating the template
   * objects, a ConfigurationReadException is thrown.
   * 
   * After templates are loaded, it also initializes ModelTemplateManager by
   * invoking
   * ModelTemplateManager.getInstance().initialModelTemplateManager(templates, factory)
   * 
   * @throws ConfigurationReadException
   */
  public void loadModelTemplates() throws ConfigurationReadException
  {
    logger.info("loading ModelTemplates...");
    try {
      ModelTemplateFactory factory = new ModelTemplateFactory(
          getConfiguration().getModelTemplateDirectory(),
          getConfiguration().getTemplateExtDirectory());
      List<ModelTemplate> templates = factory.getTemplates();
      // This replaces any manager injected through setModelTemplateManager.
      _modelTemplateManager = ModelTemplateManager.getInstance();
      _modelTemplateManager.initialModelTemplateManager(templates, factory);
      //Initialize UUIDInfoImpl with model fonctions
      UUIDInfoImpl.getInstance().setModelFunctions(_modelTemplateManager.getFunctions());
    }
    catch (Throwable t) {
      logger.error(t);
      throw new ConfigurationReadException(t);
    }
    logger.info("finished loading ModelTemplates");
  }
  
  /**
   * Load all folder templates from the specified directory. If an exception is
   * thrown reading the directory or if any error occurs creating the template
   * objects, a ConfigurationReadException is thrown.
   * 
   * After templates are loaded, it also initializes FolderTemplateManager by
   * invoking
   * FolderTemplateManager.getInstance().initialize(templates)
   * 
   * @throws ConfigurationReadException
   */

  public void loadFolderTemplates() throws ConfigurationReadException
  {
    logger.info("loading FolderTemplates...");
    try {
      FolderTemplateFactory factory =
          new FolderTemplateFactory(getConfiguration().getFolderTemplateDirectory(),
            getConfiguration().getTemplateExtDirectory());
      // This is a raw list, so no element type is checked here.
      List templates = factory.getTemplates();
      _folderTemplateManager = FolderTemplateManager.getInstance();
      _folderTemplateManager.initialize(templates);
    }
    catch (Throwable t) {
      logger.error(t);
      throw new ConfigurationReadException(t);
    }
    logger.info("finished loading FolderTemplates");
  }
  
  /**
   * Only model and report types trigger a reload. Other types, such as "sas file", just refresh
   * the local ext copy. Folder templates are never reloaded here.
   */
  private void reloadTemplates(String fileType) throws RemoteException,
  ServiceException, ConfigurationReadException, DAVException
  {
    try {
      // to be safe delete the current ext folder
      File extFolder = getConfiguration().getTemplateExtDirectory();
      // The directory is deleted first so that files removed from DAV do not linger locally.
      FileUtils.deleteDirectory(extFolder);

      MMRepositoryInterface repo = getRepository();
      String configTemplatesExtUrl = repo.getTemplatesExtFolderUrl();
      moveFilesFromDavToLocal(extFolder, configTemplatesExtUrl);

      if ("model template".equals(fileType)) {
        loadModelTemplates();
      }
      else if ("ReportTemplate".equals(fileType)) {
        loadReportTemplates();
      }
    }
    catch (Exception e) {
      logger.error("reloadTemplates() failed", e);

      throw new RuntimeException(e);
    }

  }
  
  /**
   * Reload templates from the model and report template directories and from the ext directory. 
   * Typically done if a change is made to the templates dynamically
   * @throws RemoteException
   * @throws ServiceException
   * @throws ConfigurationReadException
   * @throws DAVException
   */
  private void reloadTemplates() throws RemoteException,
  ServiceException, ConfigurationReadException, DAVException
  {
    reloadTemplates("model template");
    reloadTemplates("ReportTemplate");
  }
  
  
  /**
   * Validates the template for a duplicate name. If a template already exists
   * with the same name and may not be overwritten, TemplateFactoryException
   * with message is thrown.
   * 
   * @param doc
   *          the template xml document
   * @throws XMLParseException
   * @throws TemplateFactoryException
   * @throws RemoteException
   * @throws ServiceException
   */
  private void validateTemplate(Document doc, String fileName, String fileType, String templateName, boolean overwrite)
      throws XMLParseException, TemplateFactoryException, RemoteException,
      ServiceException
  {
    if ("model template".equals(fileType)) {
      ModelTemplate modelTemplate = new ModelTemplate(doc.getDocumentElement());

      // validation #1, check if template name has been used already.
      String name = modelTemplate.getName();
      List<ModelTemplate> modelTemplates = getModelTemplateManager().getModelTemplates();
      for (ModelTemplate template : modelTemplates) {
        if (template.getName().equals(name)) {
          if (overwrite && template.isExtension()) {
            continue;
          }
          String message = Message.format(
              ResourceBundleHandler.getRBString(
                  "duplicate.modeltemplate.name.fmt.txt", resourceBundleName),
              name);
          throw new TemplateFactoryException(message);
        }
      }

    }
    else if ("ReportTemplate".equals(fileType)) {
      ReportTemplate reportTemplate = new ReportTemplate(doc.getDocumentElement()); 

      String name = reportTemplate.getName();
      List<ReportTemplate> reportTemplates = getReportTemplateManager().getReportTemplates();
      for (ReportTemplate template : reportTemplates) {
        if (template.getName().equals(name)) {
          if (overwrite && template.isExtension()) {
            continue;
          }
          String message = Message.format(
              ResourceBundleHandler.getRBString(
                  "duplicate.reporttemplate.name.fmt.txt", resourceBundleName),
              name);
          throw new TemplateFactoryException(message);
        }
      }
    }

  }

  private FolderInterface getTemplatesConfigFolder() throws RemoteException
  {
    // The repository object id is the path followed by the "(Folder)" suffix.
    String configHomeId = TEMPLATE_CONFIG_HOME + "(Folder)";
    return (FolderInterface) getRepository().getObject(configHomeId);
  }
  
  private FolderInterface getTemplatesExtFolder() throws RemoteException
  {
    String configHomeId = TEMPLATE_EXT_FOLDER + "(Folder)";
    return (FolderInterface) getRepository().getObject(configHomeId);
  }
  
  private FolderInterface getExtensionSasFolder() throws RemoteException
  {
    String extensionSasFolderId = TEMPLATE_EXT_SASCODE_FOLDER + "(Folder)";
    return (FolderInterface) getRepository().getObject(extensionSasFolderId);
  }
  
  /**
   * With overwrite, an existing same-named child is reused; it is rejected if it is not content.
   * Without overwrite, matching names are ignored and a new item is requested.
   */
  private ContentInterface addFileToFolder(FolderInterface folder, String fileName, boolean overwrite)
      throws ServiceException, RemoteException
  {
    ContentInterface content =null;
    List<MetadataInterface> children = folder.getChildren();
    for (MetadataInterface metadata : children) {
      if (fileName.equals(metadata.getName())) {
        if (overwrite) {
          if (!(metadata instanceof ContentInterface)) {
            throw new ItemAlreadyExistsException("A file with same name exists.");
          }
          return (ContentInterface) metadata;
        }
      }
    }
    
    if(content==null) {
      content = (ContentInterface) folder.addNewItem(fileName, "Content");
    }
    return content;
  }
  
  /**
   * Only direct children are considered, and the suffix match is case-sensitive: with "sas",
   * "a.sas" matches but "a.SAS" does not.
   */
  private List<ContentInterface> getContentInFolder(FolderInterface folder, String extension)
      throws ServiceException, RemoteException
  {
    List<ContentInterface> rtnVal = new ArrayList<ContentInterface>();
    List<MetadataInterface> children = folder.getChildren();
    for (MetadataInterface metadata : children) {
      if (metadata instanceof ContentInterface && metadata.getName().endsWith("."+extension)) {
        ContentInterface template = (ContentInterface) metadata;
        rtnVal.add(template);
      }
    }
    
    return rtnVal;
  }
  
  /**
   * Returns the server configuration.
   * 
   * @return the server configuration
   */
  public Configuration getConfiguration()
  {
    return configuration;
  }

  /**
   * Injected server configuration.
   * 
   * @see Configuration
   * @param configuration
   */
  public void setConfiguration(Configuration configuration)
  {
    this.configuration = configuration;
  }

  /**
   * Initializes the model, folder and report template managers
   * 
   * @throws ServiceException
   */
  public void init() throws ServiceException
  {
    try {
      // to be safe delete the current local template directory
      FileUtils.deleteDirectory(getConfiguration().getLocalTemplateDirectory());

      MMRepositoryInterface repo = getRepository();
      String configTemplatesDir = "";
      configTemplatesDir = repo.getTemplatesFolderUrl();

      moveFilesFromDavToLocal(getConfiguration().getLocalTemplateDirectory(),
          configTemplatesDir);

      // Model templates must load before setModelTemplateManager below, because loading replaces
      // _modelTemplateManager.
      loadModelTemplates();
      loadFolderTemplates();
      loadReportTemplates();
      
      repo.setModelTemplateManager(_modelTemplateManager);
      initialized = true;
    }
    catch (IOException e) {
      logger.error(e.getLocalizedMessage());
      throw new ServiceException(e);
    }
    catch (ConfigurationReadException e) {
      logger.error(e.getLocalizedMessage());
      throw new ServiceException(e);
    }
    catch (DAVException e) {
      logger.error(e.getLocalizedMessage());
      throw new ServiceException(e);
    }
  }
  
  public MMRepositoryInterface getRepository()
  {
    return repository;
  }
  
  public void setRepository(MMRepositoryInterface repository)
  {
    this.repository = repository;
  }

}
