package org.raltavia.merger.thiya.joinmain;

/**
 * One audio file found by VideoJoinActivity.getPlayList: its name and path.
 */
public class AudioPojo {
    private String aName;
    private String aPath;

    public void setaName(String aName) {
        this.aName = aName;
    }

    public void setaPath(String aPath) {
        this.aPath = aPath;
    }
}
