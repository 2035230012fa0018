/*
 * Turns report filter items into a parameter map and shapes a flat business data set into an
 * organisation tree for the bank account reports. getBizBaseMap gives the expressions that fill
 * business columns on organisation rows. getBizDsWithOrgTree queries the organisation structure,
 * adds those columns and appends each business row under its organisation. getSumDataSet then
 * rolls the statistic columns of every row up through the pid chain, relying on the string rowid
 * and pid columns the tree step writes.
 */
package kd.tmc.am.report.bankacct.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 账户报表数据帮助类：过滤参数与组织树
 */
public class AcctDataListHelper {

    private static final String ALGO_KEY = AcctDataListHelper.class.getName();

    /**
     * 过滤项按名称转为 map。
     */
    public static Map<String, Object> transQueryParam(ReportQueryParam param) {
        // A repeated property name keeps the value of the last filter item.
        Map<String, Object> paramMap = new HashMap<>();
        for (FilterItemInfo item : param.getFilter().getFilterItems()) {
            paramMap.put(item.getPropName(), item.getValue());
        }
        return paramMap;
    }

    /**
     * 组织行上业务字段的取值表达式：统计字段为 0，其余为 null（树字段对应的业务字段除外）。
     */
    public static Map<String, String> getBizBaseMap(DataSet bizDs, List<String> statList, Map<String, String> treeBaseMap) {
        Map<String, String> bizBaseMap = new LinkedHashMap<>();
        for (Field field : bizDs.getRowMeta().getFields()) {
            // Fields covered by the tree map are skipped because the tree step takes their
            // expression from treeBaseMap instead. A stat field gets the literal 0 so sums start
            // from zero, and any other field gets null.
            if (!treeBaseMap.containsKey(field.getAlias())) {
                bizBaseMap.put(field.getAlias(), statList.contains(field.getAlias()) ? "0" : "null");
            }
        }
        return bizBaseMap;
    }

    /**
     * 组织树：组织行（有组织视图时取视图下的组织，否则取 orgIdList 的组织按其组织结构排列）带 rowid、pid、orgname、
     * longnumber，业务行挂在其组织（orgIdField）下；不在树上的组织的业务行不显示。
     */
    public static DataSet getBizDsWithOrgTree(DataSet bizDs, String rowIdField, String orgIdField, List<String> statList,
                                              Map<String, String> treeBaseMap, Map<String, String> bizBaseMap,
                                              Long companyViewId, List<Long> orgIdList) {
        // A chosen organisation view wins over the id list; with neither, the in-filter gets an
        // empty list.
        QFilter orgFilter = companyViewId != null ? new QFilter("view", "=", companyViewId)
                : new QFilter("org", "in", orgIdList == null ? new ArrayList<>() : orgIdList);
        DataSet orgDs = QueryServiceHelper.queryDataSet(ALGO_KEY, "bos_org_structure",
                "org.id " + rowIdField + ",parent.id pid,org.name orgname,longnumber", orgFilter.toArray(), null);
        List<String> bizFields = new ArrayList<>();
        String orgNameField = "orgname";
        for (Field field : bizDs.getRowMeta().getFields()) {
            String name = field.getAlias();
            // A business field mapped to orgname in the tree map becomes the source of the name
            // shown on business rows; otherwise the business data set's own orgname column is
            // read.
            if ("orgname".equals(treeBaseMap.get(name))) {
                orgNameField = name;
            }
            // The four tree columns come from the structure query. Every other business column is
            // added to the organisation rows as a computed field in business-field order, which is
            // what lets values[4 + i] line up with bizFields later.
            if (!name.equals(rowIdField) && !name.equals("pid") && !name.equals("orgname") && !name.equals("longnumber")) {
                bizFields.add(name);
                orgDs = orgDs.addField(treeBaseMap.containsKey(name) ? treeBaseMap.get(name) : bizBaseMap.get(name), name);
            }
        }
        // 组织行：每个组织取其第一条结构，上级不在树上时为根
        Map<String, Object[]> orgRows = new LinkedHashMap<>();
        for (Row row : orgDs) {
            Object[] values = new Object[4 + bizFields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
            }
            // Stringified so ids match the string pid values and the 'orgId-seq' rowids of
            // business rows.
            values[0] = String.valueOf(values[0]);
            // An organisation may appear in several structure rows; only the first one kept here
            // decides its parent and long number.
            orgRows.putIfAbsent((String) values[0], values);
        }
        for (Object[] values : orgRows.values()) {
            // A parent outside the queried set would leave a dangling node, so such rows become
            // roots with a null pid.
            values[1] = values[1] == null || !orgRows.containsKey(String.valueOf(values[1])) ? null : String.valueOf(values[1]);
        }
        DataSetBuilder builder = Algo.create(ALGO_KEY).createDataSetBuilder(orgDs.getRowMeta());
        // Organisation rows go in first, business rows after them.
        orgRows.values().forEach(builder::append);
        int seq = 0;
        for (Row row : bizDs) {
            String orgId = String.valueOf(row.get(orgIdField));
            Object[] org = orgRows.get(orgId);
            // Business rows of organisations missing from the tree are dropped.
            if (org == null) {
                continue;
            }
            Object[] values = new Object[org.length];
            // The sequence runs across all business rows, not per organisation: the first row of
            // org 1 is '1-1', and a following row of org 2 is '2-2'.
            values[0] = orgId + "-" + (++seq);
            values[1] = orgId;
            values[2] = row.get(orgNameField);
            // The long number is copied from the organisation row, so business rows share their
            // organisation's position when sorted by it.
            values[3] = org[3];
            for (int i = 0; i < bizFields.size(); i++) {
                values[4 + i] = row.get(bizFields.get(i));
            }
            builder.append(values);
        }
        return builder.build();
    }

    /**
     * 汇总：每个组织行的统计字段为其下所有行之和。
     */
    public static DataSet getSumDataSet(DataSet treeDs, List<String> statList, boolean isSum, AbstractReportListDataPlugin plugin) {
        Field[] fields = treeDs.getRowMeta().getFields();
        int pid = 0;
        List<Object[]> rows = new ArrayList<>();
        Map<Object, Object[]> rowsById = new HashMap<>();
        for (Row row : treeDs) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.get(i);
                // Remembers the index of the pid column; it stays 0 if there is none.
                pid = "pid".equals(fields[i].getAlias()) ? i : pid;
            }
            rows.add(values);
            // Keyed by the rowid value as read, which matches the stringified pid written by the
            // tree step.
            rowsById.put(row.get("rowid"), values);
        }
        List<Object[]> own = new ArrayList<>(rows.size());
        // Untouched copies of each row's own values. A child that already holds its descendants'
        // totals therefore adds only its own amount to each ancestor, and nothing is counted
        // twice.
        rows.forEach(values -> own.add(values.clone()));
        // 每行自身的统计值累加到其所有上级组织行
        for (int r = 0; r < rows.size(); r++) {
            // Walks from the row's parent up to the root. For example, a row of 90 under org 2,
            // whose parent is org 1, adds 90 to both; with org 1's own rows of 1000 and 30, org
            // 1's total becomes 1120.
            for (Object[] parent = rowsById.get(rows.get(r)[pid]); parent != null; parent = rowsById.get(parent[pid])) {
                for (int i = 0; i < fields.length; i++) {
                    if (statList.contains(fields[i].getAlias())) {
                        parent[i] = toDecimal(parent[i]).add(toDecimal(own.get(r)[i]));
                    }
                }
            }
        }
        DataSetBuilder builder = Algo.create(ALGO_KEY).createDataSetBuilder(treeDs.getRowMeta());
        rows.forEach(builder::append);
        return builder.build();
    }

    private static BigDecimal toDecimal(Object value) {
        // Null statistics count as zero; other values are parsed from their string form, so a
        // non-numeric value fails here.
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }
}
