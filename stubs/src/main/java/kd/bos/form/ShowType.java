// Stand-in for the host platform, not the real thing.
package kd.bos.form;

public enum ShowType {
    Modal, MainNewTabPage
}
