// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

public class Field {
    private final String alias;

    public Field(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return alias;
    }
}
