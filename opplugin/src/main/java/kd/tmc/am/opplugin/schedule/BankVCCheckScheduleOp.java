/*
 * Scheduling operation plug-in that gives the framework a new BankVCCheckScheduleService on every
 * request and returns null from getBizOppValidator.
 */
package kd.tmc.am.opplugin.schedule;

import kd.tmc.am.business.opservice.schedule.BankVCCheckScheduleService;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;

public class BankVCCheckScheduleOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new BankVCCheckScheduleService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return null;
    }
}
