/*
 * Collects the ids of accounts whose issetbankinterface flag is on and sends them, as one list
 * argument, to the tmc/bei bankService method that the subclass names; getSelector lists that flag
 * so it is loaded before process reads it.
 */
package kd.tmc.am.business.opservice.schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;

/**
 * 银企调度服务：把设置了银企接口的账户交给银企云的服务处理，其余账户跳过
 */
public abstract class BankScheduleService implements ITmcBizOppService {
    private final String method;

    protected BankScheduleService(String method) {
        this.method = method;
    }

    @Override
    public List<String> getSelector() {
        return new ArrayList<>(Collections.singletonList("issetbankinterface"));
    }

    @Override
    public void process(DynamicObject[] bankAccts) {
        List<Object> acctIds = new ArrayList<>(bankAccts.length);
        for (DynamicObject bankAcct : bankAccts) {
            if (bankAcct.getBoolean("issetbankinterface")) {
                acctIds.add(bankAcct.getPkValue());
            }
        }
        // With no flagged account there is no service call at all, so such a batch does nothing.
        if (!acctIds.isEmpty()) {
            DispatchServiceHelper.invokeBizService("tmc", "bei", "bankService", method, acctIds);
        }
    }
}
