/* Stand-in for the role type of the outside information service. */
package com.ralnoro.services.information.metadata;

/** An identity group that is a role. */
public interface RoleInterface extends IdentityGroupInterface {
}
