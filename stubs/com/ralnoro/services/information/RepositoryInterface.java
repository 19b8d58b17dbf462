/* Stand-in for the repository type of the outside information service. */
package com.ralnoro.services.information;

/** A repository of the information service. */
public interface RepositoryInterface {
}
