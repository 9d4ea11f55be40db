/* Stand-in for IJC's data model: the stored form of a script. */
package com.im.ijcs.api.ddl.dto;

public final class ScriptXml {

    private final String mimeType;
    private final String content;

    public ScriptXml(String mimeType, String content) {
        this.mimeType = mimeType;
        this.content = content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getContent() {
        return content;
    }
}
