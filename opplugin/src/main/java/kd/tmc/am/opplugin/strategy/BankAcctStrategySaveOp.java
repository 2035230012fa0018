/*
 * Save operation plug-in for account strategies: it pairs BankAcctStrategySaveValidator with
 * BankAcctStrategySaveService, unlike the schedule plug-ins, which return a null validator.
 */
package kd.tmc.am.opplugin.strategy;

import kd.tmc.am.business.opservice.strategy.BankAcctStrategySaveService;
import kd.tmc.am.business.validate.strategy.BankAcctStrategySaveValidator;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @Description 账户策略保存操作插件
 */
public class BankAcctStrategySaveOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new BankAcctStrategySaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // A new validator is built on each call, so no validator instance is shared between
        // operations.
        return new BankAcctStrategySaveValidator();
    }
}
