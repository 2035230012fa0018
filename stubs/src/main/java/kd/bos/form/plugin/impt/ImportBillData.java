// Stand-in for the host platform, not the real thing.
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONObject;

/** One imported row: its values (basedata as {"number": ...}) and its index in the file. */
public class ImportBillData {
    private final JSONObject data;
    private final int startIndex;

    public ImportBillData(JSONObject data, int startIndex) {
        this.data = data;
        this.startIndex = startIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStartIndex() {
        return startIndex;
    }
}
