// Stand-in for the host platform, not the real thing.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** The form on screen, played by the host's form verb. */
public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    void showTipNotification(String text);

    void showForm(FormShowParameter parameter);

    void refresh();
}
