/*
 * Reads and writes a per-repository configuration that is stored as metadata objects on a remote
 * metadata server, reached through an IOMI connection. read sends a GetMetadataObjects XML request
 * and parses the reply with readConfigurationFromXML into a plain Map holding the software
 * component id, RMI host and port, model root URL, project and models tree ids and model groups.
 * When a software component is found, completeRequiredConfiguration adds any missing properties or
 * trees. Results are cached per repository id in _configurations and are handed out as deep
 * copies. write compares a caller's map with the current one, sends update, add and delete
 * requests, and drops the cache entry so the next read fetches again.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.util.Objects;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.analytics.modelmanager.util.XML;
import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.metadata.MetadataWorkspace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.omg.CORBA.StringHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EMConfigurationStore
{
    private static final String className = EMConfigurationStore.class.getName();
    /**
     * Resources sit in the same package, for example
     * "com.ralnoro.analytics.modelmanager.server.Resources".
     */
    private static final String resourceBundleName = className.substring(0, className.lastIndexOf(".")) + ".Resources";
    private static Logger logger = LogManager.getLogger(className);

    /**
     * Connection used for every request. Only the public constructor sets it, so an instance made
     * through the private no-argument constructor has none.
     */
    private IOMI _iomi;
    /**
     * These constants describe the software component that this store creates or corrects. CLASSID
     * is also used in read's search filter to find an existing component.
     */
    private static final String CLASSID = "com.ralnoro.analytics.eminer.EnterpriseMiner";
    private static final String PRODUCT_NAME = "SAS Enterprise Miner";
    private static final String SOFTWARE_VERSION = "5.1";
    private static final String MAJOR = "5";
    private static final String MINOR = "1";

    /**
     * Display names are looked up once in the resource bundle when the class loads. They become
     * the Name attributes of the trees and properties this class creates.
     */
    private static final String PROJECTS_FOLDER_NAME = ResourceBundleHandler.getRBString("configuration.projectsfolder.txt", resourceBundleName);
    private static final String MODELS_FOLDER_NAME = ResourceBundleHandler.getRBString("configuration.modelsfolder.txt", resourceBundleName);
    private static final String RMI_REGISTRY_HOST_NAME = ResourceBundleHandler.getRBString("configuration.rmiregistryhost.txt", resourceBundleName);
    private static final String RMI_REGISTRY_PORT_NAME = ResourceBundleHandler.getRBString("configuration.rmiregistryport.txt", resourceBundleName);
    private static final String ROOT_URL_NAME = ResourceBundleHandler.getRBString("configuration.modelrooturl.txt", resourceBundleName);

    /**
     * Cache keyed by repository id. Stored maps are deep copies, and read hands out further
     * copies, so callers never hold the cached objects. write removes the entry for the repository
     * it changed.
     */
    private Map _configurations = new HashMap();


    private EMConfigurationStore ()
    {

    }

    public EMConfigurationStore (IOMI iomi)
    {
        _iomi = iomi;
    }


    /**
     * The connection's DoRequest puts the reply text into the StringHolder, and that text is
     * parsed into a DOM Document. Any failure propagates as a plain Exception, which callers wrap
     * in their own exception types.
     */
    private Document doRequest (String xml) throws Exception
    {
        StringHolder strholder = new StringHolder();
        _iomi.DoRequest(xml, strholder);
        return XML.parse(strholder.value);
    }


    /**
     * A cached entry is returned as a copy without contacting the server. A map cached for a
     * repository with no software component stays cached as well, so the server is not queried
     * again until write or installNewConfiguration replaces the entry.
     */
    public Map read (String reposid) throws PersistenceException
    {
        if (_configurations.containsKey(reposid))
        {
            return (Map)Objects.deepCopy((Serializable)_configurations.get(reposid));
        }

        int flags = 396;

        String softwareComponentID = null;
        String softwareComponentVersion = null;

        StringBuffer xmlbuf = new StringBuffer("<GetMetadataObjects><Reposid>");
        xmlbuf.append(reposid);
        xmlbuf.append("</Reposid><Type>SoftwareComponent</Type><Objects/><Ns>SAS</Ns><Flags>");
        xmlbuf.append(flags);
        // The filter matches components whose ClassIdentifier equals CLASSID or whose Name is EM.
        // The Templates ask for their properties, extensions and trees with members and subtrees,
        // which readConfigurationFromXML later finds by tag name.
        xmlbuf.append("</Flags><Options><XMLSelect search=\"*[@ClassIdentifier='");
        xmlbuf.append(CLASSID);
        xmlbuf.append("' OR @Name='EM']\"/><Templates><SoftwareComponent ClassIdentifier=\"\"><Properties/><Extensions/><SoftwareTrees><Tree/></SoftwareTrees></SoftwareComponent><Tree Name=\"\" TreeType=\"\"><Members/><SubTrees/><Properties/><Extensions/></Tree><Extension Name=\"\" Value=\"\"/><Property  PropertyName=\"\" DefaultValue=\"\"/> </Templates></Options></GetMetadataObjects>");

        String xml = xmlbuf.toString();
        Document doc = null;
        try
        {
            doc = doRequest(xml);
        }
        catch (Exception e)
        {
            // A failed request or parse surfaces as ConfigurationReadException, and the cache is
            // left untouched.
            throw new ConfigurationReadException(e);
        }

        Map configuration = new HashMap();
        // The repository id travels inside the map, so write can take everything it needs from the
        // map alone.
        configuration.put("reposid", reposid);

        readConfigurationFromXML(doc, configuration);
        // Completion runs only when a component was found. Otherwise the map keeps whatever the
        // reply held, and creating the component is left to installNewConfiguration.
        if (configuration.containsKey("SoftwareComponent"))
        {
            completeRequiredConfiguration(configuration, reposid);
        }

        // The map is copied before caching so the cached object shares nothing with the copy
        // returned below.
        configuration = (Map) Objects.deepCopy((Serializable)configuration);

        _configurations.put(reposid, configuration);

        return (Map) Objects.deepCopy((Serializable)configuration);
        
    }

   /**
    * Starting from an empty map means completeRequiredConfiguration finds no component, property
    * or tree ids, so it adds all of them in one AddMetadata request and fills the map from the
    * reply. The map then replaces any cache entry, and read returns a copy of it from the cache
    * rather than querying the server again.
    */
   public Map installNewConfiguration(String reposid) throws PersistenceException
   {
      Map configuration = new HashMap();
      completeRequiredConfiguration(configuration, reposid);
      _configurations.put(reposid, configuration);
      return read (reposid);
   }


   /**
    * Appends an element to a single AddMetadata request for each missing piece: the component, the
    * two RMI properties, the projects tree and the models tree. A component with the wrong class
    * identifier is corrected through a separate UpdateMetadata call. The objects map is updated in
    * place from the add reply.
    */
   private void completeRequiredConfiguration(Map objects, String reposid) throws ConfigurationWriteException
   {
      boolean needToComplete = false;

      StringBuffer xmlbuf = new StringBuffer("<AddMetadata><Metadata>");

      String swcId = null;
      String classId = null;

      if (objects.containsKey("SoftwareComponent"))
      {
   
         Map swc = (Map)objects.get("SoftwareComponent");
         if (swc.containsKey("ID"))
         {
             swcId = (String)swc.get("ID");
         }
         if (swc.containsKey("ClassIdentifier"))
         {
             classId = (String)swc.get("ClassIdentifier");
         }
      }

      // A new component gets the temporary id "$1" so the property and tree elements in the same
      // request can refer to it. An existing component is referred to by its real id.
      String tempSwcId = swcId == null ? "$1" : swcId;

      if (swcId == null)
      {
         needToComplete = true;
         xmlbuf.append("<SoftwareComponent Id=\"");
         xmlbuf.append(tempSwcId);
         xmlbuf.append("\" Name=\"");
         xmlbuf.append(PRODUCT_NAME).append("\" ProductName=\"");
         xmlbuf.append(PRODUCT_NAME);
         xmlbuf.append("\" Major=\"");
         xmlbuf.append(MAJOR);
         xmlbuf.append("\" Minor=\"");
         xmlbuf.append(MINOR);
         xmlbuf.append("\" SoftwareVersion=\"");
         xmlbuf.append(SOFTWARE_VERSION);
         xmlbuf.append("\" ClassIdentifier=\"");
         xmlbuf.append(CLASSID);
         xmlbuf.append("\"/>");
      }
      else if (classId == null || !classId.equals(CLASSID))
      {
         StringBuffer updateBuf = new StringBuffer();
         updateBuf.append("<SoftwareComponent Id=\"").append(swcId).append("\" ");
         updateBuf.append("Name=\"").append(PRODUCT_NAME).append("\" ProductName=\"").append(PRODUCT_NAME).append("\" ");
         updateBuf.append("Major=\"").append(MAJOR).append("\" Minor=\"").append(MINOR).append("\" ");
         updateBuf.append("SoftwareVersion=\"").append(SOFTWARE_VERSION).append("\"");
         updateBuf.append(" ClassIdentifier=\"").append(CLASSID).append("\" />");
         if (objects.containsKey("ProjectTreeID"))
         {
            String projectsTreeID = (String)objects.get("ProjectTreeID");
            updateBuf.append("<Tree Id=\"").append(projectsTreeID).append("\" ");
            updateBuf.append("Name=\"").append(PROJECTS_FOLDER_NAME).append("\"");
            updateBuf.append(" TreeType=\"EnterpriseMinerProjects\" />");
         }

       	 try
         {
            StringHolder holder = new StringHolder();
            int flags = 268435456;
            _iomi.UpdateMetadata(updateBuf.toString(), holder, "SAS", flags, "");
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }


      // With a new component the properties are always added, because none can be associated with
      // it yet. With an existing one, a property is added only when the parse found no property
      // with that PropertyName. For example, a component that has a host property but no port
      // property gets only the $3 element.
      if (swcId == null || !objects.containsKey("rmiHostID"))
      {
         needToComplete = true;

         xmlbuf.append("<Property Id=\"$2\" Name=\"");
         xmlbuf.append(RMI_REGISTRY_HOST_NAME);
         xmlbuf.append("\" PropertyName=\"EM_RMI_REGISTRY_HOST\" ");
         xmlbuf.append(" DefaultValue=\"localhost\">");
         xmlbuf.append("<AssociatedObject><SoftwareComponent ObjRef=\"");
         xmlbuf.append(tempSwcId);
         xmlbuf.append("\"/></AssociatedObject>");
         xmlbuf.append("<OwningType><PropertyType Name=\"String\" SQLType=\"12\"/></OwningType></Property>");      
      }
      if (swcId == null || !objects.containsKey("rmiPortID"))
      {
         needToComplete = true;

         xmlbuf.append("<Property Id=\"$3\" Name=\"");
         xmlbuf.append(RMI_REGISTRY_PORT_NAME);
         xmlbuf.append("\"  PropertyName=\"EM_RMI_REGISTRY_PORT\"  DefaultValue=\"5099\">");
         xmlbuf.append("<AssociatedObject><SoftwareComponent ObjRef=\"");
         xmlbuf.append(tempSwcId);
         xmlbuf.append("\"/></AssociatedObject>");
         xmlbuf.append("<OwningType><PropertyType Name=\"String\" SQLType=\"12\"/></OwningType></Property>");
      }
      // The trees are checked separately from the component, so an existing component that lacks
      // either tree gets the missing one added.
      if (!objects.containsKey("ProjectTreeID"))
      {
         needToComplete = true;
         xmlbuf.append("<Tree Name=\"");
         xmlbuf.append(PROJECTS_FOLDER_NAME);
         xmlbuf.append("\" TreeType=\"EnterpriseMinerProjects\">");
         xmlbuf.append("<SoftwareComponents><SoftwareComponent Objref=\"");
         xmlbuf.append(tempSwcId);
         xmlbuf.append("\"/></SoftwareComponents></Tree>");      
      }
      if (!objects.containsKey("ModelsTreeID"))
      {
         needToComplete = true;
         xmlbuf.append("<Tree Name=\"");
         xmlbuf.append(MODELS_FOLDER_NAME);
         xmlbuf.append("\" TreeType=\"EnterpriseMinerModels\">");
         xmlbuf.append("<SoftwareComponents><SoftwareComponent Objref=\"");
         xmlbuf.append(tempSwcId);
         xmlbuf.append("\"/></SoftwareComponents></Tree>");  
      }

      // When nothing is missing, no request is sent and objects keeps its current content.
      if (needToComplete)
      {
         xmlbuf.append("</Metadata><Reposid>");
         xmlbuf.append(reposid);
         xmlbuf.append("</Reposid><Ns>SAS</Ns><Flags>");
         int flags = 268435456;
         xmlbuf.append(flags);
         xmlbuf.append("</Flags><Options/></AddMetadata>");

         String xml = xmlbuf.toString();

         try
         {
            Document doc = doRequest(xml);
            // The reply is parsed into the same map. Earlier RMI values act as defaults and an
            // existing groups list is kept, so values read before survive wherever the reply lacks
            // them.
            objects.put("reposid", reposid);
            readConfigurationFromXML(doc, objects);
         }
         catch (Exception e)
         {
            throw new ConfigurationWriteException(e);
         }
      }


   }

    
    /**
     * Scans the whole document by tag name, so element nesting does not matter. Results are
     * written into the given map, which is also returned. Keys that the document does not supply
     * keep their earlier values.
     */
    private Map readConfigurationFromXML(Document doc, Map configuration)
    {
        /* process software component element */ 
        NodeList softwareComponents = doc.getElementsByTagName("SoftwareComponent");
        if (softwareComponents != null && softwareComponents.getLength() > 0)
        {
            // Only the first SoftwareComponent element is used. If it has no Id, no
            // SoftwareComponent entry is made, and callers treat the component as missing.
            Element softwareComponentElement = (Element)softwareComponents.item(0);
            NamedNodeMap attrs = softwareComponentElement.getAttributes();
            String swcID = XML.getAttribute(attrs, "Id");
            if (swcID != null)
            {
                Map swcMap = new HashMap();
                configuration.put("SoftwareComponent", swcMap);
                swcMap.put("ID", swcID);

                swcMap.put("SoftwareVersion", XML.getAttribute(attrs, "SoftwareVersion"));
                                    
                String classid = XML.getAttribute(attrs, "ClassIdentifier");
                if (classid != null)
                {
                    swcMap.put("ClassIdentifier", classid);
                }
            }
        }

            /* process properties */
        // set defaults, or keep what an earlier parse into this map read; overwritten if they exist
        // in the foundation
        String rmiHost = configuration.containsKey("rmiHost") ? (String)configuration.get("rmiHost") : "localhost";
        String rmiPort = configuration.containsKey("rmiPort") ? (String)configuration.get("rmiPort") : "5099";

        NodeList properties = doc.getElementsByTagName("Property");
        if (properties != null)
        {
            for (int i = 0; i < properties.getLength(); i++)
            {
                Node propNode = properties.item(i);
                NamedNodeMap propAttrs = propNode.getAttributes();
                String propID = XML.getAttribute(propAttrs, "Id");
                if (propID != null)
                {
                    String propName = XML.getAttribute(propAttrs, "PropertyName");
                    String propValue = XML.getAttribute(propAttrs, "DefaultValue");
                    // A property needs a non-blank name and a non-null value, though an empty
                    // value is accepted. Names are compared after trimming, unknown names are
                    // ignored, and when two properties share a name the later one wins.
                    if (propName != null && !propName.trim().equals("") && propValue != null)
                    {
                        if (propName.trim().equals("EM_RMI_REGISTRY_HOST"))
                        {
                            configuration.put("rmiHostID", propID);
                            rmiHost = propValue;
                        }
                        else if (propName.trim().equals("EM_RMI_REGISTRY_PORT"))
                        {
                            configuration.put("rmiPortID", propID);
                            rmiPort = propValue;
                        }
                        else if (propName.trim().equals("EM_MODEL_ROOT_URL"))
                        {
                            configuration.put("modelRootURLID", propID);
                            configuration.put("modelRootURL", propValue);
                        }
                    }
                }
            }
        }
        // These two keys are always set, so every parsed map has rmiHost and rmiPort even when the
        // server returned no such properties.
        configuration.put("rmiHost", rmiHost);
        configuration.put("rmiPort", rmiPort);

            /* process extensions */

        	NodeList extensions = doc.getElementsByTagName("Extension");
           if (extensions != null)
           {
              for (int i = 0; i < extensions.getLength(); i++)
              {
                  Node extNode = extensions.item(i);
                  NamedNodeMap extAttrs = extNode.getAttributes();
                  String extID = XML.getAttribute(extAttrs, "Id");
                  if (extID != null)
                  {
                     String extName = XML.getAttribute(extAttrs, "Name");
                     String extValue = XML.getAttribute(extAttrs, "Value");
                     // An extension needs both a non-blank name and a non-blank value. Only
                     // EM_SCL_RECORDER is kept, and its name is compared without trimming, unlike
                     // property names.
                     if (extName != null && !extName.trim().equals("") && extValue != null && !extValue.trim().equals(""))
                     {
                        if (extName.equals("EM_SCL_RECORDER"))
                        {
                           configuration.put("sclRecorder", extValue);
                        }
                     }
                  }
              }  //end for loop through extensions
           }  // end if null

            
             /* process trees */
        NodeList trees = doc.getElementsByTagName("Tree");
        // The list gets one entry for the models tree, named "Models", and one for each model
        // group tree, in document order. Each entry holds ID and name, and write matches groups by
        // name.
        ArrayList groups = new ArrayList();
        for (int i = 0; i < trees.getLength(); i++)
        {
            Element tree = (Element)trees.item(i);
            NamedNodeMap attrs = tree.getAttributes();
            String treeType = XML.getAttribute(attrs, "TreeType");
            // Trees without a TreeType are skipped. A tree whose Name equals the projects display
            // string counts as the projects tree whatever its type.
            if (treeType != null)
            {
                String treename = XML.getAttribute(attrs, "Name");

                String treeid = XML.getAttribute(attrs, "Id");
                if ((treeType.equals("EnterpriseMinerProjects")) || (treename.equals("Enterprise Miner Projects")))
                {
                   configuration.put("ProjectTreeID", treeid);
                }
                else if (treeType.equals("EnterpriseMinerModels"))
                {
                    configuration.put("ModelsTreeID", treeid);
                    Map rootMap = new HashMap();
                    rootMap.put("ID", treeid);
                    rootMap.put("name", "Models");
                    groups.add(rootMap);
                }
                else if (treeType.equals("EnterpriseMinerModelGroup"))
                {
                   Map groupmap = new HashMap();
                   groupmap.put("ID", treeid);
                   groupmap.put("name", treename);
                   groups.add(groupmap);
                }
            }
        }
        // The list is stored only when the map has none, so a second parse into the same map keeps
        // the first list.
        if (!configuration.containsKey("groups"))
        {
           configuration.put("groups", groups);
        }
        
        return configuration;
    }

      
       
  
   /**
    * Requires reposid in the map. It reads the current configuration, installing one if no
    * component exists, then builds property updates, property and group additions, and group
    * deletions. Keys absent from the caller's map leave the matching server values unchanged.
    */
   public void write (Map configuration) throws PersistenceException
   {
      
      String reposid = (String)configuration.get("reposid");
      if (reposid == null)
      {
         throw new IllegalArgumentException("reposid is required");
      }

      Map originalConfiguration = read(reposid);

      Map swcMap = (Map)originalConfiguration.get("SoftwareComponent");

      // With no component on the server, the freshly installed configuration becomes the baseline
      // for the comparisons below.
      if (swcMap == null)
      {
         try
         {
            originalConfiguration = installNewConfiguration(reposid);
         }
         catch (Exception e)
         {
            e.printStackTrace();
            throw new ConfigurationReadException(e);
         }
      }

      swcMap = (Map)originalConfiguration.get("SoftwareComponent");
      if (swcMap == null)   // checking if install work.
      {
         throw new ConfigurationReadException(RB.getStringResource("configurator.exceptions.couldnotreadfreshinstall.txt"));
      }

      String swcID = (String)swcMap.get("ID");

      String modelsTreeID = (String)originalConfiguration.get("ModelsTreeID");

      String newIdPrefix = reposid.split("\\.")[1];

      // The same flag value is used for the update, add and delete requests.
      int flags = 268435456;
      StringBuffer updateBuf = new StringBuffer();
      StringBuffer addBuf = new StringBuffer();
      
      swcID = (String)swcMap.get("ID");
      
      // The RMI values are written onto the existing property ids from the baseline. Each value
      // passes through XML.normalize before it is embedded in an attribute.
      if (configuration.containsKey("rmiHost"))
      {
         String rmiHost = (String)configuration.get("rmiHost");
         updateBuf.append("<Property Id=\"");
         updateBuf.append((String)originalConfiguration.get("rmiHostID"));
         updateBuf.append("\" DefaultValue=\"");
         updateBuf.append(XML.normalize(rmiHost));
         updateBuf.append("\" />");
      }

      if (configuration.containsKey("rmiPort"))
      {
         String rmiPort = (String)configuration.get("rmiPort");
         updateBuf.append("<Property Id=\"");
         updateBuf.append((String)originalConfiguration.get("rmiPortID"));
         updateBuf.append("\" DefaultValue=\"");
         updateBuf.append(XML.normalize(rmiPort));
         updateBuf.append("\" />");
      }

      if (configuration.containsKey("modelRootURL"))
      {
         String modelRootURL = (String)configuration.get("modelRootURL");
         if (modelRootURL != null && !modelRootURL.trim().equals("") && !modelRootURL.endsWith("/") )
         {
            modelRootURL = modelRootURL + "/";
         }
         // An existing URL property is updated in place. Otherwise a new property is added and
         // attached to the models tree through ObjRef.
         if (originalConfiguration.containsKey("modelRootURLID"))
         {
            String id = (String)originalConfiguration.get("modelRootURLID");
            updateBuf.append("<Property Id=\"");
            updateBuf.append(id);
            updateBuf.append("\" DefaultValue=\"");
            updateBuf.append(XML.normalize(modelRootURL));
            updateBuf.append("\" />");
         }
         else 
         {
            addBuf.append("<Property Name=\"");
            addBuf.append(ROOT_URL_NAME);
            addBuf.append("\" PropertyName=\"EM_MODEL_ROOT_URL\" DefaultValue=\"");
            addBuf.append(XML.normalize(modelRootURL));
            addBuf.append("\">");
            addBuf.append("<AssociatedObject><Tree ObjRef=\"");
            addBuf.append(modelsTreeID);
            addBuf.append("\"/></AssociatedObject>");
            addBuf.append("<OwningType><PropertyType Name=\"String\" SQLType=\"12\"/></OwningType></Property>");
         }
      }



      /* first deal with model groups */
      ArrayList groupsToDelete = new ArrayList();

      // Groups are compared by name only. An old group missing from the new list is queued for
      // deletion by its ID, and a new name missing from the old list is added as a child of the
      // models tree. For example, old [Models, A] and new [Models, B] deletes A and adds B. The
      // old list includes the Models root entry, so the caller's list must keep it or the models
      // tree is queued for deletion.
      if (configuration.containsKey("groups"))
      {
         List newGroups = (List)configuration.get("groups");
         List oldGroups = null;
         if (originalConfiguration.containsKey("groups"))
         {
            oldGroups = (List)originalConfiguration.get("groups");
         }
         else
         {
            oldGroups = new ArrayList();
         }
         for (int i = 0; i < oldGroups.size(); i++)
         {
            Map oldGroup = (Map)oldGroups.get(i);
            boolean found = false;
            for (int k = 0; k < newGroups.size() && !found; k++)
            {
               Map newGroup = (Map)newGroups.get(k);
               // equals is called on the new group's name, so every new group needs a non-null
               // name.
               found = newGroup.get("name").equals(oldGroup.get("name"));
            }
            if (!found)
            {
               groupsToDelete.add(oldGroup);
            }
         }

         for (int i = 0; i < newGroups.size(); i++)
         {
            Map newGroup = (Map)newGroups.get(i);
            boolean found = false;
            for (int k = 0; k < oldGroups.size() && !found; k++)
            {
               Map oldGroup = (Map)oldGroups.get(k);
               found = newGroup.get("name").equals(oldGroup.get("name"));
            }
            if (!found)
            {
               addBuf.append("<Tree Name=\"");
               addBuf.append(XML.normalize((String)newGroup.get("name")));
               addBuf.append("\" TreeType=\"EnterpriseMinerModelGroup\" >");
               addBuf.append("<ParentTree><Tree ObjRef=\"");
               addBuf.append(modelsTreeID);
               addBuf.append("\"/></ParentTree></Tree>");
            }
         }
      }



      // The update request is sent even when updateBuf is empty. A failure is wrapped as
      // ConfigurationWriteException before any add or delete is attempted.
      try
      {
         StringHolder holder = new StringHolder();
         _iomi.UpdateMetadata(updateBuf.toString(), holder, "SAS", flags, "");
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new ConfigurationWriteException(e);
      }


      // The cache is cleared so the next read fetches the state written here.
      if (_configurations.containsKey(reposid))
      {
         _configurations.remove(reposid);
      }

      // The add request is sent only when there is a property or group to add. It runs after the
      // update, so an update failure means nothing is added.
      if (addBuf.length() > 0)
      {
         StringBuffer addRequest = new StringBuffer("<AddMetadata><Metadata>");
         addRequest.append(addBuf.toString());
         addRequest.append("</Metadata><Reposid>");
         addRequest.append(reposid);
         addRequest.append("</Reposid><Ns>SAS</Ns><Flags>");
         addRequest.append(flags);
         addRequest.append("</Flags><Options/></AddMetadata>");

         try
         {
            doRequest(addRequest.toString());
         }
         catch (Exception e)
         {
            throw new ConfigurationWriteException(e);
         }
      }
         // All removed group trees are deleted in one request, identified by their tree ids.
         if (groupsToDelete.size() > 0)
         {
            StringBuffer delBuf = new StringBuffer("<DeleteMetadata><Metadata>");
            for (int k = 0; k < groupsToDelete.size(); k++)
            {
               Map groupToDelete = (Map)groupsToDelete.get(k);
               String id = (String)groupToDelete.get("ID");
               delBuf.append("<Tree Id=\"").append(id).append("\"/>");
            }
            delBuf.append("</Metadata><Ns>SAS</Ns><Flags>").append(flags).append("</Flags><Options/></DeleteMetadata>");

            try
            {
               doRequest(delBuf.toString());
            }
            catch (Exception e)
            {
               throw new ConfigurationWriteException(e);
            }

         }
      

   }

   public IOMI getIOMI()
   {
      return _iomi;
   }

   /**
    * Connects to a metadata server, reads one repository's configuration and installs a new one
    * when no software component exists.
    */
   public static void main (String [] args) throws Exception
   {
      IOMI iomi = MetadataWorkspace.getWorkspace().makeOMRConnection("metadata.example", "9999", "metauser", "<password>");
   
      
      EMConfigurationStore rw = new EMConfigurationStore(iomi);
      String repos = "A0000001.A5XQ5HFC";
      Map config = rw.read(repos);
      if (!config.containsKey("SoftwareComponent"))
      {
         rw.installNewConfiguration(repos);
      }
   }


}
