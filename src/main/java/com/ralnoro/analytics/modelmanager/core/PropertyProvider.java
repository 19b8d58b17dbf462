package com.ralnoro.analytics.modelmanager.core;

import java.util.Map;

/**
 * An item that describes itself as labelled properties, for the information section of a details
 * table.
 */
public interface PropertyProvider {
    Map<String,String> getProperties();
}
