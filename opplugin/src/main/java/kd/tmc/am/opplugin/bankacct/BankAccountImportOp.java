/*
 * Validates bank account rows in a batch import before they are saved, dropping each row that
 * fails and logging its first error. For each row, beforeSave first refuses overwrites of existing
 * accounts whose company requires changes to go through the change process. It then checks that
 * the four required choice fields hold known options of the am_accountbank form, and that a close
 * date and reason appear only on closed accounts. It also checks that the two comma-separated
 * function fields list only known options, and that the account purpose is a leaf when the company
 * requires it. Every failure is thrown as a KDBizException through addErrMessage, which beforeSave
 * catches for each row.
 */
package kd.tmc.am.opplugin.bankacct;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.am.common.helper.AmParameterHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.TmcParamEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class BankAccountImportOp extends BatchImportPlugin{
	protected static final String NEW = "new";
	protected static final String OVERRIDE = "override";
	protected static final String OVERRIDE_NEW = "overridenew";
	private static final Log logger = LogFactory.getLog(BankAccountImportOp.class);

	/**
	 * Every check below throws through addErrMessage, so the first failure ends the row. The catch
	 * keeps the message, and the finally logs it against the row's start index and removes the row
	 * from the batch, so it is not saved. An exception without a message, such as a null pointer,
	 * fails the row with its own name.
	 */
	@Override 
	protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
		super.beforeSave(billdatas, logger);
		Iterator<ImportBillData> it = billdatas.iterator();
		while (it.hasNext()){
			String message = null;
			ImportBillData rowdata = it.next();
			JSONObject data = rowdata.getData();
			try {
				// Header或Rule中配置的参数
				Map<String, Object> options = this.ctx.getOption();
				// This runs before the field checks, so a row blocked by the change-process
				// parameter reports that error rather than a field error.
				fillDefaultDataAndCheck(data, options);
				// 必填项校验：金融机构类别
				String finOrgType = (String) data.get("finorgtype");
				// The match is looked up before the empty test and returns false on a null value,
				// so an empty field still gets the required-field message from the first branch.
				boolean isChecked = checkDropdowValue("am_accountbank", "finorgtype", finOrgType);
				if (StringUtils.isEmpty(finOrgType)){
					addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：金融机构类别", "BankAccountImportOp_0", "tmc-am-opplugin", new Object[0]));
				} else if(!isChecked){
					addErrMessage(ResManager.loadKDString("“金融机构类别”匹配不到下拉选项", "BankAccountImportOp_1", "tmc-am-opplugin", new Object[0]));
				}
				// 必填项校验：账户类型
				String acctStyle = (String) data.get("acctstyle");
				isChecked = checkDropdowValue("am_accountbank", "acctstyle", acctStyle);
				if (StringUtils.isEmpty(acctStyle)){
					addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：账户类型", "BankAccountImportOp_2", "tmc-am-opplugin", new Object[0]));
				} else if(!isChecked){
					addErrMessage(ResManager.loadKDString("“账户类型”匹配不到下拉选项", "BankAccountImportOp_3", "tmc-am-opplugin", new Object[0]));
				}
				// 必填项校验：账户性质
				String acctType = (String) data.get("accttype");
				isChecked = checkDropdowValue("am_accountbank", "accttype", acctType);
				if (StringUtils.isEmpty(acctType)){
					addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：账户性质", "BankAccountImportOp_4", "tmc-am-opplugin", new Object[0]));
				} else if(!isChecked){
					addErrMessage(ResManager.loadKDString("“账户性质”匹配不到下拉选项", "BankAccountImportOp_5", "tmc-am-opplugin", new Object[0]));
				}
				// 必填项校验：账户状态
				String acctStatus = (String) data.get("acctstatus");
				isChecked = checkDropdowValue("am_accountbank", "acctstatus", acctStatus);
				if (StringUtils.isEmpty(acctStatus)){
					addErrMessage(ResManager.loadKDString("数据行或者分录行存在必录项未录入：账户状态", "BankAccountImportOp_6", "tmc-am-opplugin", new Object[0]));
				} else if(!isChecked){
					addErrMessage(ResManager.loadKDString("“账户状态”匹配不到下拉选项", "BankAccountImportOp_7", "tmc-am-opplugin", new Object[0]));
				} else if (!BankAcctStatusEnum.CLOSED.getValue().equals(acctStatus)) {
					if(data.getDate("closedate") != null){
						addErrMessage(ResManager.loadKDString("“账户状态”为“已销户”才允许引入“销户日期”", "BankAccountImportOp_9", "tmc-am-opplugin", new Object[0]));
					}
					if(StringUtils.isNotEmpty(data.getString("closereason"))){
						addErrMessage(ResManager.loadKDString("“账户状态”为“已销户”才允许引入“销户原因”", "BankAccountImportOp_10", "tmc-am-opplugin", new Object[0]));
					}
				}
				// 校验：银企功能
				String beBankFunc = (String) data.get("bebankfunc");
				// The function fields are optional, so an empty value skips the check, while a
				// filled one must list only known options.
				if (!StringUtils.isEmpty(beBankFunc)) {
					boolean isEquals = isEquals(beBankFunc, "bebankfunc");
					if (!isEquals) {
						addErrMessage(ResManager.loadKDString("“银企功能”匹配不到下拉选项", "BankAccountImportOp_8", "tmc-am-opplugin", new Object[0]));
					}
				}
				// 校验：网上银行功能
				String bankFunc = (String) data.get("bankfunc");
				if (!StringUtils.isEmpty(bankFunc)) {
					boolean isEquals = isEquals(bankFunc, "bankfunc");
					if (!isEquals) {
						addErrMessage(ResManager.loadKDString("“网上银行功能”匹配不到下拉选项", "BankAccountImportOp_12", "tmc-am-opplugin", new Object[0]));
					}
				}
				// 校验：账户用途
				checkAcctProperty(data);
				// This is reached only when every check has passed, and it copies the row's
				// company value into createorg.
				data.put("createorg", data.get("company"));
			} catch (Exception exc) {
				message = StringUtils.isNotEmpty(exc.getMessage()) ? exc.getMessage() : exc.toString();
			} finally {
				if (StringUtils.isNotEmpty(message)) {
					logger.log(rowdata.getStartIndex(), message).fail();
					it.remove();
				}
			}
		}
	}
	
	/**
	 * Compares the value with each combo item, ignoring case, and returns true at the first match;
	 * it returns false when the field is not a combo or no item matches, including when name is
	 * null.
	 */
	private boolean checkDropdowValue(String formId, String field, String name) {
		Boolean exist = Boolean.FALSE;
		MainEntityType meta = MetadataServiceHelper.getDataEntityType(formId);
		if(meta.getAllEntities().get(formId).getProperties().get(field) instanceof ComboProp) {
			List<ValueMapItem> items = ((ComboProp)meta.getAllEntities().get(formId).getProperties().get(field)).getComboItems();
			for (ValueMapItem item : items) {
				if (item.getValue().equalsIgnoreCase(name)) {
					exist = Boolean.TRUE;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * Tests whether every comma-separated part is an option by adding the parts to the option set
	 * and seeing whether the set grew. With options {1,2,3}, the input "1,3" leaves the size at 3
	 * and returns true, while "1,4" makes it 4 and returns false. Unlike checkDropdowValue the
	 * match is case-sensitive, repeated parts are ignored and parts are not trimmed, so "1, 3"
	 * fails.
	 */
	private boolean isEquals(String selectedFunc, String fieldName) {
		boolean result = Boolean.TRUE;
		Set<String> values = getDropdowValue("am_accountbank",  fieldName);
		// 获得动态实体里面所有字段的值
		int oldCount = values.size();
		// 获得导入文件中数据的值
		String[] split = selectedFunc.split(",");
		values.addAll(Arrays.asList(split));
		// 比较集合数量是否相同
		int newCount = values.size(); 
		if (oldCount != newCount) {
			result = Boolean.FALSE;
		}
		return result;
	}
	
	/**
	 * Builds a new set of the field's raw combo values on each call, so isEquals can add to it
	 * freely; a field that is not a combo gives an empty set.
	 */
	private Set<String> getDropdowValue(String formId, String field) {
		Set<String> values = new HashSet<String>();
		MainEntityType meta = MetadataServiceHelper.getDataEntityType(formId);
		if(meta.getAllEntities().get(formId).getProperties().get(field) instanceof ComboProp) {
			List<ValueMapItem> items = ((ComboProp)meta.getAllEntities().get(formId).getProperties().get(field)).getComboItems();
			for (ValueMapItem item : items) {
				values.add(item.getValue());
			}
		}
		return values;
	}

	/**
	 * Only the override and overridenew import types can change an existing account, so only they
	 * are checked. The account is found by its number in bd_accountbanks, and if none exists the
	 * row counts as a new account. Otherwise the AM003 parameter of that account's company decides
	 * whether direct edits are refused.
	 */
	private void fillDefaultDataAndCheck(Map<String, Object> data, Map<String, Object> option) {
		String importType = (String) option.get("importtype");
		if (OVERRIDE.equals(importType) || OVERRIDE_NEW.equals(importType)) {
			// 获取账号
			String bankAccountNumber = (String) data.get("bankaccountnumber");
			QFilter accountBankQFilter = new QFilter("bankaccountnumber", "=", bankAccountNumber);
			DynamicObject bankAcct = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id,company,bank", new QFilter[]{accountBankQFilter});
			// 获取参数；账户不存在时按新增处理，无需校验
			boolean isChangeApply = bankAcct != null && AmParameterHelper.getAppBoolParameter(bankAcct.getDynamicObject("company").getLong("id"), TmcParamEnum.AM003.getValue());
			if (isChangeApply) {
				addErrMessage(String.format(ResManager.loadKDString("账户%s所属资金组织开启【银行账户必须通过变更流程变更】参数，银行账户信息都必须通过变更流程变更，不允许直接修改。", "TransDetailImportOp_0", "tmc-bei-opplugin", new Object[0]),bankAccountNumber));
			}
		}
	}

	/**
	 * Reads the company number from the row's company object and loads the matching bos_org id; a
	 * row without a company object throws a null pointer here, which fails the row.
	 */
	private DynamicObject getCompanyByNumber(Map<String, Object> data) {
		JSONObject companyOb = (JSONObject) data.get("company");
		String number = companyOb.getString("number");
		QFilter orgQFilter = new QFilter("number", "=", number);
		return TmcDataServiceHelper.loadSingle("bos_org", "id", new QFilter[]{orgQFilter});
	}
	
	/**
	 * When the company's "isselectend" parameter is on, the account purpose must be a leaf node
	 * with the given number. A row without a purpose has none to check.
	 */
	private void checkAcctProperty(Map<String, Object> data) {
		DynamicObject company = getCompanyByNumber(data);
		// If no bos_org matches the number, company is null and this line throws, which fails the
		// row.
		boolean isShowEnd = AmParameterHelper.getAppBoolParameter(company.getLong("id"), "isselectend");
		if (isShowEnd && data.get("acctproperty") != null) {
			String bankAccountNumber = (String) data.get("bankaccountnumber");
			JSONObject acctPropertyJS = (JSONObject) data.get("acctproperty");
			String number = acctPropertyJS.getString("number");
			// The purpose passes only if a record with the given number has isleaf set to 1, so an
			// unknown number fails the same way as a non-leaf one.
			QFilter qFilter = new QFilter("isleaf", "=", "1");
			qFilter.and(new QFilter("number", "=", number));
			DynamicObject acctPurpose = TmcDataServiceHelper.loadSingle("bd_acctpurpose", "id", new QFilter[]{qFilter});
			if (acctPurpose == null) {
				addErrMessage(String.format(ResManager.loadKDString("“仅能选出末级账户用途”参数为“开启”时，不能引入【账户用途】为非末级账户用途的银行账户。", "BankAccountImportOp_11", "tmc-am-opplugin", new Object[0]), bankAccountNumber));
			}
		}
	}
	
	/**
	 * This never returns; the KDBizException carries the message to the catch in beforeSave.
	 */
	private void addErrMessage(String message) {
		throw new KDBizException(message);
	}
}
