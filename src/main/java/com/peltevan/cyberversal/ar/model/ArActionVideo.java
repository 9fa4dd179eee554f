/*
 * Video action that is valid with a four-value button spec and at least one media URL.
 */
package com.peltevan.cyberversal.ar.model;

import java.io.Serializable;

public class ArActionVideo extends ArActionBase implements Serializable {

    private static final long serialVersionUID = -3225066542145550349L;

    public ArActionVideo() {
        super();
    }

    @Override
    public ArActionType getType() {
        return ArActionType.Video;
    }

    @Override
    public boolean isValid() {
        return checkButtonPosition() && checkVideoExists();
    }

    public String getVideoUrl() {
        // Takes the first URL with no checks, so call it only after isValid returns true.
        return getMedias().get(0);
    }

    private boolean checkVideoExists() {
        return getMedias() != null && getMedias().size() > 0;
    }
}
