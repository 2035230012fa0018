/*
 * Sends bank-interface accounts to bankService downloadDetail through BankScheduleService.
 */
package kd.tmc.am.business.opservice.schedule;

/**
 * 银行明细下载调度服务
 */
public class BankJournalDownSchService extends BankScheduleService {

    public BankJournalDownSchService() {
        super("downloadDetail");
    }
}
