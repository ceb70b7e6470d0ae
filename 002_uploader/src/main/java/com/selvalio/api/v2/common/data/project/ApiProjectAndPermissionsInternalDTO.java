/*
 * Jackson bean for one project entry of the API's project list, filled through its setters;
 * unknown JSON fields are skipped at both levels.
 */
package com.selvalio.api.v2.common.data.project;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A project with the signed-in user's permission on it. projectId is the ID; project is the
 * short field users may also name the project by.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiProjectAndPermissionsInternalDTO {

    private String projectId;
    private String project;
    private String name;
    /**
     * Read from a JSON field named permissionDTO, the name Jackson derives from the getter and
     * setter.
     */
    private PermissionDTO permissionDTO;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PermissionDTO getPermissionDTO() {
        return permissionDTO;
    }

    public void setPermissionDTO(PermissionDTO permissionDTO) {
        this.permissionDTO = permissionDTO;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PermissionDTO {

        /**
         * Whether the user may upload to the project; false when the JSON leaves it out, since a
         * primitive boolean defaults to false.
         */
        private boolean write;

        /**
         * Jackson also accepts a get prefix for a boolean, so this still maps the write field.
         */
        public boolean getWrite() {
            return write;
        }

        public void setWrite(boolean write) {
            this.write = write;
        }
    }
}
