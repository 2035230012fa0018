// Stand-in for the host platform, not the real thing.
package kd.bos.form.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent evt);
}
