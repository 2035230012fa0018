/*
 * Operation plug-in for the scheduled bank statement download: each getBizOppService call returns
 * a fresh BankStatementDownSchService, and getBizOppValidator returns null instead of a validator.
 */
package kd.tmc.am.opplugin.schedule;

import kd.tmc.am.business.opservice.schedule.BankStatementDownSchService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 银行对账单下载调度操作插件
 */
public class BankStatementDownSchOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BankStatementDownSchService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
