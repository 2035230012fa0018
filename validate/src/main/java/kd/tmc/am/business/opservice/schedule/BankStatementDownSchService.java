/*
 * Sends bank-interface accounts to bankService downloadStatement through BankScheduleService.
 */
package kd.tmc.am.business.opservice.schedule;

/**
 * 银行对账单下载调度服务
 */
public class BankStatementDownSchService extends BankScheduleService {

    public BankStatementDownSchService() {
        super("downloadStatement");
    }
}
