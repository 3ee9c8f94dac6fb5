/*
 * Supplies a fixed list of eleven group names for testing: one leading entry followed by two names
 * alternating five times each.
 */
package com.bridalio.wkt.test;

import java.util.ArrayList;
import java.util.List;

public class TestData {
    public static List<String> getQunZuTestData() {
        // Duplicates are intentional here and are not filtered, so callers see repeated names.
        List<String> qunZuTest = new ArrayList<String>();
        qunZuTest.add("全部");
        qunZuTest.add("英语小组");
        qunZuTest.add("语文小组");
        qunZuTest.add("英语小组");
        qunZuTest.add("语文小组");
        qunZuTest.add("英语小组");
        qunZuTest.add("语文小组");
        qunZuTest.add("英语小组");
        qunZuTest.add("语文小组");
        qunZuTest.add("英语小组");
        qunZuTest.add("语文小组");
        return qunZuTest;
        
    }

}
