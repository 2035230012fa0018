/*
 * Checks, on audit of a change application, that changing the bank field does not move an account
 * between virtual and real. Each row of entryentity2 names an account; these are loaded in one
 * batch and keyed by primary key. Every account is then compared with every entryentity row whose
 * e_changefield is bank. The new bank's virtual state comes from its bank_cate category through
 * VisibleVirtualAcctHelper. A mismatch with the account's isvirtual flag adds an error message
 * without stopping the loops.
 */
package kd.tmc.am.business.validate.changeapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.am.common.helper.AmHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;

/**
 * @description 审核时校验 1、基本信息的银行字段的值 虚拟账户和真实账户不能互相变更
 */
public class ChangeApplyAuditValidate extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		super.getSelector();
		List<String> selector = new ArrayList<>();
		selector.add("accountbank");
		selector.add("applydate");
		selector.add("applyuser");
		return selector;
	}

	public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

		for (ExtendedDataEntity dataEntity : extendedDataEntities) {
			DynamicObject data = dataEntity.getDataEntity();
			DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
			DynamicObjectCollection accountEntryEntities = data.getDynamicObjectCollection("entryentity2");
			Object[] bankAcctIds = accountEntryEntities.stream()
					.map(o -> o.getDynamicObject("e_accountbank").getPkValue()).toArray();
			DynamicObject[] bankAccounts = TmcDataServiceHelper.load(bankAcctIds,
					EntityMetadataCache.getDataEntityType("am_accountbank"));
			// Keying by primary key lets the loop below find each loaded account from the row's
			// reference without loading it again.
			Map<Object, DynamicObject> bankAcctMap = Arrays.stream(bankAccounts)
					.collect(Collectors.toMap(DataEntityBase::getPkValue, v -> v));
			for (DynamicObject accountEntryEntity : accountEntryEntities) {
				DynamicObject bankAcct = bankAcctMap
						.get(accountEntryEntity.getDynamicObject("e_accountbank").getPkValue());
				boolean isVirtual = bankAcct.getBoolean("isvirtual");

				for (DynamicObject entry : entryEntity) {
					String changeFieldName = entry.getString("e_changefield");
					if ("bank".equalsIgnoreCase(changeFieldName)) {
						DynamicObject changeFieldValue = (DynamicObject) entry.get("e_basedata");
						// The bank is loaded inside the account loop, so the message is added once
						// for each account whose flag differs from the new bank.
						Object[] bankIds = new Object[] { changeFieldValue.getPkValue() };
						DynamicObject[] banks = TmcDataServiceHelper.load(bankIds,
								EntityMetadataCache.getDataEntityType("bd_finorginfo"));
						if (banks != null && banks.length > 0) {
							DynamicObject bankObj = banks[0];
							DynamicObject bankCate = bankObj.getDynamicObject("bank_cate");
							// A bank with no category, no category id, or a category the helper
							// does not report as virtual counts as real.
							boolean newBankIsVirtual = false;
							if (AmHelper.isNotEmpty(bankCate)) {
								Long id = (Long) bankCate.getPkValue();
								if (AmHelper.isNotEmpty(id)
										&& Boolean.TRUE.equals(VisibleVirtualAcctHelper.checkVirtualAcct(id))) {
									newBankIsVirtual = true;
								}
							}
							// Example: an account with isvirtual true moved to a bank whose
							// category is not virtual gives false != true, so the message is
							// added; moving between two real banks passes.
							if (newBankIsVirtual != isVirtual) {
								this.addErrorMessage(dataEntity, ResManager.loadKDString("虚拟账户和真实账户不能互相变更。",
										"BankAccountChangeValidator_4", "tmc-am-business"));
							}
						}
					}
				}
			}
		}
	}
}
