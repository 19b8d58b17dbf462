/*
 * Maps the Type property of a model-manager object to the class that represents it, and holds the
 * typed views that read that object's attributes and files. The create method looks the type name
 * up in a static table of constructors, and each constructor wraps a repository and an entity URL.
 * Most nested classes only type the object through an interface. The project, version, model, task
 * and report classes derive values from attributes, fall back to defaults when they are missing,
 * and build SAS code as text. Default tables are inherited up the chain model → version → project,
 * and scoring and reporting tasks reach their models through comma-separated UUIDs.
 */
package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.analytics.modelmanager.core.FileDescriptor;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplate;
import com.ralnoro.analytics.modelmanager.core.template.ReportTemplateManager;
import com.ralnoro.analytics.modelmanager.core.types.ReportType;
import com.ralnoro.analytics.modelmanager.core.types.ScoringTaskType;
import com.ralnoro.analytics.modelmanager.metadata.folder.AggregatedReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.DocumentInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelGroupInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelRetrainInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelRetrainReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PerformanceMonitorInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectGroupInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.PublishedModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ReportInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ResourceInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.TaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.TemplateInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.UserDefinedInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.PredictionModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.report.ReportingTaskInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.metadata.ContentInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.RemarksInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * The kinds of model-manager object, by the type name kept in their Type property.
 */
public final class MMTypes {
    /**
     * Names of the files kept inside an object's folder; getFile and getText look them up by these
     * exact names.
     */
    public static final String INPUT_VARS = "inputvar.xml";
    public static final String OUTPUT_VARS = "outputvar.xml";
    public static final String TARGET_VARS = "targetvar.xml";
    public static final String SCORE_CODE = "score.sas";
    public static final String PMML_FILE = "model.pmml";
    public static final String POST_CODE = "smmpostcode.sas";
    /**
     * Keyed by the exact, case-sensitive Type value. It is filled once in the static block and
     * afterwards only read by create.
     */
    private static final Map<String, BiFunction<DAVRepository, String, MMObject>> TYPES = new HashMap<>();

    static {
        // A plain Folder gets the base MMObject with no typed interface.
        TYPES.put("Folder", MMObject::new);
        TYPES.put("ModelGroup", ModelGroup::new);
        TYPES.put("ProjectGroup", ProjectGroup::new);
        TYPES.put("Project", Project::new);
        TYPES.put("Version", Version::new);
        TYPES.put("Models", Models::new);
        TYPES.put("Tasks", Tasks::new);
        TYPES.put("Reports", Reports::new);
        TYPES.put("Resources", Resources::new);
        TYPES.put("Documents", Documents::new);
        TYPES.put("UserDefined", UserDefined::new);
        TYPES.put("Templates", Templates::new);
        TYPES.put("PerformanceMonitor", PerformanceMonitor::new);
        TYPES.put("ModelRetrain", ModelRetrain::new);
        TYPES.put("ModelRetrainReport", ModelRetrainReport::new);
        TYPES.put("PublishedModel", PublishedModel::new);
        TYPES.put("AggregatedReport", AggregatedReport::new);
        TYPES.put("AnalyticalModel", AnalyticalModel::new);
        TYPES.put("PredictionModel", PredictionModel::new);
        TYPES.put("ScoringTask", ScoringTask::new);
        TYPES.put("ReportingTask", ReportingTask::new);
        // Ad hoc reporting tasks are built by the report package's AdHocReport, written out in
        // full because only this entry uses it.
        TYPES.put("AdHocReportingTask", com.ralnoro.analytics.modelmanager.metadata.report.AdHocReport::new);
        TYPES.put("Lifecycle", Lifecycle::new);
        TYPES.put("Milestone", Milestone::new);
        TYPES.put("MilestoneAction", MilestoneAction::new);
        TYPES.put("Remarks", Remarks::new);
    }

    /**
     * Not instantiable, because every member is static or a nested class.
     */
    private MMTypes() {
    }

    /** The object of the type at the URL; an unknown type is refused. */
    public static MMObject create(DAVRepository repository, String type, String url) throws ServiceException, RemoteException {
        // A null type also ends up here as a missing entry, since HashMap.get(null) returns null
        // when no null key was put.
        BiFunction<DAVRepository, String, MMObject> make = TYPES.get(type);
        if (make == null) {
            // The message text comes from the key mmtypes.unknown.type.fmt.txt, formatted with the
            // refused type name.
            throw new ServiceException(MMObject.message("mmtypes.unknown.type.fmt.txt", type));
        }
        return make.apply(repository, url);
    }

    /** The value, or the fallback when the value is null or empty. */
    static String or(String value, String fallback) {
        // Only null and "" count as missing; a blank string such as " " is returned unchanged.
        return value == null || value.isEmpty() ? fallback : value;
    }

    /** The models named by the comma-separated UUIDs of the attribute. */
    static List<AnalyticalModelInterface> models(MMObject o, String attribute) throws ServiceException, RemoteException {
        // The result keeps the order of the UUIDs in the attribute, and a UUID that appears twice
        // yields the model twice.
        List<AnalyticalModelInterface> models = new ArrayList<AnalyticalModelInterface>();
        // A missing attribute becomes "", which splits into a single empty id and so gives an
        // empty list.
        for (String id : or(o.getMMAttribute(attribute), "").split(",")) {
            // Each id is trimmed before the lookup, and blank pieces skip the repository. For "
            // u1, ,u2", find runs for "u1" and then "u2".
            MetadataInterface m = id.isBlank() ? null : o.getRepository().find("UUID", id.trim());
            // A UUID that resolves to nothing, or to an object that is not an analytical model, is
            // dropped without an error.
            if (m instanceof AnalyticalModelInterface) {
                models.add((AnalyticalModelInterface) m);
            }
        }
        return models;
    }

    /** The attributes PREFIX.NAME as NAME to value. */
    static Map<String, String> prefixed(MMObject o, String prefix) throws ServiceException, RemoteException {
        // A LinkedHashMap keeps the entries in the order of the property map, so generated code
        // lists them in that order.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, Object> e : o.getProperties().entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                // The prefix is cut from the key. With prefix "varmap.", the property
                // varmap.AGE=P_AGE becomes AGE → P_AGE. Each value is cast to String.
                map.put(e.getKey().substring(prefix.length()), (String) e.getValue());
            }
        }
        return map;
    }

    /** The job scheduling properties JES_JobID and JES_JobName. */
    static Map<String, String> jobProperties(MMObject o) throws ServiceException, RemoteException {
        // Both keys are always present, and their values are null when the attribute is not set.
        Map<String, String> props = new HashMap<String, String>();
        props.put("JES_JobID", o.getMMAttribute("JES_JobID"));
        props.put("JES_JobName", o.getMMAttribute("JES_JobName"));
        return props;
    }

    /**
     * From here to Remarks, the classes add nothing to MMObject. They only give the object the
     * interface its type requires.
     */
    public static class ModelGroup extends MMObject implements ModelGroupInterface {
        public ModelGroup(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class ProjectGroup extends MMObject implements ProjectGroupInterface {
        public ProjectGroup(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Models extends MMObject implements ModelInterface {
        public Models(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Tasks extends MMObject implements TaskInterface {
        public Tasks(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Reports extends MMObject implements ReportInterface {
        public Reports(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Resources extends MMObject implements ResourceInterface {
        public Resources(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Documents extends MMObject implements DocumentInterface {
        public Documents(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class UserDefined extends MMObject implements UserDefinedInterface {
        public UserDefined(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Templates extends MMObject implements TemplateInterface {
        public Templates(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class ModelRetrain extends MMObject implements ModelRetrainInterface {
        public ModelRetrain(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class ModelRetrainReport extends MMObject implements ModelRetrainReportInterface {
        public ModelRetrainReport(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class PublishedModel extends MMObject implements PublishedModelInterface {
        public PublishedModel(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Lifecycle extends MMObject implements LifecycleInterface {
        public Lifecycle(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Milestone extends MMObject implements MilestoneInterface {
        public Milestone(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class MilestoneAction extends MMObject implements MilestoneActionInterface {
        public MilestoneAction(DAVRepository r, String url) {
            super(r, url);
        }
    }

    public static class Remarks extends MMObject implements RemarksInterface {
        public Remarks(DAVRepository r, String url) {
            super(r, url);
        }
    }

    /** Scheduled when its JES_JobID attribute is set. */
    public static class PerformanceMonitor extends MMObject implements PerformanceMonitorInterface {
        public PerformanceMonitor(DAVRepository r, String url) {
            super(r, url);
        }

        @Override
        public Map<String, String> getScheduleProperties() throws ServiceException, RemoteException {
            // Shares the same two-key map as the scoring task's scheduling properties.
            return jobProperties(this);
        }
    }

    public static class AggregatedReport extends MMObject implements AggregatedReportInterface {
        public AggregatedReport(DAVRepository r, String url) {
            super(r, url);
        }

        @Override
        public List<ReportingTaskInterface> getReports() throws ServiceException, RemoteException {
            // Keeps only the items that are reporting tasks, in the order getItems returns them,
            // and drops any other kind of child.
            List<ReportingTaskInterface> reports = new ArrayList<ReportingTaskInterface>();
            for (Object item : getItems()) {
                if (item instanceof ReportingTaskInterface) {
                    reports.add((ReportingTaskInterface) item);
                }
            }
            return reports;
        }

        @Override
        public String getDefineHeader() throws ServiceException, RemoteException {
            // A missing Header gives an empty header rather than null.
            return or(getMMAttribute("Header"), "");
        }

        @Override
        public String getDefineFormat() throws ServiceException, RemoteException {
            // The format defaults to html when the Format attribute is null or empty.
            return or(getMMAttribute("Format"), "html");
        }
    }

    /** Variables in inputvar.xml and outputvar.xml; the default scoring version named by DefaultVersion. */
    public static class Project extends MMObject implements ProjectInterface {
        public Project(DAVRepository r, String url) {
            super(r, url);
        }

        @Override
        public String getModelFunction() throws ServiceException, RemoteException {
            return getMMAttribute("ModelFunction");
        }

        @Override
        public Variable[] getProjectInputVars() throws ServiceException, RemoteException {
            // Parses the text of inputvar.xml in the project folder. Variables.parse decides what
            // a missing file yields.
            return Variables.parse(getText(INPUT_VARS));
        }

        @Override
        public Variable[] getProjectOutputVars() throws ServiceException, RemoteException {
            return Variables.parse(getText(OUTPUT_VARS));
        }

        @Override
        public ContentInterface getProjectInputAsStream() throws ServiceException, RemoteException {
            // Returns the file itself, not parsed variables, so callers can stream the XML as
            // stored.
            return getFile(INPUT_VARS);
        }

        @Override
        public ContentInterface getProjectOutputAsStream() throws ServiceException, RemoteException {
            return getFile(OUTPUT_VARS);
        }

        @Override
        public VersionInterface getDefaultScoringVersion() throws ServiceException, RemoteException {
            // DefaultVersion holds the name of a child item, not a UUID.
            String name = getMMAttribute("DefaultVersion");
            // getItem runs only for a non-null name, so a missing attribute makes no lookup.
            MetadataInterface version = name == null ? null : getItem(name);
            // A child with that name that is not a version is treated as no default version.
            return version instanceof VersionInterface ? (VersionInterface) version : null;
        }

        @Override
        public AnalyticalModelInterface getChampionModel() throws ServiceException, RemoteException {
            // Null when the project has no default version or that version has no champion.
            VersionInterface version = getDefaultScoringVersion();
            return version == null ? null : version.getChampionModel();
        }

        @Override
        public String getDefaultScoringInputDSTable() throws ServiceException, RemoteException {
            // This and the four getters below return "" instead of null when the table attribute
            // is unset.
            return or(getMMAttribute("DefaultScoringInputTable"), "");
        }

        @Override
        public String getDefaultScoringOutputDSTable() throws ServiceException, RemoteException {
            return or(getMMAttribute("DefaultScoringOutputTable"), "");
        }

        @Override
        public String getDefaultResponseDSTable() throws ServiceException, RemoteException {
            return or(getMMAttribute("DefaultPerformanceTable"), "");
        }

        @Override
        public String getDefaultTestDSTable() throws ServiceException, RemoteException {
            return or(getMMAttribute("DefaultTestTable"), "");
        }

        @Override
        public String getDefaultTrainDSTable() throws ServiceException, RemoteException {
            return or(getMMAttribute("DefaultTrainTable"), "");
        }

        @Override
        public String getScoreCodeAsString(AnalyticalModelInterface model) throws ServiceException, RemoteException {
            // The pre-code (libname and filename statements) must come before the score code that
            // uses those references.
            return model.generatePreCode() + model.getSourceCodeAsString();
        }

        /** The score code of the champion model, "" without one. */
        @Override
        public String getUDFCodeAsString() throws ServiceException, RemoteException {
            // Reads the champion's score.sas even for a model whose score code is generated from
            // PMML.
            AnalyticalModelInterface champion = getChampionModel();
            return champion == null ? "" : champion.getSourceCodeAsString();
        }
    }

    public static class Version extends MMObject implements VersionInterface {
        public Version(DAVRepository r, String url) {
            super(r, url);
        }

        /** The first model of the version that is champion. */
        @Override
        public AnalyticalModelInterface getChampionModel() throws ServiceException, RemoteException {
            // The search is rooted at this version's URL, so only objects under the version are
            // checked.
            Filter filter = new Filter();
            filter.setDAVBase(getEntityURL());
            for (Object o : getRepository().search(filter)) {
                // If several models are flagged champion, the first one the search returns wins.
                if (o instanceof AnalyticalModelInterface && ((AnalyticalModelInterface) o).isChampion()) {
                    return (AnalyticalModelInterface) o;
                }
            }
            return null;
        }

        @Override
        public ResourceInterface getResourceFolder() throws ServiceException, RemoteException {
            // Takes the first resource folder among the version's items, or null when there is
            // none.
            for (Object o : getItems()) {
                if (o instanceof ResourceInterface) {
                    return (ResourceInterface) o;
                }
            }
            return null;
        }

        /**
         * Shared by the five getDefault methods and, as a nested class's private member, also
         * called by AnalyticalModel.table.
         */
        private String table(String attribute, boolean inherit) throws ServiceException, RemoteException {
            String own = getMMAttribute(attribute);
            ProjectInterface project = findParentProject();
            // The version's own non-empty value wins. With inherit false, or without a parent
            // project, the result is that value or "". Only otherwise is the project's attribute
            // read. With own "" and the project's "LIB.IN", inherit true gives "LIB.IN".
            return own != null && !own.isEmpty() || !inherit || project == null ? or(own, "")
                : or(((MMObject) project).getMMAttribute(attribute), "");
        }

        @Override
        public String getDefaultIDS(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultScoringInputTable", inherit);
        }

        @Override
        public String getDefaultODS(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultScoringOutputTable", inherit);
        }

        @Override
        public String getDefaultRDS(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultPerformanceTable", inherit);
        }

        @Override
        public String getDefaultTDS(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultTestTable", inherit);
        }

        @Override
        public String getDefaultNDS(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultTrainTable", inherit);
        }
    }

    /** The files of its model template; attributes ModelFunction, Algorithm, Tool, Template, Champion, Challenger. */
    public static class AnalyticalModel extends MMObject implements AnalyticalModelInterface {
        public AnalyticalModel(DAVRepository r, String url) {
            super(r, url);
        }

        /**
         * Null when the model names no template, the repository has no template manager, or the
         * manager returns none for the name.
         */
        private ModelTemplate getTemplate() throws ServiceException, RemoteException {
            String name = getModelTemplateName();
            return name == null || getRepository().getModelTemplateManager() == null ? null
                : getRepository().getModelTemplateManager().getModelTemplate(name);
        }

        @Override
        public String getModelFunction() throws ServiceException, RemoteException {
            return getMMAttribute("ModelFunction");
        }

        @Override
        public String getModelAlgorithm() throws ServiceException, RemoteException {
            // Algorithm, Tool and ScoreCodeType default to ""; ModelFunction and Template may
            // return null.
            return or(getMMAttribute("Algorithm"), "");
        }

        @Override
        public String getModelTool() throws ServiceException, RemoteException {
            return or(getMMAttribute("Tool"), "");
        }

        @Override
        public String getModelTemplateName() throws ServiceException, RemoteException {
            return getMMAttribute("Template");
        }

        @Override
        public String getScoreCodeType() throws ServiceException, RemoteException {
            return or(getMMAttribute("ScoreCodeType"), "");
        }

        @Override
        public String getLibRef() throws ServiceException, RemoteException {
            // Without a template the libref is "", and generatePreCode then writes no libname
            // statement.
            ModelTemplate template = getTemplate();
            return template == null ? "" : template.getLibRef();
        }

        @Override
        public boolean isChampion() throws ServiceException, RemoteException {
            // flag reads the attribute as a boolean; how it parses the text is decided in
            // MMObject.
            return flag("Champion");
        }

        @Override
        public boolean isChallenger() throws ServiceException, RemoteException {
            return flag("Challenger");
        }

        /** Every file of the template is there; without a template, the score code is. */
        @Override
        public boolean isComplete() throws ServiceException, RemoteException {
            ModelTemplate template = getTemplate();
            // A model without a template counts as complete as soon as score.sas exists.
            if (template == null) {
                return getFile(SCORE_CODE) != null;
            }
            for (FileDescriptor file : template.getAllFileList()) {
                // Report files of the template are skipped. Any other template file that is
                // missing makes the model incomplete.
                if (!file.isReport() && getFile(file.getName()) == null) {
                    return false;
                }
            }
            return true;
        }

        /** The score code is generated from the model's PMML, as its template says. */
        private boolean isCodeGen() throws ServiceException, RemoteException {
            ModelTemplate template = getTemplate();
            // Without a template the model never counts as code-generated, so score.sas is used.
            return template != null && template.isCodeGen();
        }

        /** A model whose template generates its score code has its PMML as its score code. */
        @Override
        public MMContentInterface getScoreCode() throws ServiceException, RemoteException {
            // Chooses model.pmml when the template generates code, and score.sas otherwise.
            return getFile(isCodeGen() ? PMML_FILE : SCORE_CODE);
        }

        @Override
        public String getSourceCodeAsString() throws ServiceException, RemoteException {
            // Always reads score.sas, whatever isCodeGen says, and a missing file gives "".
            return or(getText(SCORE_CODE), "");
        }

        @Override
        public ContentInterface getModelInputAsStream() throws ServiceException, RemoteException {
            return getFile(INPUT_VARS);
        }

        @Override
        public ContentInterface getModelOutputAsStream() throws ServiceException, RemoteException {
            return getFile(OUTPUT_VARS);
        }

        @Override
        public ContentInterface getModelPostCodeAsStream() throws ServiceException, RemoteException {
            return getFile(POST_CODE);
        }

        @Override
        public Variable[] getModelOutput() throws ServiceException, RemoteException {
            return Variables.parse(getText(OUTPUT_VARS));
        }

        /** The attributes varmap.MODELVARIABLE = PROJECTVARIABLE. */
        @Override
        public Map<String, String> getModelProjectVarMap() throws ServiceException, RemoteException {
            // Keys are model variables and values are project variables, in property order.
            return prefixed(this, "varmap.");
        }

        /** The template's libref as a library of this folder, and a fileref for each template file present. */
        @Override
        public String generatePreCode() throws ServiceException, RemoteException {
            StringBuilder code = new StringBuilder();
            String libref = getLibRef();
            // A blank libref, including the "" returned without a template, writes no libname
            // statement.
            if (!libref.isBlank()) {
                // Points the libref at this model's own folder through WebDAV. With libref MDL
                // this gives libname MDL webdav "<entity URL>";.
                code.append("libname ").append(libref).append(" webdav \"").append(getEntityURL()).append("\";\n");
            }
            ModelTemplate template = getTemplate();
            if (template != null) {
                // Each template fileref maps a fileref name to a file name in the model folder.
                for (Map.Entry<String, String> ref : template.getFileRefs().entrySet()) {
                    MMContent file = getFile(ref.getValue());
                    // A template file missing from the folder gets no filename statement, so code
                    // that uses that fileref finds it unassigned.
                    if (file != null) {
                        code.append("filename ").append(ref.getKey()).append(" url \"").append(file.getEntityURL()).append("\";\n");
                    }
                }
            }
            return code.toString();
        }

        private String table(String attribute, boolean inherit) throws ServiceException, RemoteException {
            String own = getMMAttribute(attribute);
            VersionInterface version = findParentVersion();
            // Same rule as Version.table, one level lower. An empty own value with inherit passes
            // to the parent version with inherit true, which can go on to the project. This gives
            // the chain model → version → project.
            return own != null && !own.isEmpty() || !inherit || version == null ? or(own, "")
                : ((Version) version).table(attribute, true);
        }

        @Override
        public String getDefaultScoringTaskInputTable(boolean inherit) throws ServiceException, RemoteException {
            // These five getters pick the attribute that table resolves through that chain.
            return table("DefaultScoringInputTable", inherit);
        }

        @Override
        public String getDefaultScoringTaskOutputTable(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultScoringOutputTable", inherit);
        }

        @Override
        public String getDefaultPerformanceTable(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultPerformanceTable", inherit);
        }

        @Override
        public String getDefaultTestTable(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultTestTable", inherit);
        }

        @Override
        public String getDefaultTrainTable(boolean inherit) throws ServiceException, RemoteException {
            return table("DefaultTrainTable", inherit);
        }
    }

    public static class PredictionModel extends AnalyticalModel implements PredictionModelInterface {
        public PredictionModel(DAVRepository r, String url) {
            super(r, url);
        }

        @Override
        public Variable[] getTarget() throws ServiceException, RemoteException {
            // Only prediction models add targets, read from targetvar.xml.
            return Variables.parse(getText(TARGET_VARS));
        }
    }

    /**
     * Models in ModelId (UUIDs); tables in InputDSName, InputLibraryName, OutputDSName, ...;
     * output variable map in the attributes outmap.OUTPUT = MODELVARIABLE.
     */
    public static class ScoringTask extends MMObject implements ScoringTaskInterface {
        public ScoringTask(DAVRepository r, String url) {
            super(r, url);
        }

        @Override
        public List<AnalyticalModelInterface> getModels() throws ServiceException, RemoteException {
            // Resolves each UUID in ModelId to a model, skipping ids that resolve to none.
            return models(this, "ModelId");
        }

        @Override
        public String getModelId() throws ServiceException, RemoteException {
            // Returns the raw comma-separated ModelId text, "" when unset.
            return or(getMMAttribute("ModelId"), "");
        }

        @Override
        public ScoringTaskType getScoringTaskExecutionType() throws ServiceException, RemoteException {
            // A missing or empty ExecutionType gives TEST. Any other value is passed to valueOf
            // exactly as stored, case included.
            return ScoringTaskType.valueOf(or(getMMAttribute("ExecutionType"), ScoringTaskType.TEST.name()));
        }

        @Override
        public String getInputDSName() throws ServiceException, RemoteException {
            return or(getMMAttribute("InputDSName"), "");
        }

        @Override
        public String getInputDSKey() throws ServiceException, RemoteException {
            return or(getMMAttribute("InputDSKey"), "");
        }

        @Override
        public String getInputLibraryName() throws ServiceException, RemoteException {
            return or(getMMAttribute("InputLibraryName"), "");
        }

        @Override
        public boolean isInputDSFromMetadataServer() throws ServiceException, RemoteException {
            // Both "FromMetadataServer" flags go through MMObject.flag like the model's champion
            // flags.
            return flag("InputDSFromMetadataServer");
        }

        @Override
        public String getOutputDSName() throws ServiceException, RemoteException {
            return or(getMMAttribute("OutputDSName"), "");
        }

        @Override
        public String getOutputDSKey() throws ServiceException, RemoteException {
            return or(getMMAttribute("OutputDSKey"), "");
        }

        @Override
        public String getOutputLibraryName() throws ServiceException, RemoteException {
            return or(getMMAttribute("OutputLibraryName"), "");
        }

        @Override
        public boolean isOutputDSFromMetadataServer() throws ServiceException, RemoteException {
            return flag("OutputDSFromMetadataServer");
        }

        @Override
        public String getOutputDBTableName() throws ServiceException, RemoteException {
            return or(getMMAttribute("OutputDBTableName"), "");
        }

        @Override
        public Map<String, String> getOutputDSMap() throws ServiceException, RemoteException {
            // Keys are output columns and values are model variables; generateCode writes each
            // pair as an assignment.
            return prefixed(this, "outmap.");
        }

        @Override
        public String getNumberOfObs() throws ServiceException, RemoteException {
            return or(getMMAttribute("NumberOfObs"), "");
        }

        @Override
        public boolean isHPUsed() throws ServiceException, RemoteException {
            return flag("HPUsed");
        }

        @Override
        public Map<String, String> getSchedulingProperties() throws ServiceException, RemoteException {
            // Gives the same two JES keys as a performance monitor.
            return jobProperties(this);
        }

        /**
         * A data step from _MM_InputDS to _MM_OutputDS that runs each model's score code. The score code
         * of a model that has it generated is first translated by PROC PSCORE from the model's PMML (the
         * fileref pmml of its pre-code) into the temporary file pscoreN, which the data step includes.
         */
        @Override
        public String generateCode() throws ServiceException, RemoteException {
            StringBuilder code = new StringBuilder();
            // The model list is fetched once, so both loops below see the same models at the same
            // indices.
            List<AnalyticalModelInterface> models = getModels();
            // Whether a model is code-generated is recorded once per index, so the data step
            // includes the same file that the proc step wrote.
            boolean[] codeGen = new boolean[models.size()];
            for (int i = 0; i < models.size(); i++) {
                code.append(models.get(i).generatePreCode());
                // Casting to AnalyticalModel reaches the private isCodeGen, which is visible here
                // because both are nested in MMTypes.
                codeGen[i] = ((AnalyticalModel) models.get(i)).isCodeGen();
                if (codeGen[i]) {
                    // The proc step comes right after that model's pre-code, which assigns the
                    // pmml fileref it reads. With two models where only the second generates code,
                    // this emits filename pscore1 temp; and proc pscore pmml=pmml file=pscore1;.
                    code.append("filename pscore").append(i).append(" temp;\nproc pscore pmml=pmml file=pscore").append(i).append(";\nrun;\n");
                }
            }
            // The caller sets _MM_InputDS and _MM_OutputDS before this code: the task's tables, or the
            // pre-score sample and its output.
            code.append("data &_MM_OutputDS;\n  set &_MM_InputDS;\n");
            for (int i = 0; i < models.size(); i++) {
                // Continuing that example, the data step holds the first model's score.sas text
                // and then %include pscore1;.
                code.append(codeGen[i] ? "%include pscore" + i + ";" : models.get(i).getSourceCodeAsString()).append('\n');
            }
            // The output assignments come after all the score code, so they can read variables
            // that any model set.
            for (Map.Entry<String, String> out : getOutputDSMap().entrySet()) {
                code.append("  ").append(out.getKey()).append(" = ").append(out.getValue()).append(";\n");
            }
            return code.append("run;\n").toString();
        }
    }

    /**
     * Template and models (ModelId) in attributes; report settings in the attributes named after
     * the template's properties; the report output is the file report.EXTENSION.
     */
    public static class ReportingTask extends MMObject implements ReportingTaskInterface {
        /**
         * Run state given by the caller through the setters and read only by the code generators.
         * It is not stored as attributes. Until it is set, generation sees no data set lines, an
         * empty code path and an empty dashboard directory.
         */
        private String[][] dsInfo = new String[0][];
        private String codePath = "";
        private String dashboardDir = "";

        public ReportingTask(DAVRepository r, String url) {
            super(r, url);
        }

        @Override
        public ReportTemplate getTemplate() throws ServiceException, RemoteException {
            // A task without a Template attribute matches no template, since equals(null) is false
            // for each name.
            String name = getMMAttribute("Template");
            List<ReportTemplate> templates = ReportTemplateManager.getInstance().getReportTemplates();
            // A null template list from the manager is treated as empty.
            for (ReportTemplate t : templates == null ? new ArrayList<ReportTemplate>() : templates) {
                if (t.getName().equals(name)) {
                    return t;
                }
            }
            return null;
        }

        @Override
        public ReportType getReportType() throws ServiceException, RemoteException {
            ReportTemplate template = getTemplate();
            // Without a matching template the type is USER_DEFINED. Otherwise the template's type
            // text goes through ReportType.valueOf.
            return template == null ? ReportType.USER_DEFINED : ReportType.valueOf(template.getType());
        }

        @Override
        public List<AnalyticalModelInterface> getModels() throws ServiceException, RemoteException {
            return models(this, "ModelId");
        }

        @Override
        public void setDSInfo(String[][] dsInfo) {
            // Holds the caller's array itself. Each row is one model's lines, which
            // generateCodeForNonFirstAggregatedReport writes out in order.
            this.dsInfo = dsInfo;
        }

        @Override
        public void setCodePath(String codePath) {
            this.codePath = codePath;
        }

        @Override
        public void setDashboardDir(String dashboardDir) {
            this.dashboardDir = dashboardDir;
        }

        /** The data set code of each model, then the template's pre code and code from the code path. */
        @Override
        public String generateCode() throws ServiceException, RemoteException {
            // A standalone report sets the dashboard directory and format macro variables before
            // the body that the aggregated-report path also uses.
            StringBuilder code = new StringBuilder("%let _MM_DashboardDir=%str(" + dashboardDir + ");\n");
            // With OutputType "PDF" this writes %let _MM_ReportFormat=%str(pdf);.
            code.append("%let _MM_ReportFormat=%str(").append(getReportNameExtention()).append(");\n");
            return code.append(generateCodeForNonFirstAggregatedReport()).toString();
        }

        /** The code of the first report of an aggregated report: its output folder and format, then the report's code. */
        @Override
        public String generateCodeForTheFirstAggregatedReport(String outputUrl, String format) throws ServiceException, RemoteException {
            // The first report of an aggregated report sets the shared output location and format,
            // which the later reports, built by the non-first method, do not set again.
            return "%let _MM_AggregatedOutput=%str(" + outputUrl + ");\n%let _MM_ReportFormat=%str(" + format + ");\n"
                + generateCodeForNonFirstAggregatedReport();
        }

        @Override
        public String generateCodeForNonFirstAggregatedReport() throws ServiceException, RemoteException {
            StringBuilder code = new StringBuilder();
            for (String[] model : dsInfo) {
                for (String line : model) {
                    // Null lines are written as nothing. Lines are joined as given, so each must
                    // carry its own line ends.
                    code.append(line == null ? "" : line);
                }
            }
            ReportTemplate template = getTemplate();
            if (template != null) {
                // The template's pre code is included before its code, and an empty name skips
                // that include.
                for (String file : new String[] {template.getPreCode(), template.getCode()}) {
                    if (!file.isEmpty()) {
                        // With code path /code and template code rpt.sas this gives %include
                        // "/code/rpt.sas";.
                        code.append("%include \"").append(codePath).append('/').append(file).append("\";\n");
                    }
                }
            }
            return code.toString();
        }

        @Override
        public String getReportNameExtention() throws ServiceException, RemoteException {
            // The extension is lower-cased and defaults to html, and reportFileName builds the
            // output file name from it.
            return or(getMMAttribute("OutputType"), "html").toLowerCase();
        }

        public String reportFileName() throws ServiceException, RemoteException {
            return "report." + getReportNameExtention();
        }

        @Override
        public byte[] getReportBytes() throws ServiceException, RemoteException {
            // The report file is looked up by name in this task's folder, giving null bytes when
            // it has not been produced.
            MMContent report = getFile(reportFileName());
            return report == null ? null : report.getContentAsBytes();
        }

        @Override
        public String getReportURL() throws ServiceException, RemoteException {
            MMContent report = getFile(reportFileName());
            // Null when no report file exists, otherwise the file's entity URL.
            return report == null ? null : report.getEntityURL();
        }
    }
}
