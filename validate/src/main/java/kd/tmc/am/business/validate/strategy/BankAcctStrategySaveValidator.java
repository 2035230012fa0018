/*
 * Rejects a strategy whose entries name no bank account; otherwise looks up other stored
 * strategies that already hold any of its accounts and reports their account numbers in one
 * message. getSelector adds the entry account field so validate can read it.
 */
package kd.tmc.am.business.validate.strategy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 账户策略保存校验：至少一个账户；一个账户只能属于一个账户策略
 */
public class BankAcctStrategySaveValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("entryentity.e_bankacct");
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntities) {
        for (ExtendedDataEntity data : dataEntities) {
            DynamicObject strategy = data.getDataEntity();
            DynamicObjectCollection entrys = strategy.getDynamicObjectCollection("entryentity");
            List<Object> acctIds = new ArrayList<>(entrys.size());
            for (DynamicObject entry : entrys) {
                DynamicObject acct = entry.getDynamicObject("e_bankacct");
                // Rows with no account are skipped, so a strategy whose entries are all blank
                // counts as having none and gets the first error.
                if (acct != null) {
                    acctIds.add(acct.getPkValue());
                }
            }
            if (acctIds.isEmpty()) {
                this.addErrorMessage(data, ResManager.loadKDString("请至少录入一个银行账户。",
                        "BankAcctStrategySaveValidator_0", "tmc-am-business"));
                continue;
            }
            // Excluding the strategy's own id keeps a re-saved strategy from matching its own
            // entries.
            QFilter qFilter = new QFilter("entryentity.e_bankacct", "in", acctIds).and("id", "!=", strategy.getPkValue());
            // distinct collapses repeats: if A01 sits in two other strategies the query yields it
            // twice, but the message names it once.
            DataSet dataSet = QueryServiceHelper.queryDataSet("am_acctstrategy", "am_acctstrategy",
                    "entryentity.e_bankacct.number", qFilter.toArray(), null).distinct();
            StringBuilder numbers = new StringBuilder();
            for (Row r : dataSet) {
                // Numbers are joined with ';' and no leading separator, for example A01;B02.
                numbers.append(numbers.length() == 0 ? "" : ";").append(r.getString("entryentity.e_bankacct.number"));
            }
            if (numbers.length() > 0) {
                this.addErrorMessage(data, String.format(ResManager.loadKDString("账户【%s】已属于其他账户策略，不能重复维护。",
                        "BankAcctStrategySaveValidator_1", "tmc-am-business"), numbers));
            }
        }
    }
}
