/*
 * Plays the front end that calls the model manager's beans (the front end is not part of this code).
 * It loads the web application's context, runs the program's own start, then, with a PMML file and a
 * table LIBREF.TABLE from its command line: creates a project with a version, adds the PMML file as a
 * model, runs a scoring task of that version on the table, and prints the model's name and function
 * and the task's log. Run it as the README says.
 */
import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.metadata.MMObject;
import com.ralnoro.analytics.modelmanager.metadata.ScoringTaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelGroupInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.TaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;
import com.ralnoro.analytics.modelmanager.server.Initializer;
import com.ralnoro.analytics.modelmanager.server.RemoteModelManagementImpl;
import com.ralnoro.io.InputStreamAdapter;

import java.io.FileInputStream;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.FileSystemXmlApplicationContext;

public class RunExample {
    public static void main(String[] args) throws Exception {
        String pmmlFile = args[0];
        String[] table = args[1].split("\\.");
        try (FileSystemXmlApplicationContext context =
                new FileSystemXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext.xml")) {
            context.getBean("initializer", Initializer.class).init();
            MMRepositoryInterface repository = context.getBean("repository", MMRepositoryInterface.class);
            RemoteModelManagementImpl modelManagement = context.getBean("modelManagement", RemoteModelManagementImpl.class);

            String name = "Example " + System.currentTimeMillis();
            ModelGroupInterface group = repository.createModelGroup(name, "the README example");
            ProjectInterface project = repository.createProjectFolder("Credit", "credit risk", "classification",
                    List.of(Map.of("name", "AGE", "type", "N"), Map.of("name", "REGION", "type", "C")),
                    List.of(Map.of("name", "P_BAD1", "type", "N")), group);
            VersionInterface version = repository.createVersionFolder("Version 1", "", project);
            ModelInterface models = (ModelInterface) version.getItem("Models");
            TaskInterface tasks = (TaskInterface) version.getItem("Scoring");

            String modelUrl = repository.addPMMLModel(new InputStreamAdapter(new FileInputStream(pmmlFile)), models,
                    "PMML model", "from " + pmmlFile).getModelUrl();
            AnalyticalModelInterface model = (AnalyticalModelInterface) repository.getObject(modelUrl);
            System.out.println("Model: " + model.getName() + ", function: " + model.getModelFunction());

            ScoringTaskInterface task = repository.createScoringTask("Score " + args[1], "", tasks, true);
            MMObject taskFolder = (MMObject) task;
            taskFolder.set("ModelId", model.getGUID());
            taskFolder.set("ExecutionType", "PRODUCTION");
            taskFolder.set("InputLibraryName", table[0]);
            taskFolder.set("InputDSName", table[1] + ":sas-library");
            taskFolder.set("OutputLibraryName", table[0]);
            taskFolder.set("OutputDSName", table[1] + "_SCORED:sas-library");
            taskFolder.set("outmap.P_BAD1", "P_BAD1");
            System.out.println("Scoring task log:");
            System.out.println(modelManagement.execute(task).getSASLog());
        }
    }
}
