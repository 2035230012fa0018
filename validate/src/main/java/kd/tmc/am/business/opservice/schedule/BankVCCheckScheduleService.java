/*
 * Sends bank-interface accounts to bankService vcCheck through BankScheduleService.
 */
package kd.tmc.am.business.opservice.schedule;

/**
 * 银企对账调度服务
 */
public class BankVCCheckScheduleService extends BankScheduleService {

    public BankVCCheckScheduleService() {
        super("vcCheck");
    }
}
