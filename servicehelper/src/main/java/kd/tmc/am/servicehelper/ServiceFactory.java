/*
 * Maps a fixed service key to an implementation class name, then returns that class's instance
 * from TypesContainer's singleton registry. Unknown keys fail fast with a localized
 * RuntimeException.
 */
package kd.tmc.am.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * Filled once by the static block and only read afterwards.
     */
    private static Map<String, String> serviceMap = new HashMap<>();

    static {
        serviceMap.put("amService", "kd.tmc.am.business.service.AmService");
        serviceMap.put("AmOrgBizChecker", "kd.tmc.am.service.AmOrgBizCheckerImpl");
        serviceMap.put("InnerAcctUpgradeService", "kd.tmc.am.business.service.upgrade.InnerAcctUpgradeService");
        serviceMap.put("AcctNameUpgradeService", "kd.tmc.am.business.upgrade.AcctNameUpgradeService");
        serviceMap.put("BankFunkListUpgradeService", "kd.tmc.am.business.service.upgrade.BankFunkListUpgradeService");
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // Lookup is exact and case-sensitive, so "AmService" fails while "amService" resolves.
        if(className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "tmc-am-servicehelper"), serviceName));
        }
        // Returns Object, so callers must cast to the expected service type.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
