// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class TmcBotpHelper {
    /** Shows the bill-tracking form for those bills (entity name, ids). */
    public static void showTrackParameter(List<Tuple<String, List<Long>>> tuples, IFormView view) {
        Map<String, List<Long>> bills = new LinkedHashMap<>();
        tuples.forEach(t -> bills.put(t.getItem1(), t.getItem2()));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("botp_track");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("bills", bills);
        view.showForm(parameter);
    }
}
