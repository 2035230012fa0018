/*
 * Reads one org's account-management app parameters through the platform's cached batch load.
 */
package kd.tmc.am.common.helper;

import java.util.Collections;
import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;

/**
 * 账户管理应用参数
 */
public class AmParameterHelper {

    /**
     * The org's boolean app parameter; false when it is not set.
     */
    public static boolean getAppBoolParameter(long orgId, String key) {
        AppParam appParam = new AppParam();
        appParam.setAppId(TmcAppEnum.AM.getId());
        // The batch result is keyed by the org id as a string, so org 100 is read under "100".
        Map<String, Object> params = SystemParamServiceHelper
                .loadBatchAppParameterByOrgFromCache(appParam, Collections.singletonList(orgId)).get(String.valueOf(orgId));
        // Only a Boolean TRUE counts; a missing org entry, a missing key or any other value gives
        // false.
        return params != null && Boolean.TRUE.equals(params.get(key));
    }
}
