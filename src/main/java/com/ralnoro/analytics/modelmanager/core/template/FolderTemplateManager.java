package com.ralnoro.analytics.modelmanager.core.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The loaded folder templates; one instance serves the server. */
public class FolderTemplateManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final FolderTemplateManager instance = new FolderTemplateManager();

    private List<FolderTemplate> templates = new ArrayList<FolderTemplate>();

    public static FolderTemplateManager getInstance() {
        return instance;
    }

    public synchronized void initialize(List<FolderTemplate> templates) {
        this.templates = new ArrayList<FolderTemplate>(templates);
    }

    public List<FolderTemplate> getFolderTemplates() {
        return templates;
    }

    /** Takes the display names from the template resources of the current locale. */
    public void applyResources() {
        for (FolderTemplate template : templates) {
            template.applyResources();
        }
    }
}
