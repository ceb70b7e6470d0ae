package com.selvalio.vaporstore2.api.volumes;

import com.selvalio.vaporstore2.api.volumes.services.Service;

/**
 * A user's named view of an outside store: the service it points at and whether it is active.
 */
public class Volume {
    private String id;
    private String userId;
    private boolean active;
    private String description;
    private Service service;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A null flag reads as inactive.
     */
    public void setActive(Boolean active) {
        this.active = Boolean.TRUE.equals(active);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }
}
