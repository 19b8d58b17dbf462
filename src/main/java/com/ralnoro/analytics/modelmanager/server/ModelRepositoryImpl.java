/*
 * Serves one named model repository on a metadata server as a remote RMI object, reached through
 * an IOMI connection. Constructors either open a new connection through connect or reuse a given
 * IOMI. Then getRepositoryDetails looks up repoName in the server's repository list to fill repoID
 * and repoDesc. Query methods build XML request strings scoped to repoID, send them with DoRequest
 * and parse the reply into MiningResults, stored text or an XSL-built summary. Deletes check
 * WebDAV file rights, remove the metadata, then remove the files. Credentials for a subject come
 * from an ISecurity narrowed lazily from the same IOMI.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.eminer.EMModelGroup;
import com.ralnoro.analytics.modelmanager.eminer.EMModelGroupImpl;
import com.ralnoro.analytics.modelmanager.eminer.MRContentServerException;
import com.ralnoro.analytics.modelmanager.eminer.MRMetaServerException;
import com.ralnoro.analytics.modelmanager.eminer.MRMiningResultsProvider;
import com.ralnoro.analytics.modelmanager.eminer.MiningResults;
import com.ralnoro.analytics.modelmanager.eminer.MiningResultsDeleteException;
import com.ralnoro.analytics.modelmanager.eminer.ModelRepository;
import com.ralnoro.analytics.modelmanager.eminer.PredictiveMiningResults;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.analytics.modelmanager.util.XML;
import com.ralnoro.analytics.modelmanager.util.XMLParseException;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.MetadataWorkspace;
import com.ralnoro.net.ssl.SSLRMISocketFactories;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * State is mutable and shared by all callers of this remote object. Constructors, connect and the
 * setters write it, and every metadata query reads iomi and repoID, so one of the connecting paths
 * must run before any query.
 */
public class ModelRepositoryImpl extends java.rmi.server.UnicastRemoteObject implements ModelRepository
{
  private static final long serialVersionUID = 3257007674347305266L;
  /**
   * Used as the logger name and to derive the resource bundle name below.
   */
  private final static String className = ModelRepositoryImpl.class.getName();
  /**
   * Bundle name is this class's package plus ".Resources", for example
   * com.ralnoro.analytics.modelmanager.server.Resources.
   */
  private final static String resourceBundleName = className.substring(0, className.lastIndexOf(".")) + ".Resources";
  /**
   * Static, so each constructor that takes a Logger replaces it for every instance in the JVM.
   */
  private static Logger logger = LogManager.getLogger(className);
  
  private Vector m_listeners = new Vector();
  private String	omsServer;
  private String	omsPort;
  private String  modelRootUrl;
  private String  repoID;
  private String  repoName;
  private String	repoDesc;
  private String  user;
  /**
   * Starts as an empty array, so String.valueOf(password) yields an empty string when no non-blank
   * password was ever given.
   */
  private char[]  password = {};
  private ModelPublisherInterface register;
  private MRWebDav webDav;  
  /**
   * Read only through hasContentRepository; while it is true, deleting a result also deletes its
   * WebDAV files under the results root.
   */
  private boolean hasContentRepo = true;
  /**
   * Single connection for all metadata requests; set by connect or a constructor and cleared by
   * close.
   */
  private IOMI iomi;
  /**
   * Cached by getISecurity so the IOMI reference is narrowed only once per connection.
   */
  private com.ralnoro.meta.SASOMI.ISecurity iSecurity;
  private MetadataWorkspace metadataWorkspace;
  
  /**
   * This method creates a Model Repository instance exported with
   * the SSL RMI socket factories
   */
  public ModelRepositoryImpl() throws RemoteException
  {
    // Port 0 lets RMI pick any free port, while the SSL socket factories decide how clients
    // connect to this object.
    super(0, SSLRMISocketFactories.getInstance().getRMIClientSocketFactoryForClass(ModelRepositoryImpl.class),
             SSLRMISocketFactories.getInstance().getRMIServerSocketFactoryForClass(ModelRepositoryImpl.class));
  }

  /**
   * Exports through the implicit UnicastRemoteObject() rather than this(), so the default socket
   * factories are used instead of the SSL ones, and WebDAV gets the empty password array as a
   * string.
   */
  public ModelRepositoryImpl(IOMI iomi, Logger logger) throws RemoteException
  {
    this.iomi = iomi;
    ModelRepositoryImpl.logger = logger;
    getRepositoryDetails();
    this.webDav = new MRWebDav(this, "", this.user, String.valueOf(this.password));
  }

  /**
   * This method creates a Model Repository connection to the given
   * metadata server
   * @param server
   * @param port
   * @param repository
   * @param user
   * @param password
   * @throws MRMetaServerException
   * @throws MRContentServerException
   * @throws RemoteException
   */    
  public ModelRepositoryImpl(String server, String port, String repository,
      String user, String password, Logger logger) throws MRMetaServerException, 
      													  MRContentServerException,
      													  RemoteException
  { 
    // this() exports the object first; init then records the connection fields, which connect sets
    // again.
    this();
    // Connect with a remote model repository
    this.init(server, port, repository, "", user, password);
    ModelRepositoryImpl.logger = logger;
    // connect throws MRMetaServerException if the connection itself fails, and returns false when
    // the repository list cannot be fetched or has no entry named repository.
    boolean success = connect(server, port, user, password);
    if (!success)
      throw new MRMetaServerException(MessageFormat.format(ResourceBundleHandler.getRBString("modelrepo.errors.connectfailed.fmt.txt", resourceBundleName), repoDesc));
    // WebDAV gets the password string as passed in, not the stored char array.
    this.webDav = new MRWebDav(this, "", this.user, password);            
  }
  
  /**
   * This method creates a Model Repository instance on an existing
   * metadata server connection
   * @param user
   * @param password
   * @param modelRepository
   * @param iomi
   * @param logger
   * @throws RemoteException
   */
  public ModelRepositoryImpl(String user, String password, String modelRepository, IOMI iomi, Logger logger) throws RemoteException 
  {
    // Reuses an open IOMI instead of connecting, so server and port stay unset and toString starts
    // with "null".
    this();
    this.user = user;
    if(StringUtils.isNotBlank(password)){
    	this.password = new char[password.length()];
    	this.password = password.toCharArray();
    }
    this.iomi = iomi;
    this.repoName = modelRepository;     
    ModelRepositoryImpl.logger = logger;
    this.getRepositoryDetails();
    // WebDAV receives the password parameter directly, even when it was blank and so not stored.
    this.webDav = new MRWebDav(this,"", user, password);
  }
  
  /**
   * Only stores fields; no network call is made here.
   */
  private void init( String server, String port, String repository,
        String modelRootUrl, String userID, String password)
  {
     this.omsServer = server;
     this.omsPort   = port;
     this.modelRootUrl = modelRootUrl;
     this.repoName = repository;        
     this.user = userID;
     if(StringUtils.isNotBlank(password)){
     	this.password = new char[password.length()];
     	this.password = password.toCharArray();
     }
  }

  @Override
  public void init(Map parms) throws RemoteException
  {
  }
  
  @Override
  public boolean connect( String server, String port, String userName, String password)
        throws RemoteException, MRMetaServerException, MRContentServerException
  {
    // Server, port and user are overwritten before connecting, so they keep the new values even if
    // the connection below fails.
    this.omsServer = server;
    this.omsPort   = port;
    this.user = userName;
    if(StringUtils.isNotBlank(password)){
    	this.password = new char[password.length()];
    	this.password = password.toCharArray();
    }
    this.metadataWorkspace = MetadataWorkspace.getWorkspace();
    try
    {
      // Any failure is printed and rethrown as MRMetaServerException with the cause's localized
      // message, leaving iomi unchanged.
      this.iomi = metadataWorkspace.makeOMRConnection(server, port, userName, password);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new MRMetaServerException(e.getLocalizedMessage());
    }
    boolean success = this.getRepositoryDetails(); 
    if (success == false)
    {
      return success;
    }

    return success;
  }
    
  /**
   * Fetches the repository list and copies Id and Desc from each element whose Name equals
   * repoName. The loop does not stop at a match, so with duplicate names the last one wins. It
   * returns false when the fetch throws or nothing matches. For example, with entries A and B and
   * repoName B, repoID becomes B's Id and the result is true.
   */
  private boolean getRepositoryDetails()
  {
    NamedNodeMap attrs = null;
    boolean repoExist = false;
    Document doc = null;
    StringHolder strHolder = new StringHolder();
    int flags = 259;
    try //Retrieve information for the given Repository
    {
      iomi.GetRepositories(strHolder, flags, " ");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    try
    {
      doc = XML.parse(strHolder.value);
    }
    catch (XMLParseException e1)
    {
      e1.printStackTrace();
    }
    Element root = doc.getDocumentElement(); //Root element holding all repositories
    NodeList reposList = root.getChildNodes(); // get list of all repositories
    for (int i=0; i<reposList.getLength(); i++)
    {
      // examine each repository
      Node n = reposList.item(i);
      // Skips whitespace and other non-element children between the repository elements.
      if( n.getNodeType() != Node.ELEMENT_NODE)
        continue;
              
      attrs = n.getAttributes();
      String name = XML.getAttribute(attrs, "Name");
      if (name.equals(repoName))
      {
        repoExist = true;
        this.repoID = XML.getAttribute(attrs, "Id");
        this.repoDesc = XML.getAttribute(attrs, "Desc");
        XML.getAttribute(attrs, "DefaultNS");
      }         
    }
    if (!repoExist)
    	return false;
      return true;
  }
    
  @Override
  public String getServer() throws RemoteException
  { return this.omsServer; }
  
  @Override
  public String getPort() throws RemoteException
  { return this.omsPort; }
  
  @Override
  public String getModelRootUrl() throws RemoteException
  { return modelRootUrl; }
  
  @Override
  public String getDescription() throws RemoteException
  { return this.repoDesc; }

  public String getRepoID() throws RemoteException
  { return this.repoID; } 
  
  public IOMI getIOMI() throws RemoteException
  { return this.iomi; }
  
  public String getUserName() throws RemoteException
  { return this.user; }
  
  public String getName() throws RemoteException
  { return this.repoName; }
  
  @Override
  public void setRepoID(String id) throws RemoteException
  {
    this.repoID = id;
  }
  
  @Override
  public void setName(String name) throws RemoteException
  {
    this.repoName = name;
  }
  
  @Override
  public void setServer(String server) throws RemoteException
  {
    this.omsServer = server;
  }
  
  @Override
  public void setDescription(String desc) throws RemoteException
  {
    this.repoDesc = desc;
  }
  
  @Override
  public void setModelRootUrl(String url) throws RemoteException
  {
    // Keeps WebDAV on the same root URL; the null check covers calls made before a constructor has
    // created it.
    this.modelRootUrl = url;
    if(this.webDav != null)
    	this.webDav.setModelRootUrl(url);
  }
  
  @Override
  public MiningResults[] getMiningResults(String filter, String templName) throws RemoteException
  {
    // An empty subject is passed on to getCredentials.
    return getMiningResults(filter, templName,"");
  }
  
   /**
    * Asks the server for MiningResult objects in repoID matching cond as an XMLSelect search, with
    * templates naming the attributes and associations to return. A null cond returns an empty
    * array without any request. A failed request also returns an empty array rather than throwing.
    */
   @Override
  public MiningResults[] getMiningResults(String cond, String templName, String subject)
        throws RemoteException
  {
    if (cond == null)
      return new MiningResults[0];
    StringBuffer xmlIn = new StringBuffer();
    StringHolder outXMLHolder = new StringHolder();
    
    xmlIn.append( "<GetMetadataObjects>\n" );
    xmlIn.append( "  <Reposid>"+repoID+"</Reposid>\n");
    xmlIn.append( "  <Type>MiningResult</Type>\n");
    xmlIn.append( "  <Objects/>\n");
    xmlIn.append( "  <Ns>SAS</Ns>\n");
    xmlIn.append( "  <Flags>388</Flags>\n");
    xmlIn.append( "  <Options>\n");
    xmlIn.append( "<XMLSelect search =" );
    if (cond == null) cond = "";
    // Escaping keeps cond inside the double-quoted attribute; for example @Name="x" is sent as
    // @Name=&quot;x&quot;.
    xmlIn.append( "\"" +escapeXmlAttribute(cond)+ "\"/>\n" );
    
    //Load in the Template Doc for return Options or templates
    xmlIn.append("<Templates>");
    // Each template lists the attributes to fill, and its empty child elements name associations
    // to follow. The templates that follow describe those associated objects in turn, from
    // MiningResult down through TargetTable, RelationalTable and Columns to each Column's
    // AnalyticColumns.
    xmlIn.append("<MiningResult Id=\"\" Name=\"\" Desc=\"\" MiningFunction=\"\" MiningAlgorithm=\"\" MiningTool=\"\" WorkSpaceName=\"\"  UserId=\"\" Subject=\"\" Rating=\"\" >\n");
    xmlIn.append("<Extensions/>\n");
    xmlIn.append("<MiningReports/>\n");
    xmlIn.append("<TargetTable/>\n");
    xmlIn.append("</MiningResult>\n");      
    xmlIn.append("<Extensions>\n");      
    xmlIn.append("<Extension/>\n");
    xmlIn.append("</Extensions>\n");
    xmlIn.append("<Extension Name=\"\" Value=\"\"   />\n");
    xmlIn.append("<MiningReports>\n");
    xmlIn.append("<ArchiveFile/>\n");
    xmlIn.append("</MiningReports>\n");
    xmlIn.append("<ArchiveFile  Name=\"\" FileName=\"\"/>\n");
    xmlIn.append("<TargetTable>\n");
    xmlIn.append("<RelationalTable/>\n");
    xmlIn.append("</TargetTable>\n");
    xmlIn.append("<RelationalTable>\n");
    xmlIn.append("<Columns/>\n");
    xmlIn.append("</RelationalTable>\n");
    xmlIn.append("<Columns>\n");
    xmlIn.append("<Column/>\n");
    xmlIn.append("</Columns>\n");
    xmlIn.append("<Column Name=\"\" SASColumnType=\"\" SASFormat=\"\" >\n");
    xmlIn.append("<AnalyticColumns />\n");
    xmlIn.append("</Column>\n");
    xmlIn.append("<AnalyticColumns>\n");
    xmlIn.append("<AnalyticColumn />\n");
    xmlIn.append("</AnalyticColumns>\n");
    xmlIn.append("<AnalyticColumn Level=\"\" Order=\"\" />\n");
    xmlIn.append("</Templates>\n");
    
    // A null credential, returned for the handled ISecurity errors, leaves out the DOAS option
    // entirely.
    String userCredential = this.getCredentials(subject);
    if (userCredential != null){
      xmlIn.append("<DOAS Credential=\"");
      xmlIn.append(userCredential);
      xmlIn.append("\"/>");
    }
    xmlIn.append( "  </Options>\n");
    xmlIn.append( "</GetMetadataObjects>\n");

    String inXML = xmlIn.toString();
    try {
      iomi.DoRequest(inXML, outXMLHolder);
    } catch (Exception e) {
      e.printStackTrace();
      return new MiningResults[0];
    }
    String outXML = outXMLHolder.value;
    Document doc = null;
    try {
      doc = XML.parse(outXML);
    } catch (XMLParseException e1) {
      e1.printStackTrace();
    }
    // Only the first Objects element is read; each MiningResult under it becomes one array entry,
    // in reply order.
    NodeList	objects = doc.getElementsByTagName("Objects");
    NodeList nodeList = ((Element)objects.item(0)).getElementsByTagName("MiningResult");
    int length = nodeList.getLength();
    if( length == 0 )
      return new MiningResults[0];
    MiningResults[] results = new MiningResults[length];
    MRMiningResultsProvider provider;
    for( int i = 0; i < length; ++i ) {
      // Each result gets its own provider carrying this repository and the stored user and
      // password.
      provider = new MRMiningResultsProvider(this,this.user, String.valueOf(this.password));
      Node resultNode = nodeList.item(i);
      NamedNodeMap attrs = resultNode.getAttributes();
      // "Prediction" selects PredictiveMiningResults; any other mining function uses the base
      // class.
      String type = XML.getAttribute( attrs, "MiningFunction");
      MiningResults miningResult = null;
      if( type.equals("Prediction"))
        miningResult = new PredictiveMiningResults(resultNode, this.toString());
      else
        miningResult = new MiningResults(resultNode, this.toString());
      miningResult.setProvider(provider);
      results[i] = miningResult;
    }
    return results;
  }
 
  @Override
  public MiningResults getMiningResultsByID(String id) throws RemoteException
  {
    MiningResults[] results;
    // The id goes inside single quotes in the search, so an id containing an apostrophe returns
    // null with no request. For example, A5 gives @Id='A5' and O'Neil gives null.
    if (!isQuotableLiteral(id))
      return null;
    results = getMiningResults("@Id='"+id+"'", "KEY_TEMPLATE");
    // Only the first match is returned.
    if (results != null && results.length > 0)
    {
      return results[0];
    }
    return null;
  }
  
  @Override
  public void deleteMiningResultsByID(String id, String templName, String subject)
        throws RemoteException, MiningResultsDeleteException
  {
    // Looks the result up by id first, so the delete below works on a full object that carries its
    // results root.
    MiningResults miningResults = getMiningResultsByID(id);
    // No result of that id: there is nothing to delete.
    if (miningResults == null)
      throw new MiningResultsDeleteException();
    deleteMiningResults(miningResults, templName, subject);
  }

  @Override
  public void deleteMiningResults(MiningResults miningResults, String templName, String subject)
        throws RemoteException, MiningResultsDeleteException
  {
    String resultsRoot = miningResults.getResultsRoot();
    // An empty results root means there are no files to check or remove.
    boolean hasFiles = hasContentRepository() && resultsRoot.length() > 0;
    // The files are checked before anything goes, so a refused delete leaves the result in place.
    if (hasFiles && !getWebDav().canDelete(resultsRoot))
      throw new MiningResultsDeleteException();
    StringBuffer xmlIn = new StringBuffer();
    StringHolder outXMLHolder = new StringHolder();
    xmlIn.append( "<DeleteMetadata><Metadata>\n" );
    xmlIn.append( "<MiningResult Id=\"" + escapeXmlAttribute(miningResults.getId()) + "\"/>\n" );
    xmlIn.append( "</Metadata><Ns>SAS</Ns><Flags>268435456</Flags><Options/></DeleteMetadata>\n" );
    try {
      // Metadata is removed before the files. Any exception from either step becomes
      // MiningResultsDeleteException, so if the file delete fails, the metadata is already gone.
      iomi.DoRequest(xmlIn.toString(), outXMLHolder);
      if (hasFiles)
        getWebDav().deleteResource(resultsRoot);
    } catch (Exception e) {
      e.printStackTrace();
      throw new MiningResultsDeleteException();
    }
  }
  
  protected void finalize() throws RemoteException
  {
  }

  @Override
  public void close() throws RemoteException
  {
      try
      {
        if (metadataWorkspace != null)
        {
        }
      }
      catch (Throwable e)
      {
      }
      // After this, getISecurity returns null even though the cached iSecurity field is kept.
      this.iomi = null;
  }
  
  /**
   * The method returns the toString() as per string of 
   * server: repository name 
   */
  public String toString()
  { return omsServer+": "+repoName; }

  /**
   * Escapes the four characters that would end or break a double-quoted attribute; apostrophes
   * pass through. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. value must not be null.
   */
  private static String escapeXmlAttribute(String value) {
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * True when value has no apostrophe and so can sit inside '...' in a search expression; null
   * counts as quotable.
   */
  private static boolean isQuotableLiteral(String value) {
    return value == null || value.indexOf('\'') < 0;
  }

  /**
   * Protected so a subclass can override whether results have files in a content repository.
   */
  protected boolean hasContentRepository() { return this.hasContentRepo; }
  
  protected MRWebDav getWebDav() { return this.webDav; }
  
  /**
   * Lazily narrows a duplicate of the IOMI reference to ISecurity and caches it. Returns null
   * whenever there is no connection.
   */
  public com.ralnoro.meta.SASOMI.ISecurity getISecurity() {
    if( iomi == null )
      return null;
    if( iSecurity == null ) {
      org.omg.CORBA.Object obj = iomi._duplicate();
      this.iSecurity = com.ralnoro.meta.SASOMI.ISecurityHelper.narrow( obj );
    }
    return this.iSecurity;
  }
   
  /**
   * Asks ISecurity for the credential of the given subject. NoCredential, NotTrustedUser and
   * GenericError all map to null, which callers read as "run the request without DOAS".
   */
  protected String getCredentials(String user) {
    StringHolder strholder = new StringHolder();
    if (this.iSecurity ==  null){
      getISecurity();
    }
    
    try {
      iSecurity.GetCredentials(user,strholder);
    } catch (com.ralnoro.meta.SASOMI.ISecurityPackage.NoCredential e) {
      return null;
    } catch (com.ralnoro.meta.SASOMI.ISecurityPackage.NotTrustedUser e) {
      return null;
    } catch (com.ralnoro.iom.SASIOMDefs.GenericError e) {
      return null;
    }  
    return strholder.value;
  }
  
  /**
   * Reads the configuration stored for repoID and turns each map in its "groups" list into a group
   * from its ID and name, with an empty description. A missing list gives an empty array, and a
   * PersistenceException is rethrown as RemoteException keeping the cause.
   */
  @Override
  public EMModelGroup [] getModelGroups() throws RemoteException {
    EMConfigurationStore store = new EMConfigurationStore(iomi);
    Map configuration = null;
    try {
      configuration = store.read(repoID);
    } catch (PersistenceException e) {
      throw new RemoteException(e.getMessage(), e);
    }
    ArrayList children = ((ArrayList) configuration.get("groups"));
    if (children == null)
      return new EMModelGroup[0];
    
    Iterator child = children.iterator();
    EMModelGroup[] modelGroup = new EMModelGroup[children.size()];
    Map group;
    int i = 0;
    while (child.hasNext()) {
      group = (Map) child.next();
      modelGroup[i] = new EMModelGroupImpl((String) group.get("ID"),(String) group.get("name"),"");
      ++i;
    }
    return modelGroup;
  }
  
  @Override
  public String getText(String resultId, String type) throws RemoteException {
    
    if ((type != null) && (type.equals("MININGRESULT"))){
      return getTableXml(resultId, type);
    }
    
    // The id is quoted with apostrophes in every search below, so an id containing one returns an
    // empty string.
    if (!isQuotableLiteral(resultId))
      return "";
    
    StringBuffer search = new StringBuffer();
    
    // A null or empty type returns an empty string; other unknown types leave search empty and
    // stop at the check further down.
    if( type != null && type.length() > 0 ) {
      if( type.equals("SASCODE") ) {
        search.append("TextStore[AssociatedTransformation/MiningResult[@Id='");
        search.append(resultId);
        search.append("']]");
      }
      else if( type.equals("BATCHCODE") ) {
        search.append("TextStore[@Name='Batch Code'][Objects/MiningResult[@Id='");
        search.append(resultId);
        search.append("']]");
      }
      else if( type.equals("EMCLASSIFICATION") ) {
        search.append("TextStore[@Name='EM Classification Data'][Objects/MiningResult[@Id='");
        search.append(resultId);
        search.append("']]");
      }
      else if( type.equals("EMRANK") ) {
        search.append("TextStore[@Name='EM Deciles Data'][Objects/MiningResult[@Id='");
        search.append(resultId);
        search.append("']]");
      }           
    }  else
    {
      return "";
    }
    
    
    StringBuffer xmlIn = new StringBuffer();
    StringHolder outXMLHolder = new StringHolder();
    
    xmlIn.append( "<GetMetadataObjects>\n" );
    xmlIn.append( "  <Reposid>"+repoID+"</Reposid>\n");
    xmlIn.append( "  <Type>TextStore</Type>\n");
    xmlIn.append( "  <Objects/>\n");
    xmlIn.append( "  <Ns>SAS</Ns>\n");
    xmlIn.append( "  <Flags>388</Flags>\n");
    xmlIn.append( "  <Options>\n");
    xmlIn.append( "<XMLSelect search =" );
    // unknown text type: no search expression was built
    if (search.length() < 1) 
    	return "";
    // The search holds only apostrophes as quotes, which the escaping leaves alone, so the
    // XPath-like expression reaches the server unchanged.
    xmlIn.append( "\"" +escapeXmlAttribute(search.toString())+ "\"/>\n" );
    
    //Load in the Template Doc for return Options or templates
    xmlIn.append("<Templates>");
    xmlIn.append("<TextStore StoredText=\"\"/>\n");
    xmlIn.append("</Templates>\n");
    xmlIn.append( "  </Options>\n");
    xmlIn.append( "</GetMetadataObjects>\n");

    String inXML = xmlIn.toString();
    try {
      iomi.DoRequest(inXML, outXMLHolder);
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
    String outXML = outXMLHolder.value;
    Document doc = null;
    try {
      doc = XML.parse(outXML);
    } catch (XMLParseException e1) {
      e1.printStackTrace();
    }
    // Only the first TextStore in the reply is used; no match gives an empty string.
    NodeList	textStore = doc.getElementsByTagName("TextStore");
    if( textStore == null || textStore.getLength() == 0 )
      return "";
    NamedNodeMap attrs = textStore.item(0).getAttributes();
    return XML.getAttribute(attrs, "StoredText");
  }
  
  /**
   * Builds a GetMetadata request for one MiningResult, using the lines of the
   * miningResultTemplate.xml resource as its Options. It then transforms the reply with
   * miningResultSummary.xsl and returns the output decoded as UTF-8. Any type other than
   * MININGRESULT gives an empty string.
   */
  private String getTableXml(String resultId, String type){
    InputStream xmlTemplate = null, xsl = null ;
    if ((type != null) && (type.equals("MININGRESULT"))){
      xmlTemplate = this.getClass().getResourceAsStream("miningResultTemplate.xml");
      xsl = this.getClass().getResourceAsStream("miningResultSummary.xsl");      
    }
    else
      return "";
   try {
     StringBuffer xmlIn = new StringBuffer();
     StringHolder outXMLHolder = new StringHolder();
     xmlIn.append( "<GetMetadata> <Metadata>\n" );
     xmlIn.append("<MiningResult Id=\"");
     // String.valueOf turns a null id into the text "null" so escaping does not fail.
     xmlIn.append(escapeXmlAttribute(String.valueOf(resultId)));
     xmlIn.append("\" /></Metadata>");
     xmlIn.append( "  <Ns>SAS</Ns>\n");
     xmlIn.append( "  <Flags>4</Flags>\n");
     xmlIn.append( "  <Options>\n");    
     BufferedReader reader;
     try {
       // Template lines are copied as they are; a read error keeps whatever lines were already
       // appended.
       reader = new BufferedReader(new InputStreamReader(xmlTemplate));
       String line = "";
       while( (line = reader.readLine()) != null ) {
         xmlIn.append(line);
         xmlIn.append("\n");
             }
     }
     catch(IOException e) {
          }    
     xmlIn.append( "  </Options>\n");
     xmlIn.append( "</GetMetadata>\n");

     String inXML = xmlIn.toString();  
     try {
       iomi.DoRequest(inXML, outXMLHolder);
     } catch (Exception e) {
       e.printStackTrace();
       return "";
     }
     String outXML = outXMLHolder.value;
     ByteArrayOutputStream out = new ByteArrayOutputStream();
     if (outXML != null) {
       StreamSource source = new StreamSource(new StringReader(outXML));   
       StreamResult result = new StreamResult(out);   
       Transformer transformer = null;
       try {
         TransformerFactory factory = TransformerFactory.newInstance();
         // do not resolve external DTDs referenced by the server response
         factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
         transformer = factory.newTransformer(new StreamSource(xsl));
         // A transform error is swallowed, so the caller gets whatever had been written before it,
         // possibly an empty string.
         transformer.transform(source, result);
       } catch (TransformerException e) {        
       }
       String summary = "";
       try {
         // Decodes the transformer's bytes as UTF-8; the unreachable encoding error would leave an
         // empty summary.
         summary = out.toString("UTF-8");
       } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
       }
       return summary;
     }
     else
       return "";
   } finally {
     // the reader holds only xmlTemplate, so closing the two streams releases all three
     IOUtils.closeQuietly(xmlTemplate);
     // Runs on every return path after the streams are opened; closeQuietly ignores null and close
     // errors.
     IOUtils.closeQuietly(xsl);
   }
  }

  @Override
  public MiningResults getMiningResultsByKey(String searchKey) 
    throws RemoteException {
    // Null keys and keys containing an apostrophe return null without a request.
    if (searchKey == null || !isQuotableLiteral(searchKey))
      return null;
    StringBuffer buf = new StringBuffer();
    buf.append("MiningResult");
    buf.append("[Extensions/*[@Value='"+searchKey+"']] ");
    MiningResults[] results = getMiningResults(buf.toString(), "KEY_TEMPLATE");
    // Only the first matching result is returned.
    if ((results != null) && (results.length>0))
      return results[0];
    return null;
  }
}
