/*
 * Gallery action whose media list holds image URLs. It is valid only with a four-value button spec
 * and at least one URL, and getImageUrls returns whichever list getMedias picks.
 */
package com.peltevan.cyberversal.ar.model;

import java.io.Serializable;
import java.util.List;

/**
 * Information for a GE gallery thumbnail action
 */
public class ArActionGallery extends ArActionBase implements Serializable {

    private static final long serialVersionUID = -4630731685792764617L;

    public ArActionGallery(@SuppressWarnings("unused") ArActionBase base) {
        super();
    }

    @Override
    public ArActionType getType() {
        return ArActionType.PhotoGallery;
    }

    @Override
    public boolean isValid() {
        // The button check runs first, so an action with a bad spec fails without reading the
        // media.
        return checkButtonPosition() && checkImageExists();
    }

    public List<String> getImageUrls() {
        return getMedias();
    }

    private boolean checkImageExists() {
        return getMedias() != null && !getMedias().isEmpty();
    }
}
