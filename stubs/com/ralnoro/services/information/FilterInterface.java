/* Stand-in for the search filter type of the outside information service. */
package com.ralnoro.services.information;

/** Selects objects by type and by one attribute condition. */
public interface FilterInterface {
    int EQUALS = 0;

    String getType();

    String getAttribute();

    int getCondition();

    String getValue();
}
