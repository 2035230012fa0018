// Stand-in for the host platform, not the real thing.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.entity.param.AppParam;

/** App parameters by org, from "params" in DATA.json. */
public class SystemParamServiceHelper {
    /** Each org that has parameters, keyed by its id as text. */
    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam appParam, List<Long> orgIds) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            Map<String, Object> params = Store.params(orgId);
            if (params != null) {
                result.put(String.valueOf(orgId), params);
            }
        }
        return result;
    }
}
