/*
 * Prepares bank accounts during the save operation: it registers the save validator, loads the
 * fields the later steps read, and fills derived fields on each account inside the transaction.
 * beginOperationTransaction builds the currency name summary and the multi-currency flag, copies
 * company into org and createorg and the account number into number, and sets status C. It also
 * builds or refreshes the bank interface entry rows from bebankfunc.
 * beforeExecuteOperationTransaction clears the base data caches for each account's company.
 */
package kd.tmc.am.opplugin.bankacct;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.basedata.cache.BaseDataCtrlCacheMrg;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.BillStatus;
import kd.tmc.am.business.validate.bankacct.BankAccountSaveValidator;
import kd.tmc.fbp.common.enums.BankFuncEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行账户保存操作
 */
public class BankAccountSaveOp extends AbstractOperationServicePlugIn {
    
    /**
     * The order here sets the seq of the generated interface rows, 1 to 5.
     */
    private static final String[] bankFunc = {
        BankFuncEnum.QUERY.getValue(),
        BankFuncEnum.PAY.getValue(),
        BankFuncEnum.RECEIPT.getValue(),
        BankFuncEnum.ECD.getValue(),
        BankFuncEnum.PROXYINQUIRY.getValue()
    };
    
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new BankAccountSaveValidator());
    }  

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("company"); // 资金组织
        fieldKeys.add("opendate"); // 开户日期
        fieldKeys.add("finorgtype"); // 金融机构类别
        fieldKeys.add("bank");  // 开户行
        fieldKeys.add("currency");  // 币别
        fieldKeys.add("defaultcurrency"); // 默认币别
        fieldKeys.add("org"); // 组织
        fieldKeys.add("bankaccountnumber"); // 银行账号
        fieldKeys.add("ismulcurrency"); // 是否多币别
        fieldKeys.add("createorg"); // 创建组织
        fieldKeys.add("acctstyle"); // 账户类型
    }
    
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        for (DynamicObject bankAcct : args.getDataEntities()) {
            // 币别名称
            DynamicObjectCollection currencys = bankAcct.getDynamicObjectCollection("currency");
            // The default currency's name comes first, and the loop adds the other selected
            // currencies, skipping the row whose base data matches the default by primary key so
            // it is not listed twice.
            DynamicObject defCurrency = bankAcct.getDynamicObject("defaultcurrency");
            List<String> currencyNames = new ArrayList<>(currencys.size());
            currencyNames.add(defCurrency.getString("name"));
            for (DynamicObject currency : currencys) {
                if (!((DynamicObject)currency.get("fbasedataid")).getPkValue().equals(defCurrency.getPkValue())) {
                    currencyNames.add(((DynamicObject)currency.get("fbasedataid")).getString("name"));
                }
            }
            // The flag follows the number of currency rows, not the names: one row or none means a
            // single currency.
            if (EmptyUtil.isEmpty(currencys) || currencys.size() == 1) {
                bankAcct.set("ismulcurrency", Boolean.FALSE);
            } else {
                bankAcct.set("ismulcurrency", Boolean.TRUE);
            }
            String currencyName = StringUtils.join(currencyNames.toArray(new String[0]), ",");
            // Caps the summary at 80 characters: a longer join keeps the first 77 and appends
            // three dots, giving exactly 80.
            if (currencyName.length() > 80) {
                currencyName = currencyName.substring(0, 77);
                currencyName += "...";
            }
            bankAcct.set("currencyname", currencyName);
            // 组织
            bankAcct.set("org", bankAcct.get("company"));
            // 创建组织
            bankAcct.set("createorg", bankAcct.get("company"));
            // 银行账户编号
            bankAcct.set("number", bankAcct.get("bankaccountnumber"));
            // Every account saved here is marked with BillStatus C, whatever its earlier status.
            bankAcct.set("status", BillStatus.C.name());
            
            String bebankfunc = bankAcct.getString("bebankfunc");
            DynamicObjectCollection entries = bankAcct.getDynamicObjectCollection("entry");
            boolean isSetBankInterface = bankAcct.getBoolean("issetbankinterface");
            Date openDate = bankAcct.getDate("opendate");
            // With the interface setting on, an account without entry rows gets one row per
            // function in bankFunc order. A row is enabled, and takes the open date as its
            // predicted open date, when the bebankfunc string contains that function's value.
            // Existing rows keep their dates and only have e_enable recomputed. With the setting
            // off, all entry rows are removed.
            if (isSetBankInterface) {
                if (entries.isEmpty()) {
                    for (int i = 0; i < bankFunc.length; i++) {
                        DynamicObject entry = entries.addNew();
                        entry.set("e_bankfunction", bankFunc[i]);                       
                        entry.set("seq", i + 1);
                        entry.set("e_enable", !StringUtils.isBlank(bebankfunc) && bebankfunc.contains(bankFunc[i]));
                        if (!StringUtils.isBlank(bebankfunc) && bebankfunc.contains(bankFunc[i])) {
                            entry.set("e_predictopendate", openDate);
                        }
                    }
                } else {
                    for (DynamicObject entry : entries) {
                        entry.set("e_enable", !StringUtils.isBlank(bebankfunc) && bebankfunc.contains(entry.getString("e_bankfunction")));
                    }
                }
            } else {
                entries.clear();
            }
        }
      
    }
    
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] bankAccts = e.getDataEntities();
        // For each account, this drops the company-keyed am_accountbank base data cache and its
        // use-range cache, so later reads reload the accounts for that company.
        for (DynamicObject bankAcct : bankAccts) {
            // 清除账户缓存
            long companyId = bankAcct.getDynamicObject("company").getLong("id");
            String key = "am_accountbank" + companyId;
            String type = BaseDataCtrlCacheMrg.getType4BaseDataFilter();
            BaseDataCtrlCacheMrg.clearCache(type, key);
            BaseDataCtrlCache.clearBaseDataUseRange("am_accountbank", companyId);
        }
    }
}
