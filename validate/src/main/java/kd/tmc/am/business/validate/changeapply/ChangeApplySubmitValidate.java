/*
 * Checks a change application on submit. An empty change list in entryentity adds an error. For
 * each account row in entryentity2, the account's bankinterface value is collected and every
 * change row is scanned. A company change on an account that BankAcctHelper reports as referenced
 * adds an error, while bankinterface and additionalproperty rows only set flags. After the scan,
 * accounts with differing interfaces may not have additional properties changed unless the
 * interface itself is changed in the same application.
 */
package kd.tmc.am.business.validate.changeapply;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * Description 提交的时候校验单据是否有变更信息
 */
public class ChangeApplySubmitValidate extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        super.getSelector();
        List<String> selector = new ArrayList<>();
        selector.add("e_accountbank");
        selector.add("applydate");
        selector.add("applyuser");
        selector.add("entryentity");
        selector.add("entryentity.e_changefield");
        selector.add("entryentity.e_basedata");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject data = dataEntity.getDataEntity();
            DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
            // No return follows, so an empty change list still goes through the account loop,
            // which then finds no change rows to scan.
            if (entryEntity.size() == 0) {
                addErrorMessage(dataEntity, ResManager.loadKDString("变更申请信息为空不允许提交",
                        "ChangeApplySubmitValidate_0", "tmc-am-business"));
            }
            // 多个账户的银企接口不同时，未变更接口则不允许变更附加属性
            Set<String> bankInterFaceSet = new HashSet<>(2);
            // The flags describe the whole bill; they are set inside the account loop but end with
            // the same values however many accounts there are.
            boolean interFaceChanged = Boolean.FALSE;
            boolean additionalPropertyChanged = Boolean.FALSE;
            DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
            for (DynamicObject accountEntryEntity : accountEntryEntities) {
                // 验证账户明细的信息
                DynamicObject bankAcct = accountEntryEntity.getDynamicObject("e_accountbank");
                // The set counts distinct interface values, so two accounts with the same
                // interface give size 1 and skip the final check.
                bankInterFaceSet.add(bankAcct.getString("bankinterface"));
                for (DynamicObject entryColl : entryEntity) {
                    if ("company".equals(entryColl.getString("e_changefield"))) {
                        DynamicObject company = entryColl.getDynamicObject("e_basedata");
                        // A company row with empty e_basedata is not checked; with several
                        // referenced accounts, one message is added per referenced account.
                        if (company != null && BankAcctHelper.isRefrenced(bankAcct.getPkValue())) {
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("当前银行账户已被引用，不能更改申请公司", "ChangeApplySubmitValidate_1",
                                            "tmc-am-business"));
                        }
                    } else if ("bankinterface"
                            .equals(entryColl.getString("e_changefield"))) {
                        interFaceChanged = Boolean.TRUE;
                    } else if ("additionalproperty"
                            .equals(entryColl.getString("e_changefield"))) {
                        additionalPropertyChanged = Boolean.TRUE;
                    }
                }
            }
            // Example: accounts with interfaces A and B and only an additionalproperty change give
            // set size 2, no interface change and a property change, so the message is added;
            // adding a bankinterface row, or accounts sharing one interface, lets it pass.
            if (bankInterFaceSet.size() > 1 && !interFaceChanged && additionalPropertyChanged) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("账户的银企接口相同才能变更接口的附加属性", "ChangeApplySubmitValidate_2",
                                "tmc-am-business"));
            }
        }
    }

}
