/*
 * Checks a bank account before it is un-closed and records error messages that block the
 * operation. A request with more than one entity is rejected with an exception. For each account,
 * inner accounts are refused outright, and an account whose company has parameter AM002 switched
 * on is refused. A basic-style account whose company has ischeckonebasic switched on is also
 * refused when another normal basic account of that company exists. getSelector lists the fields
 * these checks read.
 */
package kd.tmc.am.business.validate.bankacct;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.am.common.helper.BankAcctHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.TmcParamEnum;

/**
 * 银行账户反关闭验证器
 */
public class BankAcctUnCloseValidator extends AbstractTmcBizOppValidator {
	@Override
	public List<String> getSelector() {
		super.getSelector();
		List<String> selector = new ArrayList<>();
		selector.add("company");
		selector.add("acctstatus");
		selector.add("acctstyle");
		selector.add("inneracct");
		selector.add("openorg");
		return selector;
	}

	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {

		// Only one account may be un-closed per call; two or more entities abort with an exception
		// before any per-entity message is recorded.
		if (null != dataEntities && dataEntities.length > 1) {
			throw new AmException(new BankAcctErrorCode().BATCH_OP_ERROR());
		}
		AmBizResource amBizResource = new AmBizResource();
		for (ExtendedDataEntity data : this.dataEntities) {
			DynamicObject bankAcct = data.getDataEntity();
			DynamicObject company = bankAcct.getDynamicObject("company");
			if (BankAcctHelper.isInnerAcct(bankAcct)) {
				this.addErrorMessage(data, amBizResource.getInnerAcctForbidUnClose());
				// Skipping here means an inner account gets only this message and never reaches
				// the parameter or query checks.
				continue;
			}
			// 按流程关闭账户的，不允许反关闭
			boolean isCloseAcctByProcess = company != null && AmParameterHelper.getAppBoolParameter(company.getLong("id"),
					TmcParamEnum.AM002.getValue());
			// No continue follows, so a basic account can collect the message below as well.
			if (isCloseAcctByProcess) {
				this.addErrorMessage(data, amBizResource.getUncloseOrgError());
			}
			String acctStyle = bankAcct.getString("acctstyle");
			if ("basic".equalsIgnoreCase(acctStyle) && company != null) {
				long companyId = company.getLong("id");
				// 如果有基本账户已经是正常状态，则不让反关闭
				boolean isCheckOneBasic = AmParameterHelper.getAppBoolParameter(companyId,
						"ischeckonebasic");
				if (isCheckOneBasic) {
					QFilter qFilter = new QFilter("acctstatus", "=", "normal");
					qFilter.and("company", "=", companyId);
					qFilter.and("acctstyle", "=", "basic");
					// Excluding the account itself keeps it from matching its own record; one
					// other match is enough, e.g. a company with one normal basic account blocks
					// un-closing a second one.
					qFilter.and("id", "!=", bankAcct.getPkValue());
					DynamicObjectCollection resultDt = QueryServiceHelper
							.query("am_accountbank", "id", qFilter.toArray(), null);
					if (resultDt.size() > 0) {
						this.addErrorMessage(data, amBizResource.getExistBasicAcctUnClose());
					}
				}

			}

		}
	}
}
