/*
 * Checks each bank account being saved against the stored am_accountbank records: another record
 * with the same account number is an error, and a basic account may not be saved for a company
 * that already has a normal basic account when that company's ischeckonebasic parameter is on. The
 * two checks are independent, so one record can get both messages.
 */
package kd.tmc.am.business.validate.bankacct;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 银行账户保存校验：银行账号唯一；开启“一个资金组织只能有一个基本户”时不允许再增加基本户
 */
public class BankAccountSaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject bankAcct = data.getDataEntity();
            Object pk = bankAcct.getPkValue();
            String acctNumber = bankAcct.getString("bankaccountnumber");
            // The id != pk term leaves the record itself out, so saving an existing account again
            // does not match itself.
            QFilter numberFilter = new QFilter("bankaccountnumber", "=", acctNumber).and("id", "!=", pk);
            if (QueryServiceHelper.exists("am_accountbank", numberFilter.toArray())) {
                this.addErrorMessage(data, String.format(ResManager.loadKDString("银行账号%s已存在，不能重复。",
                        "BankAccountSaveValidator_0", "tmc-am-business"), acctNumber));
            }
            DynamicObject company = bankAcct.getDynamicObject("company");
            // The second check needs all three: acctstyle basic in any letter case, a company set,
            // and the parameter true for that company's id.
            if ("basic".equalsIgnoreCase(bankAcct.getString("acctstyle")) && company != null
                    && AmParameterHelper.getAppBoolParameter(company.getLong("id"), "ischeckonebasic")) {
                QFilter basicFilter = new QFilter("acctstatus", "=", "normal");
                basicFilter.and("company", "=", company.getLong("id"));
                basicFilter.and("acctstyle", "=", "basic");
                basicFilter.and("id", "!=", pk);
                if (QueryServiceHelper.exists("am_accountbank", basicFilter.toArray())) {
                    this.addErrorMessage(data, ResManager.loadKDString("该资金组织已存在正常状态的基本账户，不能再保存基本账户。",
                            "BankAccountSaveValidator_1", "tmc-am-business"));
                }
            }
        }
    }
}
