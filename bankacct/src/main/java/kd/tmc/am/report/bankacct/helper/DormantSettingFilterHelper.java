/*
 * Reads the dormant setting and turns it into a screening window running from the setting's number
 * of months before now up to today, together with the trade count threshold. The first setting row
 * is used, so at least one must exist.
 */
package kd.tmc.am.report.bankacct.helper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;

/**
 * 休眠设置过滤条件帮助类
 */
public class DormantSettingFilterHelper {

    /**
     * 休眠筛查区间（截至今天，向前休眠设置的月数）及筛查笔数。
     */
    public static Map<String, Object> dormantSettingFilter() {
        DynamicObject setting = QueryServiceHelper.query("am_dormantsetting", "months,tradenumber", null, null).get(0);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -setting.getInt("months"));
        Map<String, Object> settingMap = new HashMap<>(3);
        settingMap.put("queryStartDate", DateUtils.getDataFormat(start.getTime(), false));
        settingMap.put("queryEndDate", DateUtils.getDataFormat(new Date(), true));
        settingMap.put("tradenumber", setting.getLong("tradenumber"));
        return settingMap;
    }
}
