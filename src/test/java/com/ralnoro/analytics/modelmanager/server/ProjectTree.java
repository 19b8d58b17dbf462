package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.MMRepositoryInterface;
import com.ralnoro.analytics.modelmanager.core.FileDescriptor;
import com.ralnoro.analytics.modelmanager.core.template.ModelTemplate;
import com.ralnoro.analytics.modelmanager.metadata.TransferredFileWrapper;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelGroupInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ModelInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.ProjectInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.TaskInterface;
import com.ralnoro.analytics.modelmanager.metadata.folder.VersionInterface;
import com.ralnoro.analytics.modelmanager.metadata.model.AnalyticalModelInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A project tree made through the repository bean after the program's start: a model group of its own with the project
 * Credit (input AGE, output P_BAD) and its Version 1 with Models, Tasks and Reports folders. removeAll removes the groups.
 */
public record ProjectTree(ModelGroupInterface group, ProjectInterface project, VersionInterface version, ModelInterface models,
        TaskInterface tasks) {
    public static final String IN = "<TABLE><VARIABLE><NAME>AGE</NAME><TYPE>N</TYPE><LEVEL>INTERVAL</LEVEL></VARIABLE></TABLE>";
    public static final String OUT = "<TABLE><VARIABLE><NAME>P_BAD</NAME><TYPE>N</TYPE></VARIABLE>"
            + "<VARIABLE><NAME>I_BAD</NAME><TYPE>C</TYPE></VARIABLE></TABLE>";
    private static final List<ModelGroupInterface> GROUPS = new ArrayList<>();

    /** The repository bean, after the program's start (Initializer.init(), which runs once). */
    public static MMRepositoryInterface repo() {
        AppContext.bean("initializer", Initializer.class).init();
        return AppContext.bean("repository", MMRepositoryInterface.class);
    }

    public static ModelGroupInterface newGroup() throws Exception {
        ModelGroupInterface group = repo().createModelGroup("Group " + UUID.randomUUID(), "test group");
        GROUPS.add(group);
        return group;
    }

    public static ProjectTree build() throws Exception {
        MMRepositoryInterface repo = repo();
        ModelGroupInterface group = newGroup();
        ProjectInterface project = repo.createProjectFolder("Credit", "credit risk", "classification",
            List.of(Map.of("name", "AGE", "type", "N", "level", "INTERVAL")), List.of(Map.of("name", "P_BAD", "type", "N")), group);
        VersionInterface version = repo.createVersionFolder("Version 1", "", project);
        return new ProjectTree(group, project, version, (ModelInterface) version.getItem("Models"), (TaskInterface) version.getItem("Scoring"));
    }

    public static ModelTemplate classification() throws Exception {
        return AppContext.bean("templateManager", TemplateManager.class).getModelTemplate("Classification");
    }

    /** The files of the Classification template but the reports and the one named except: the variables, else score code. */
    public static Map<FileDescriptor, TransferredFileWrapper> files(String except) throws Exception {
        Map<FileDescriptor, TransferredFileWrapper> files = new LinkedHashMap<>();
        for (FileDescriptor d : classification().getAllFileList()) {
            if (!d.isReport() && !d.getName().equals(except)) {
                String text = d.getName().equals("inputvar.xml") ? IN : d.getName().equals("outputvar.xml") ? OUT : "p_bad = 0.5; /* " + d.getName() + " */";
                files.put(d, new TransferredFileWrapper(text.getBytes(StandardCharsets.UTF_8)));
            }
        }
        return files;
    }

    /** A complete model of the Classification template in the Models folder. */
    public AnalyticalModelInterface model(String name, Map<String, Object> props) throws Exception {
        return repo().addModel(classification(), models, "score.sas", name, props, files(null));
    }

    public static void removeAll() throws Exception {
        for (ModelGroupInterface group : GROUPS) {
            repo().removeObject(group);
        }
        GROUPS.clear();
    }
}
