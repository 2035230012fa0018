/*
 * Operation plug-in for the scheduled bank journal download: it gives the framework a new
 * BankJournalDownSchService and returns no validator object.
 */
package kd.tmc.am.opplugin.schedule;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.am.business.opservice.schedule.BankJournalDownSchService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

/**
 * @description：银行明细下载调度操作插件
 */
public class BankJournalDownSchOp extends TmcOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(BankJournalDownSchOp.class);

    @Override
    public ITmcBizOppService getBizOppService() {
        // Logged at info level on every call, so each scheduling request leaves one log line
        // before its service is built.
        logger.info("BankJournalDownSchOp::intelligent scheduling requests!!!");
        return new BankJournalDownSchService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator(){
        return null;
    }

}
