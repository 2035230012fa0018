/*
 * Runs the account reports end to end through the launcher's report verb against one in-memory
 * data fixture. It checks printed rows for the bank function list, account usage, dormant account
 * and restricted funds reports. Each test writes its filter map to a temporary JSON file, runs the
 * report, strips the header and count lines and reads columns by position. The fixture holds two
 * organisations (B under A in view V), five accounts, journals, details, table-50 rates and
 * restricted fund bills, and every expected number comes from it.
 */
package kd.tmc.am.report.bankacct.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.Launcher;

/** The four report data jobs through the launcher's report verb. */
class ReportDataTest {
    /**
     * Single quotes are replaced with double quotes to form JSON, so no value may contain a quote.
     * In table 50, converting currency 2 to currency 1 multiplies by 7, and converting currency 1
     * to currency 2 divides by the indirect quote 8. The dormant setting spans 120 months with a
     * threshold of 2 trades.
     */
    private static final String DATA = ("{'context': {'userId': 1, 'orgId': 1}, 'permissions': {'1': {'bank': [1, 2]}},"
            + "'params': {'1': {'acctallrestrictedgetdata': 'cas'}, '2': {'acctallrestrictedgetdata': 'bei'}}, 'data': {"
            + "'bos_org': [{'id': 1, 'number': 'A', 'name': 'OrgA'}, {'id': 2, 'number': 'B', 'name': 'OrgB'}],"
            + "'bos_org_viewschema': [{'id': 1, 'number': 'V'}],"
            + "'bos_org_structure': [{'id': 1, 'view': 1, 'org': 1, 'longnumber': 'A'}, {'id': 2, 'view': 1, 'org': 2, 'parent': 1, 'longnumber': 'A!B'}],"
            + "'bd_bankcate': [{'id': 10}, {'id': 11, 'isvirtual': true}], 'bd_finorginfo': [{'id': 20, 'bank_cate': 10}, {'id': 21, 'bank_cate': 11}],"
            + "'bd_exrate_tree': [{'id': 1, 'exctable': 50, 'orgcur': 2, 'cur': 1, 'excval': 7, 'effectdate': '2026-01-01'},"
            + " {'id': 2, 'exctable': 50, 'orgcur': 1, 'cur': 2, 'excval': 8, 'quotetype': true, 'effectdate': '2026-01-01'}],"
            + "'am_dormantsetting': [{'id': 1, 'months': 120, 'tradenumber': 2}],"
            + "'am_accountbank': ["
            + " {'id': 1, 'bankaccountnumber': 'N1', 'company': 1, 'openorg': 1, 'bank': 20, 'finorgtype': '0', 'acctstatus': 'normal',"
            + "  'acctstyle': 'normal', 'acctproperty': 30, 'currency': [1], 'opendate': '2010-01-01', 'issetbankinterface': true, 'bebankfunc': ',query,pay,'},"
            + " {'id': 2, 'bankaccountnumber': 'N2', 'company': 2, 'openorg': 2, 'bank': 21, 'finorgtype': '0', 'acctstatus': 'closed',"
            + "  'currency': [2], 'opendate': '2010-01-01', 'issetbankinterface': true,"
            + "  'entry': [{'e_bankfunction': 'query', 'e_enable': true}, {'e_bankfunction': 'pay', 'e_enable': false}]},"
            + " {'id': 3, 'bankaccountnumber': 'N3', 'company': 1, 'openorg': 1, 'bank': 20, 'finorgtype': '0', 'acctstatus': 'normal', 'currency': [1], 'opendate': '2010-01-01'},"
            + " {'id': 4, 'bankaccountnumber': 'N4', 'company': 1, 'openorg': 1, 'bank': 20, 'finorgtype': '3', 'acctstatus': 'normal', 'currency': [1], 'opendate': '2010-01-01'},"
            + " {'id': 5, 'bankaccountnumber': 'N5', 'company': 2, 'openorg': 2, 'bank': 20, 'finorgtype': '0', 'acctstatus': 'normal', 'currency': [1], 'opendate': '2026-01-01'}],"
            + "'cas_bankjournal': [{'id': 1, 'accountbank': 3, 'company': 1, 'currency': 1, 'bizdate': '2026-03-01', 'debitamount': 100},"
            + " {'id': 2, 'accountbank': 1, 'company': 1, 'currency': 1, 'bizdate': '2026-03-01', 'debitamount': 50},"
            + " {'id': 3, 'accountbank': 1, 'company': 1, 'currency': 1, 'bizdate': '2026-04-01', 'creditamount': 20}],"
            + "'bei_transdetail': [{'id': 1, 'accountbank': 2, 'company': 2, 'currency': 2, 'bizdate': '2026-03-01', 'creditamount': 100},"
            + " {'id': 2, 'accountbank': 2, 'company': 2, 'currency': 2, 'bizdate': '2026-04-01', 'debitamount': 10},"
            + " {'id': 3, 'accountbank': 1, 'company': 1, 'currency': 1, 'bizdate': '2026-04-01', 'creditamount': 40},"
            + " {'id': 4, 'accountbank': 2, 'company': 2, 'currency': 2, 'bizdate': '2026-06-01', 'creditamount': 50}],"
            + "'am_restrictedfundsmanager': ["
            + " {'id': 1, 'billno': 'R1', 'billstatus': 'C', 'businesstype': '1', 'org': 1, 'bankacct': 3, 'currency': 1, 'isallrestricted': false, 'restricteddate': '2026-02-01', 'unrestrictedamt': 600},"
            + " {'id': 2, 'billno': 'L1', 'billstatus': 'C', 'businesstype': '2', 'srcbillno': 'R1', 'org': 1, 'bankacct': 3, 'currency': 1, 'isallrestricted': false, 'liftdate': '2026-06-01', 'thistimeunblockamt': 400},"
            + " {'id': 3, 'billno': 'R2', 'billstatus': 'C', 'businesstype': '1', 'org': 2, 'bankacct': 2, 'currency': 2, 'isallrestricted': true, 'restricteddate': '2026-02-01'},"
            + " {'id': 4, 'billno': 'R3', 'billstatus': 'C', 'businesstype': '1', 'org': 1, 'bankacct': 1, 'currency': 1, 'isallrestricted': true, 'restricteddate': '2026-02-01'}]}}")
            .replace('\'', '"');

    @TempDir
    Path dir;

    /** The printed rows (header and count line left out). */
    private List<String> report(String form, String filters) throws Exception {
        Path file = dir.resolve("filters.json");
        Files.write(file, filters.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        List<String> lines = Arrays.asList(Launcher.run(DATA, "report", form, file.toString()).split("\n"));
        // Output of fewer than two lines, such as a lone no-result line, is returned whole instead
        // of being trimmed.
        return lines.size() < 2 ? lines : lines.subList(1, lines.size() - 1);
    }

    private static String col(String row, int i) {
        // The -1 limit keeps trailing empty columns, so indexes stay stable for rows ending in
        // blanks.
        return row.split(" \\| ", -1)[i];
    }

    /** Each row as orgid/bankacct reportcurrencyamt. */
    private static String amounts(List<String> rows) {
        return String.join(",", rows.stream().map(r -> col(r, 4) + "/" + col(r, 5) + " " + col(r, 14)).toArray(String[]::new));
    }

    @Test
    void bankFunctionListShowsEnabledRowsOfBankInterfaceAccountsAndNarrowsByFilters() throws Exception {
        // Only N1 and N2 have a bank interface; N1's functions come from its comma list, N2's from
        // its entries, where pay is disabled.
        List<String> rows = report("am_acctbankfunctionrpt", "{}");
        // N1 had no rows: upgraded to the five, two of them enabled; N2 keeps its one enabled row
        assertEquals(3, rows.size());
        assertEquals("N1 query", col(rows.get(0), 4) + " " + col(rows.get(0), 11));
        assertEquals("N1 pay", col(rows.get(1), 4) + " " + col(rows.get(1), 11));
        assertEquals("N2 query", col(rows.get(2), 4) + " " + col(rows.get(2), 11));
        // Purpose 30 belongs to N1 only, bank category 11 is the category of N2's bank, and N2 is
        // the only closed account in currency 2, hence 2, 1 and 1 rows. Company 1 combined with
        // org 2 matches nothing.
        assertEquals(2, report("am_acctbankfunctionrpt", "{'filter_acctpurpose': [30]}").size());
        assertEquals(1, report("am_acctbankfunctionrpt", "{'filter_bankcare': [11]}").size());
        assertEquals(1, report("am_acctbankfunctionrpt", "{'filter_isclosed': '1', 'filter_currencies': [2]}").size());
        assertEquals(0, report("am_acctbankfunctionrpt", "{'filter_company': [1], 'orgids': [2]}").size());
        assertEquals(1, report("am_acctbankfunctionrpt", "{'filter_openorg': [2], 'filter_bank': [21], 'filter_account': [2]}").size());
    }

    @Test
    void accountUsageCountsFlowsInReportCurrencyOnTheOrgTree() throws Exception {
        // Only bei_transdetail is read; amounts are converted to currency 1 with table 50 and laid
        // on the company tree.
        List<String> rows = report("am_acctusagerpt", "{'filter_querytype': 'org', 'filter_statdim': 'company',"
                + " 'filter_data_sources': 'bei_transdetail', 'filter_report_currency': 1, 'filter_rate_table': 50}");
        // rowid pid orgname ... flow(15) amount(16) report_amount(17) stroke_count(18)
        assertTrue(rows.contains("1 |  | OrgA | A | OrgA | 1 |  |  |  |  |  |  |  |  |  |  |  |  | 4"), rows.toString());
        assertTrue(rows.contains("2 | 1 | OrgB | A!B | OrgB | 2 |  |  |  |  |  |  |  |  |  |  |  |  | 3"), rows.toString());
        // the two inflows of N2 make one row: counted and summed
        assertTrue(rows.stream().anyMatch(r -> r.endsWith("| 2 | 1 | in | 150 | 1050 | 2")), rows.toString());
        assertTrue(rows.stream().anyMatch(r -> r.endsWith("| 2 | 1 | out | 10 | 70 | 1")), rows.toString());
        // journals: a debit is an inflow, a credit an outflow; one flow chosen
        rows = report("am_acctusagerpt", "{'filter_data_sources': 'cas_bankjournal', 'filter_flow': ',out,', 'filter_report_currency': 1, 'filter_rate_table': 50}");
        // Only N1's credit of 20 is an outflow in the journals; the debits of N3 and N1 are
        // inflows.
        assertEquals(1, rows.size());
        assertEquals("N1 out 20", col(rows.get(0), 7) + " " + col(rows.get(0), 10) + " " + col(rows.get(0), 11));
        // an indirect quote divides; no rate leaves the amount as it is
        rows = report("am_acctusagerpt", "{'filter_data_sources': 'bei_transdetail', 'filter_bankacct': [1], 'filter_report_currency': 2, 'filter_rate_table': 50}");
        // N1's 40 in currency 1 divided by the indirect quote 8 gives 5.
        assertEquals("40 5", col(rows.get(0), 11) + " " + col(rows.get(0), 13));
        rows = report("am_acctusagerpt", "{'filter_data_sources': 'bei_transdetail', 'filter_currency': [2], 'filter_flow': ',in,', 'filter_report_currency': 1, 'filter_rate_table': 51}");
        // Table 51 has no rate, so 100 stays 100.
        assertEquals("100 100", col(rows.get(0), 11) + " " + col(rows.get(0), 13));
        // An unknown data source yields the single no-result line.
        assertEquals("[no result]", report("am_acctusagerpt", "{'filter_data_sources': 'x', 'filter_report_currency': 1, 'filter_rate_table': 50}").toString());
    }

    @Test
    void dormantAccountsAreThoseWithFewerTradesInTheWindow() throws Exception {
        // N1 has two journals (as many as the setting): not dormant; N2 closed, N4 an internal unit, N5 opened in the window
        List<String> rows = report("am_dormantrpt", "{'datafrom': 'bankjournal'}");
        assertEquals(1, rows.size());
        assertEquals("N3 1 100", col(rows.get(0), 3) + " " + col(rows.get(0), 13) + " " + col(rows.get(0), 15));
        // Including internal units brings N4 back with no trades and an empty amount; company 1
        // leaves out N2 and N5.
        rows = report("am_dormantrpt", "{'datafrom': 'other', 'filter_isincludefinorg': true, 'filter_company_id': [1]}");
        // both: N1 (bank interface) counted from its one detail, N3 and N4 from journals
        assertEquals("N1 1 40,N3 1 100,N4  0", String.join(",", rows.stream().map(r -> col(r, 3) + " " + col(r, 13) + " " + col(r, 15)).sorted().toArray(String[]::new)));
        // The extension filter on test_exclude removes N3, the only dormant journal account.
        assertEquals(0, report("am_dormantrpt", "{'datafrom': 'bankjournal', 'test_exclude': 'N3'}").size());
    }

    @Test
    void restrictedFundsAddBalancesAndLiftsAfterTheDate() throws Exception {
        // Filters shared by both runs are the date, report currency 1, rate table 50 and the
        // statistical unit that divides the amounts.
        String filters = "{'filter_querytype': 'org', 'filter_date': '%s', 'filter_reportcurrency': 1, 'filter_exratetable': 50, 'filter_statisticalunits': '%s'}";
        List<String> rows = report("am_restrictedfundsrpt", String.format(filters, "2026-05-01", "1"));
        // org rows sum the rows below; N3: 600 still restricted plus 400 lifted after the date; N1 and N2 all restricted:
        // their balances from the cash journal (org 1) and from the bank details (org 2)
        assertEquals("1/ 1120,1/3 1000,1/1 30,2/ 90,2/2 90", amounts(rows));
        // By 2026-07-01 the lift of 400 has taken effect, leaving 600, shown as 0.6 in units of
        // 1000. The view limited to account 3 still shows org 2 with zero.
        rows = report("am_restrictedfundsrpt", String.format(filters, "2026-07-01", "1000").replace("'org'", "'orgview', 'filter_compview': 1, 'filter_mulbankacct': [3]"));
        assertEquals("1/ 0.6,1/3 0.6,2/ 0", amounts(rows));
    }
}
