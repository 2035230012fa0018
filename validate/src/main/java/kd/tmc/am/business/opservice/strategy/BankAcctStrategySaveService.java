/*
 * Within the operation's transaction, copies each strategy's org into createorg and sets its
 * status to the name of BillStatus C; org is in getSelector so it is loaded before process reads
 * it.
 */
package kd.tmc.am.business.opservice.strategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.BillStatus;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 账户策略保存服务：创建组织取组织，状态为已审核
 */
public class BankAcctStrategySaveService implements ITmcBizOppService {

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Collections.singletonList("org"));
    }

    @Override
    public void process(DynamicObject[] strategies) {
        for (DynamicObject strategy : strategies) {
            strategy.set("createorg", strategy.get("org"));
            strategy.set("status", BillStatus.C.name());
        }
    }
}
