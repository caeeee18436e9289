// Stand-in for the remote BPM engine: a word template (for a process, or any) or a seal (of a user).
package ixrano.platform6.stubs.bpmengine.model;

import java.nio.charset.StandardCharsets;

public class WordFile {
    public String id;
    public String name;
    public String type;
    /** templates: the process key or catalog it serves (null: any process); seals: the user who owns it */
    public String scope;
    public byte[] content;

    public WordFile(String id, String name, String type, String scope) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.scope = scope;
        this.content = (type + ":" + name).getBytes(StandardCharsets.UTF_8);
    }
}
