/*
 * Drives three report forms through the launcher's form verb with scripted actions and checks the
 * printed transcript. It covers default filter values, F7 picker filters, refused searches with
 * their tips, pages opened by clicks and operations, and refreshes. The fixture grants bank
 * permission on organisations 2 and 1 while the current organisation is 9. It also gives org 2
 * cash settings with rate table 60 and currency 7, and holds four accounts, of which N1 and N4
 * have a bank interface.
 */
package kd.tmc.am.report.bankacct.form;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Launcher;

/** The three report forms through the launcher's form verb. */
class ReportFormTest {
    /**
     * Single quotes are replaced with double quotes to form JSON. Account 3 has no account number,
     * and the only transaction detail, id 7, belongs to N2.
     */
    private static final String DATA = ("{'context': {'userId': 1, 'orgId': 9}, 'permissions': {'1': {'bank': [2, 1], 'legal': [1]}}, 'data': {"
            + "'bos_org': [{'id': 1, 'number': 'A'}, {'id': 2, 'number': 'B'}],"
            + "'bos_org_viewschema': [{'id': 1, 'number': 'V'}, {'id': 2, 'number': 'W'}],"
            + "'bos_org_structure': [{'id': 1, 'view': 1, 'org': 1}, {'id': 2, 'view': 1, 'org': 2, 'parent': 1}],"
            + "'cas_cashmgtinit': [{'id': 1, 'org': 2, 'exratetable': 60, 'standardcurrency': 7}],"
            + "'am_dormantsetting': [{'id': 1, 'months': 60, 'tradenumber': 2}],"
            + "'am_accountbank': [{'id': 1, 'bankaccountnumber': 'N1', 'company': 2, 'openorg': 2, 'acctstatus': 'normal', 'opendate': '2016-01-01',"
            + "  'issetbankinterface': true, 'entry': [{'e_bankfunction': 'query', 'e_enable': true, 'e_actualopendate': '2026-04-01', 'e_billinfo': 'bei_transdetail'}]},"
            + " {'id': 2, 'bankaccountnumber': 'N2', 'company': 2, 'openorg': 2, 'acctstatus': 'normal', 'opendate': '2016-01-01', 'finorgtype': '0'},"
            + " {'id': 3, 'company': 2, 'openorg': 2, 'acctstatus': 'normal', 'opendate': '2016-01-01'},"
            + " {'id': 4, 'bankaccountnumber': 'N4', 'company': 1, 'openorg': 1, 'acctstatus': 'normal', 'issetbankinterface': true,"
            + "  'entry': [{'e_bankfunction': 'pay', 'e_enable': true}]}],"
            + "'bei_transdetail': [{'id': 7, 'accountbank': 2, 'bizdate': '2026-04-01'}]}}").replace('\'', '"');

    @TempDir
    Path dir;

    private String form(String formId, String actions) throws Exception {
        Path file = dir.resolve("actions.json");
        Files.write(file, actions.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Returns the whole transcript, including each action echoed after '> ' and the tips and
        // pages it produced.
        return Launcher.run(DATA, "form", formId, file.toString());
    }

    @Test
    void bankFunctionForm() throws Exception {
        // Action order matters: the open-date operation runs once before any row is selected, then
        // twice after selecting row 0 (failing, then succeeding), and closing the opened list
        // leads to a refresh.
        String out = form("am_acctbankfunctionrpt", "[{'open': {'values': {'filter_querytype': 'org'}}}, {'f7': 'filter_account'}, {'search': true},"
                + "{'click': {'row': 0, 'field': 'bankaccountnumber'}}, {'click': {'row': 0, 'field': 'actualopendate'}},"
                + "{'op': 'modifyopendate', 'success': true}, {'select': [0]}, {'op': 'modifyopendate', 'success': false},"
                + "{'op': 'modifyopendate', 'success': true}, {'close': 'am_bankfunclist'}]");
        // the current org 9 is not authorised: the first authorised org is the default
        assertTrue(out.contains("value filter_company = [2]\n"), out);
        // Company 2 is the default, and issetbankinterface narrows the account picker to account
        // 1, N1, the only interface account of company 2.
        assertTrue(out.contains("custom filters [(company in [2]), (issetbankinterface = true)]\noffers [1]\n"), out);
        assertTrue(out.contains("| N1 |") && out.contains("1 rows\n"), out);
        assertTrue(out.contains("show am_accountbank pk=1 status=VIEW type=MainNewTabPage\n"), out);
        // Clicking the actual open date traces the bills recorded on the function entry, here
        // transaction detail 7.
        assertTrue(out.contains("show botp_track type=MainNewTabPage params={bills={bei_transdetail=[7]}}\n"), out);
        // The tip asks for a row to be selected.
        assertTrue(out.contains("tip: 请选择要执行的数据！\n"), out);
        // After a row is selected, the succeeding operation opens the function list modal for
        // account 1, and its close callback refreshes the report.
        assertTrue(out.endsWith("show am_bankfunclist type=Modal params={pkid=1, source=report} callback=am_bankfunclist\n"
                + "> {\"close\":\"am_bankfunclist\"}\nrefresh\n"), out);
    }

    @Test
    void bankFunctionSearchChecksEachSearchAndTakesViewAndCommonFilters() throws Exception {
        // The common filter passed at open excludes N1 from every search.
        String out = form("am_acctbankfunctionrpt", "[{'open': {'values': {'filter_querytype': 'org'},"
                + " 'params': {'commFilters': {'no': ['bankaccountnumber', '!=', 'N1']}}}},"
                + "{'set': {'filter_company': null}}, {'search': true}, {'set': {'filter_company': [1, 2]}}, {'search': true},"
                + "{'set': {'filter_querytype': 'orgview'}}, {'search': true}, {'set': {'filter_compview': 2}}, {'search': true},"
                + "{'set': {'filter_compview': 1, 'filter_company': null}}, {'search': true}]");
        // Clearing the company refuses the search with a tip that the applying organisation is
        // required.
        assertTrue(out.contains("tip: 申请组织必录。\nsearch refused\n"), out);
        // a refused search does not stick: the next one reads the chosen companies and the common filter drops N1
        assertTrue(out.contains("\n1 rows\n") && out.contains("| N4 |") && !out.contains("| N1 |"), out);
        // Switching to org view without a view refuses with an empty-view tip; view W, which has
        // no structure rows in the fixture, is reported as misconfigured.
        assertTrue(out.contains("tip: 资金管理组织视图不能为空\n"), out);
        assertTrue(out.contains("tip: 资金管理组织视图[W]配置异常，请检查\n"), out);
        // With view 1 an empty company is accepted, and the last search again returns one row.
        assertTrue(out.endsWith("1 rows\n"), out);
    }

    @Test
    void dormantForm() throws Exception {
        String out = form("am_dormantrpt", "[{'open': {'values': {'datafrom': 'other'}}}, {'f7': 'filter_openorg'},"
                + "{'set': {'filter_company': null}}, {'search': true}, {'set': {'filter_company': [2]}}, {'search': true},"
                + "{'click': {'row': 0, 'field': 'bankaccountnumber_list'}}, {'click': {'row': 0, 'field': 'tradecount_list'}},"
                + "{'click': {'row': 1, 'field': 'tradecount_list'}}, {'click': {'row': 2, 'field': 'tradecount_list'}},"
                + "{'set': {'datafrom': 'transdetail'}}, {'search': true}, {'click': {'row': 2, 'field': 'tradecount_list'}},"
                + "{'op': 'setting'}, {'op': 'qing'}]");
        // The opening-org picker is limited to organisation 1 both in its filter and its range
        // parameter.
        assertTrue(out.contains("f7 filter_openorg: filter (id in [1]), params {range=[1]}"), out);
        // Here the missing company is reported as an error rather than a tip.
        assertTrue(out.contains("error: 申请组织必录。\n"), out);
        // The account number click opens account 1 in view mode.
        assertTrue(out.contains("show bd_accountbanks pk=1 status=VIEW type=MainNewTabPage\n"), out);
        // "other": the bank-interface account opens its details, the plain one its journal
        assertTrue(out.contains("show bos_list list=bei_transdetail filter=(accountbank.bankaccountnumber = N1 and (bizdate >="), out);
        assertTrue(out.contains("show bos_list list=cas_bankjournal filter=(accountbank.bankaccountnumber = N2 and"), out);
        // After the source is switched to transdetail, the click on N2 opens its details instead
        // of its journal.
        assertTrue(out.contains("show bos_list list=bei_transdetail filter=(accountbank.bankaccountnumber = N2 and"), out);
        // One of the clicks finds nothing to show and tips that the data does not exist.
        assertTrue(out.contains("tip: 您所查询的数据不存在，请检查后再进行操作！\n"), out);
        // The setting operation opens the dormant setting modal and the qing operation a new tab.
        assertTrue(out.contains("show am_dormantsetting type=Modal\n") && out.endsWith("show am_qing_dormantrpt type=MainNewTabPage\n"), out);
    }

    @Test
    void restrictedFundsForm() throws Exception {
        String out = form("am_restrictedfundsrpt", "[{'open': {'values': {'filter_querytype': 'org', 'filter_company': [2]}}},"
                + "{'f7': 'filter_company'}, {'f7': 'filter_mulbankacct'}, {'set': {'filter_company': null}}, {'f7': 'filter_mulbankacct'},"
                + "{'search': true}, {'set': {'filter_date': '2026-05-01', 'filter_statisticalunits': '1', 'filter_querytype': 'orgview'}},"
                + "{'search': true}, {'f7': 'filter_mulbankacct'}, {'set': {'filter_compview': 2}}, {'f7': 'filter_mulbankacct'}, {'search': true}]");
        assertTrue(out.startsWith("open am_restrictedfundsrpt, a tree on orgname\n"), out);
        // Opening with company 2 fills report currency 7 and rate table 60 from org 2's cash
        // settings.
        assertTrue(out.contains("value filter_reportcurrency = 7\nvalue filter_exratetable = 60\n"), out);
        // The company picker lists the authorised organisations in permission order.
        assertTrue(out.contains("f7 filter_company: filter (id in [2, 1])"), out);
        // The account picker lists company 2's accounts 1 to 3, and all four once the company is
        // cleared.
        assertTrue(out.contains("list filter (id in [1, 2, 3])"), out);
        assertTrue(out.contains("list filter (id in [1, 2, 3, 4])"), out);
        assertTrue(out.contains("list filter (id = null)"), out);
        String refused = "tip: 请填写必录。\nsearch refused\n";
        // with no view chosen yet the account picker offers nothing
        assertTrue(out.contains(refused + "> {\"set\"") && out.contains(refused + "> {\"f7\":\"filter_mulbankacct\"}\nf7 filter_mulbankacct: filter null, params {}, list filter (id = null)"), out);
        // The last search, with view 2 chosen, is not refused.
        assertFalse(out.endsWith(refused), out);
    }
}
