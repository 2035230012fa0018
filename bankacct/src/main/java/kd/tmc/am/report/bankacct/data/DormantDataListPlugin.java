package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.tmc.am.extpoint.report.IDormantFormListFilter;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.DormantSettingFilterHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;

/**
 * @description 该类处理 账户休眠状态监控 报表，获取报表数据用
 */
public class DormantDataListPlugin extends AbstractReportListDataPlugin {

	@Override
	public DataSet query(ReportQueryParam queryParam, Object extParam) throws Throwable {
		Map<String,Object> paramMap = AcctDataListHelper.transQueryParam(queryParam);
		return getRptListDataSet(queryParam,paramMap);
	}

	private DataSet getRptListDataSet(ReportQueryParam queryParam, Map<String,Object> paramMap) {
		FilterInfo filter = queryParam.getFilter();
		// 包括内部单位账户
		boolean isincludefinorg = filter.getBoolean("filter_isincludefinorg");
		// 休眠账户交易日志来源
		String dataFrom = filter.getString("datafrom");

		// 休眠设置筛选条件
		Map<String,Object> settingFilterMap = DormantSettingFilterHelper.dormantSettingFilter();

		// 日记账查询条件 开始时间
		QFilter dailytimefilter = new QFilter("bizdate", ">=", settingFilterMap.get("queryStartDate"));
		// 日记账查询条件 结束时间
		dailytimefilter = dailytimefilter.and(new QFilter("bizdate", "<=",
				settingFilterMap.get("queryEndDate")));

		//银行账户查询条件 开户时间 《= 休眠筛查起始日
		QFilter acctimefilter = new QFilter("opendate", "<=", settingFilterMap.get("queryStartDate"));
		// 银行账户查询条件 所属组织、所属主体
		QFilter orgfilter = QingRptFilterParamHelper.initOrgFilter(paramMap);

		// 银行账户查询条件 金融组织类型 不包括内部结算中心、内部核算单位
		QFilter finorgtypefilter=null;
		// Unless internal units are requested, accounts of clearing-house and finance-company org
		// types are excluded.
		if(!isincludefinorg) {
			List<Object> isfin = new ArrayList<>();
			isfin.add(FinOrgTypeEnum.CLEARINGHOUSE.getValue());
			isfin.add(FinOrgTypeEnum.FINCOMP.getValue());
			finorgtypefilter = new QFilter("finorgtype", "not in",isfin);
		}

		// 银行账户查询条件 账户状态：不等于已销户
		QFilter acctstatusfilter = new QFilter("acctstatus", "!=", BankAcctStatusEnum.CLOSED.getValue());
		// finorgtypefilter is still null here when internal-unit accounts are included.
		QFilter[] acctfilters = new QFilter[] {acctimefilter, orgfilter, finorgtypefilter,acctstatusfilter};
		List<QFilter> qFilters = new ArrayList<QFilter>(4);
		// Filters from IDormantFormListFilter extensions go into qFilters first; the built-in
		// account filters are appended after them.
		setIFilters(qFilters, filter);
		qFilters.addAll(Arrays.asList(acctfilters));
		DataSet acctDataSet = QueryServiceHelper.queryDataSet("dormantAcct",
				"bd_accountbanks", getAcctSelectedFieds(), qFilters.toArray(new QFilter[qFilters.size()]), null);

		// 日记账 银行账户 查询条件
		QFilter acctFilter = null;

		// 查询账户数据 银行账户id
		DataSet acctDataCopy = acctDataSet.copy();
		// Ids are read from a copy so acctDataSet itself is still available for the join below.
		DataSet acctIdDs = acctDataCopy.select("id");
		List<Long> acctIdList = getAcctId(acctIdDs);
		// acctFilter stays null when no account matches the account filters.
		if (acctIdList.size() > 0) {
			acctFilter = new QFilter("accountbank", "in", acctIdList.toArray());
		}

		// 日记账
		DataSet dailyAllDataSet = null;

		/*
		 * 休眠账户交易来源： CAS_BANKJOURNAL datafrom=bankjournal BEI_TRANSDETAIL
		 * datafrom=transdetail CAS_BANKJOURNAL和BEI_TRANSDETAIL结合-datafrom=other
		 */
		if ("bankjournal".equalsIgnoreCase(dataFrom)) {

			QFilter[] dailyFilters = new QFilter[] { dailytimefilter, acctFilter };
			dailyAllDataSet = queryBankJournal(dailyFilters);

		} else if ("transdetail".equalsIgnoreCase(dataFrom)) {

			QFilter[] dailyFilters = new QFilter[] { dailytimefilter, acctFilter };
			dailyAllDataSet = queryTransDetail(dailyFilters);

		} else if ("other".equalsIgnoreCase(dataFrom)) {

			// 账户中 （是否银企互联 or 所属机构类型为1或3） 的key值为 inner；normal为其余的。
			Map<String, List<Long>> acctIdMap = getAcctIdMap(acctDataSet);
			// In "other" mode, inner accounts are counted from bei_transdetail and normal accounts
			// from cas_bankjournal.
			List<Long> innerList = acctIdMap.get("inner");
			List<Long> normalList = acctIdMap.get("normal");
			QFilter innerAcctFilter = new QFilter("accountbank", "in", innerList.toArray());
			QFilter[] dailyFilters = new QFilter[] { dailytimefilter, innerAcctFilter };
			dailyAllDataSet = queryTransDetail(dailyFilters);

			QFilter normalAcctFilter = new QFilter("accountbank", "in", normalList.toArray());
			dailyFilters = new QFilter[] { dailytimefilter, normalAcctFilter };
			if (dailyAllDataSet == null) {
				dailyAllDataSet = queryBankJournal(dailyFilters);
			} else {
				dailyAllDataSet = dailyAllDataSet.union(queryBankJournal(dailyFilters));
			}
		}
		HashMap<String,Object> count = new HashMap<>();
		// tradenumber comes from the dormancy settings and is bound as a parameter in the
		// trade-count filter expression.
		count.put("tradenumber",settingFilterMap.get("tradenumber"));
		//将不同来源的日记账进行聚合处理后，得到如下字段：
		//账户银行账号
		//tradecount 交易笔数
		//debitamount 借方金额
		//creditamount 贷方金额

		//对账户数据和日记账聚合完的数据进行 左连接，然后计算交易笔数和交易总额
		DataSet allDataSet = acctDataSet.join(dailyAllDataSet, JoinType.LEFT)
				.on("bankaccountnumber", "accountbank.bankaccountnumber")
				.select(new String[]{"company as company_list","openorg openorg_list", "bank bank_list", "bankaccountnumber bankaccountnumber_list",
						"name name_list", "acctname acctname_list","currencyname currency_list", "defaultcurrency defaultcurrency_list","opendate opendate_list",
						"acctstatus acctstatus_list", "acctstyle  acctstyle_list","accttype  accttype_list","acctproperty  acctproperty_list","manager manager_list"},
						new String[]{"accountbank.bankaccountnumber", "tradecount tradecount_list", "debitamount", "creditamount"}).finish();
		// totalamount is debit plus credit; for example, 100 debit and 40 credit give 140. The
		// filter keeps only accounts whose trade count is below the configured tradenumber; with
		// tradenumber 5, an account with 3 trades is listed and one with 5 is not. An account with
		// no trade in the window has no joined row, so a null count is listed too.
		return allDataSet.addField("debitamount + creditamount", "totalamount")
				//增加过滤条件：交易总笔数小于筛查笔数
				.filter("tradecount_list is null or tradecount_list<tradenumber",count)
				//筛选需要展示的字段，并指定字段名称
				.select(new String[]{"company_list","openorg_list", "bank_list", "bankaccountnumber_list",
						"name_list", "acctname_list", "currency_list", "defaultcurrency_list","opendate_list",
						"acctstatus_list", "acctstyle_list", "acctproperty_list", "manager_list", "tradecount_list",
						"accttype_list", "totalamount as totalamount_list"})
				.orderBy(new String[]{"company_list", "openorg_list", "tradecount_list"});
	}

	/**
	 * 根据账户dataset获取分类后的账户id集合
	 */
	private Map<String, List<Long>> getAcctIdMap(DataSet acctDs) {

		Map<String, List<Long>> map = new HashMap<>(10);
		List<Long> initList = new ArrayList<>(10);
		map.put("inner", initList);
		map.put("normal", initList);

		// Each filter runs on its own copy so the passed-in acctDs is left unfiltered for the
		// caller's join.
		// Accounts whose finorgtype is 1 or 3, or that have the bank interface enabled, go to
		// "inner"; the filter below is its exact complement. Each account therefore lands in one
		// list, so the caller's union never counts the same account from both sources.
		DataSet innerDs = acctDs.copy().filter("finorgtype = '1' or finorgtype = '3' or issetbankinterface = true ").select("id");
		map.put("inner", getAcctId(innerDs));
		DataSet normalDs = acctDs.copy().filter("finorgtype <> '1' and finorgtype <> '3' and issetbankinterface = false ")
				.select("id");
		map.put("normal", getAcctId(normalDs));

		return map;
	}

	/**
	 * 根据银行账户dataset获取id的集合
	 */
	private List<Long> getAcctId(DataSet ds) {
		List<Long> acctIdList = new ArrayList<>(10);
		for (Row row : ds) {
			acctIdList.add(row.getLong("id"));
		}
		return acctIdList;
	}

	/**
	 * 查询 日记账(cas_bankjournal) 并返回以银行账号为维度的dataset
	 */
	private DataSet queryBankJournal(QFilter[] dailyFilters) {
		// Grouping by bank account number yields one row per account with tradecount, debitamount
		// and creditamount, keyed to match the join on bankaccountnumber.
		return QueryServiceHelper.queryDataSet("dormantAcct",
				"cas_bankjournal", getDailySelectedFieds(), dailyFilters, null)
				.groupBy(new String[] { "accountbank.bankaccountnumber" }).count("tradecount").sum("debitamount")
				.sum("creditamount").finish();
	}

	/**
	 * 查询 交易明细(bei_transdetail)并返回以银行账号为维度的dataset
	 */
	private DataSet queryTransDetail(QFilter[] dailyFilters) {
		return QueryServiceHelper
				.queryDataSet("dormantAcct", "bei_transdetail", getTransDetailSelectedFieds(),
						dailyFilters, null)
				.groupBy(new String[] { "accountbank.bankaccountnumber" }).count("tradecount").sum("debitamount")
				.sum("creditamount").finish();
	}

	/**
	 * bd_accountbanks 所需查询的字段如下
	 */
	private String getAcctSelectedFieds() {

		return "id,company,openorg,issetbankinterface,bank,bankaccountnumber,name,currencyname,defaultcurrency,opendate,acctstatus,acctstyle,accttype,acctproperty,manager,acctname,finorgtype";
	}

	/**
	 * bei_transdetail 所需查询的字段如下
	 */
	private String getTransDetailSelectedFieds() {
		// createtime is aliased as bookdate so the field list lines up with cas_bankjournal's.
		return "accountbank.bankaccountnumber,bizdate,createtime bookdate,debitamount,creditamount";
	}

	/**
	 * cas_bankjournal 所需查询的字段如下
	 */
	private String getDailySelectedFieds() {
		// 返回银行账号，交易日期,交易金额（借方、贷方）

		return "accountbank.bankaccountnumber,bizdate, bookdate,debitamount,creditamount";

	}

	/**
	 * 添加服务端过滤事件
	 */
	private void setIFilters(List<QFilter> qFilters, FilterInfo filter) {
		PluginProxy<IDormantFormListFilter> pluginProxy = PluginProxy.create(IDormantFormListFilter.class,
				"kd.sdk.tmc.am.extpoint.report.interest.IDormantFormListFilter");
		pluginProxy.callReplace(proxy -> {
			proxy.setIFilters(qFilters, filter);
			return null;
		});
	}

}
