package com.ralnoro.analytics.modelmanager.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Content;
import com.ralnoro.services.information.metadata.FolderInterface;

/**
 * A file of a model-manager folder, kept as a DAV file with a version number.
 */
public class MMContent extends Content implements MMContentInterface {

    public MMContent(FolderInterface parent, String url) {
        super(parent, url);
    }

    @Override
    public void increaseVersionNumber() throws ServiceException {
        nextVersion();
    }
}
