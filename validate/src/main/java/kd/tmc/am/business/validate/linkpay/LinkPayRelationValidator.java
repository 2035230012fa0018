/*
 * Checks a link-pay relation bill before it is saved. Entry rows are grouped by account id, and a
 * row whose account equals its parent account fails at once. An account used in several rows must
 * give every row an applicable condition and have at least one row marked default. Finally a query
 * looks for other enabled bills with the same pay model and currency that already use any of these
 * accounts. Every failure throws KDBizException, so the first problem ends validation for all
 * remaining bills.
 */
package kd.tmc.am.business.validate.linkpay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description
 * 1、单个相同账户的，不必维护适用条件和默认母账户
 * 2、多个相同账户对，需要维护适用条件，不能为空
 * 3、母账户和子账户不能相同
 * 4、多个相同账户对，需要指定一个默认母子账户关系
 * 5、相同账户、支付方式和币种，不能在其他已启用记录中重复维护
 **/
public class LinkPayRelationValidator extends AbstractTmcBizOppValidator {

	@Override
	public List<String> getSelector() {
		List<String> selector = super.getSelector();
		selector.add("currency");
		selector.add("entryentity.e_account");
		selector.add("entryentity.e_parentacct");
		selector.add("entryentity.e_applcondition");
		selector.add("acctpaymodel");
		selector.add("entryentity.e_default");
		return selector;
	}

	public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
		for (ExtendedDataEntity data : this.dataEntities) {
			// The map is created for each bill, so only rows of the same bill fall into one group.
			Map<Long, List<DynamicObject>> map = new HashMap<>(10);
			DynamicObject info = data.getDataEntity();
			DynamicObjectCollection entrys = info.getDynamicObjectCollection("entryentity");
			// Failing here also guarantees the in-filter below never receives an empty account id
			// list.
			if (entrys == null || entrys.isEmpty()) {
				throw new KDBizException(ResManager.loadKDString("请维护支付关系信息",
						"LinkPayRelationValidator_0",
						"tmc-am-business"));
			}
			List<Object> accountIdList = new ArrayList<>(entrys.size());
			for (DynamicObject entry : entrys) {
				Long accountId = entry.getDynamicObject("e_account").getLong("id");
				accountIdList.add(accountId);
				// Grouping by account id lets the loop below apply the multi-row rules to each
				// account separately.
				if (map.containsKey(accountId)) {
					List<DynamicObject> entryList = map.get(accountId);
					entryList.add(entry);
				} else {
					List<DynamicObject> entryList = new ArrayList<>();
					entryList.add(entry);
					map.put(accountId, entryList);
				}
				DynamicObject parentAcct = entry.getDynamicObject("e_parentacct");
				if (EmptyUtil.isNoEmpty(parentAcct)) {
					Long parentacctId = parentAcct.getLong("id");
					if (Objects.equals(accountId, parentacctId)) {
						throw new KDBizException(ResManager.loadKDString("账户与母账户不能相同，请修改",
								"LinkPayRelationValidator_1",
								"tmc-am-business"));
					}
				}
			}
			// 多个相同组合的账户,必填适用条件
			for (List<DynamicObject> entryList : map.values()) {
				// An account used in only one row needs neither an applicable condition nor a
				// default flag.
				if (entryList.size() == 1) {
					continue;
				}
				for (DynamicObject ent : entryList) {
					String applcondition = ent.getString("e_applcondition");
					if (EmptyUtil.isEmpty(applcondition)) {
						throw new KDBizException(ResManager.loadKDString("不能维护适用条件为空的多个相同账户对",
								"LinkPayRelationValidator_2",
								"tmc-am-business"));
					}
				}

				// isDefault stays true only when no row in the group is flagged default; e.g.
				// flags false, true, false clear it and pass, and two flagged rows also pass
				// because only the absence of a default is checked.
				boolean isDefault = true;
				for (DynamicObject ent : entryList) {
					boolean def = ent.getBoolean("e_default");
					if (def) {
						isDefault = false;
					}
				}
				if (isDefault) {
					throw new KDBizException(ResManager.loadKDString("多个相同账户对需要指定一个默认母账户",
							"LinkPayRelationValidator_3",
							"tmc-am-business"));
				}
			}
			// 查询其他已启用记录中是否存在相同账户、支付方式和币种的记录，若有则不能重复维护
			String number = info.getString("number");
			QFilter qFilter = new QFilter("entryentity.e_account", "in", accountIdList);
			qFilter.and("acctpaymodel", "=",  info.getString("acctpaymodel"));
			qFilter.and("enable", "=", true );
			// Excluding the bill's own number keeps a bill that is saved again from matching
			// itself.
			qFilter.and("number", "<>",  number);
			qFilter.and("currency", "=",  info.getDynamicObject("currency").getLong("id"));
			DataSet dataSet = QueryServiceHelper.queryDataSet("am_linkpayrelation", "am_linkpayrelation",
					"entryentity.e_account.number", new QFilter[]{qFilter}, null);
			StringBuilder accountNumber = new StringBuilder();
			// distinct() lists an account once even when several rows or bills use it.
			dataSet = dataSet.distinct();
			for (Row r : dataSet) {
				accountNumber.append(r.getString("entryentity.e_account.number"));
				accountNumber.append(";");
			}
			dataSet.close();
			if (accountNumber.length() > 0) {
				// Dropping the trailing separator turns e.g. "1001;1002;" into "1001;1002" for the
				// message.
				accountNumber.deleteCharAt(accountNumber.length() - 1);
				throw new KDBizException(
						String.format(ResManager.loadKDString("账户【%s】已经存在支付关系的记录，不能重复维护",
								"LinkPayRelationValidator_4",
								"tmc-am-business"), accountNumber));
			}
		}
	}
}
