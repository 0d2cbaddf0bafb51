package org.raltavia.merger.thiya.joinmain;

import android.net.Uri;

/**
 * One video in a list: its display name, its file path and, for saved merges, its Uri.
 */
public class VideoPojo {
    private String name;
    private String pathUrl;
    private Uri pathUri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
    }

    public Uri getPathUri() {
        return pathUri;
    }

    public void setPathUri(Uri pathUri) {
        this.pathUri = pathUri;
    }
}
