package com.ralnoro.analytics.modelmanager.core.template;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The loaded report templates; one instance serves the server. */
public class ReportTemplateManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final ReportTemplateManager instance = new ReportTemplateManager();

    private List<ReportTemplate> templates = new ArrayList<ReportTemplate>();

    public static ReportTemplateManager getInstance() {
        return instance;
    }

    /** Takes the templates that the factory read. */
    public synchronized void initialize(List<ReportTemplate> templates, ReportTemplateFactory factory) {
        this.templates = new ArrayList<ReportTemplate>(templates);
    }

    public List<ReportTemplate> getReportTemplates() {
        return templates;
    }

    /** Takes the display names from the template resources of the current locale. */
    public void applyResources() {
        for (ReportTemplate template : templates) {
            template.applyResources();
        }
    }
}
