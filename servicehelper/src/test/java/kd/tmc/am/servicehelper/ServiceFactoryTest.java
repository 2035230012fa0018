/*
 * Checks through the Launcher's service verb that ServiceFactory.getService maps each of five
 * names to its implementation class and returns the same object on a second call.
 */
package kd.tmc.am.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import host.Launcher;

class ServiceFactoryTest {

    @Test
    void eachNameGivesOneInstanceOfItsClassAndAnUnknownNameFails() throws Exception {
        String[][] services = {{"amService", "kd.tmc.am.business.service.AmService"},
                {"AmOrgBizChecker", "kd.tmc.am.service.AmOrgBizCheckerImpl"},
                {"InnerAcctUpgradeService", "kd.tmc.am.business.service.upgrade.InnerAcctUpgradeService"},
                {"AcctNameUpgradeService", "kd.tmc.am.business.upgrade.AcctNameUpgradeService"},
                {"BankFunkListUpgradeService", "kd.tmc.am.business.service.upgrade.BankFunkListUpgradeService"}};
        for (String[] service : services) {
            assertEquals(service[1] + "\nsame instance: true\n", Launcher.run("{}", "service", service[0]));
        }
        // Lookup is case-sensitive: "amservice" differs from "amService" only in case, yet it
        // finds no service and prints the factory's error.
        assertEquals("error: amservice对应的服务实现未找到\n", Launcher.run("{}", "service", "amservice"));
    }
}
