/*
 * Tests the decision-tree side: loading the table, entropy and gain figures, the tree loopTree
 * grows, and the text writeTree emits. weatherTree gives each test a freshly built weather tree.
 * children indexes a node's children by attribute value, so assertions do not depend on child
 * order. A missing file is only logged by DT but thrown by NBC, and loadTable checks both
 * behaviours.
 */
package cn.torrinia.dt;

import cn.torrinia.exception.LogException;
import cn.torrinia.nbc.NBC;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import static org.junit.Assert.*;

public class DTTest {

    private static Map<String, Tree> children(Tree tree) {
        Map<String, Tree> map = new HashMap<>();
        // A later child with the same attribute replaces an earlier one, so the map suits only
        // nodes whose sibling values are distinct.
        for (Tree child : tree.children) map.put(child.attribute, child);
        return map;
    }

    private static Tree weatherTree() throws LogException {
        DT dt = new DT();
        dt.readerData("weather.txt");
        Tree tree = new Tree();
        dt.loopTree(tree);
        return tree;
    }

    @Test
    public void loadTable() throws Exception {
        DT dt = new DT();
        String[][] data = dt.listArrays(dt.getDataFile("weather.txt"));
        // Fourteen rows of four condition columns plus the decision in the last column, as row 0
        // ending in "no" shows.
        assertEquals(14, data.length);
        for (String[] row : data) assertEquals(5, row.length);
        assertArrayEquals(new String[] {"sunny", "hot", "high", "false", "no"}, data[0]);

        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // The appender is attached only around the call and removed in finally, so later tests do
        // not write into this buffer; readerData must return normally for the test to reach the
        // assertion.
        Logger.getLogger(DT.class).addAppender(appender);
        try {
            dt.readerData("missing.txt");
        } finally {
            Logger.getLogger(DT.class).removeAppender(appender);
        }
        assertTrue(log.toString().contains("读取文件异常"));

        try {
            new NBC().readArrayFile("missing.txt");
            fail("a missing table must throw");
        } catch (Exception expected) {
        }
    }

    @Test
    public void entropyAndGain() throws LogException {
        ID3 id3 = new ID3();
        // 9 yes and 5 no out of 14 give -(9/14)log2(9/14) - (5/14)log2(5/14) ≈ 0.940, while 0.197
        // equals 3/14 times the 0.918 entropy of a 2-to-1 split.
        assertEquals(0.940, id3.Info_D(9, 5), 0.001);
        assertEquals(0.197, id3.Info_A(14, 2, 1), 0.001);
        // Neither base 1 nor base 0 gives a usable logarithm, so log must throw LogException for
        // both.
        for (double base : new double[] {1, 0}) {
            try {
                id3.log(base, 8);
                fail("base " + base + " must throw");
            } catch (LogException expected) {
            }
        }

        DT dt = new DT();
        dt.readerData("weather.txt");
        // Gain per condition column index: outlook, for example, is 0.940 minus its weighted
        // entropy 0.694, which gives about 0.247, the largest value, so maxEntropy picks column 0.
        Map<Integer, Double> gain = dt.group();
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), gain.keySet());
        assertEquals(0.247, gain.get(0), 0.001);
        assertEquals(0.029, gain.get(1), 0.001);
        assertEquals(0.152, gain.get(2), 0.001);
        assertEquals(0.048, gain.get(3), 0.001);
        assertEquals(Integer.valueOf(0), dt.maxEntropy(gain));
    }

    @Test
    public void loopTree() throws LogException {
        Map<String, Tree> root = children(weatherTree());
        assertEquals(new HashSet<>(Arrays.asList("rainy", "overcast", "sunny")), root.keySet());
        // Branch sizes 5 + 4 + 5 cover all 14 rows, and each row loses the split column, which
        // leaves 4.
        assertEquals(5, root.get("rainy").data.length);
        assertEquals(4, root.get("overcast").data.length);
        assertEquals(5, root.get("sunny").data.length);
        for (Tree child : root.values()) {
            for (String[] row : child.data) assertEquals(4, row.length);
        }
        // Below the root, rainy splits next on the windy column and sunny on the humidity column.
        assertEquals(new HashSet<>(Arrays.asList("false", "true")), children(root.get("rainy")).keySet());
        assertEquals(new HashSet<>(Arrays.asList("high", "normal")), children(root.get("sunny")).keySet());

        // One condition column, a value given twice: the split leaves rows with the decision alone.
        DT dt = new DT();
        // rewriteData installs a table directly, with no file involved.
        dt.rewriteData(new String[][] {{"a", "yes"}, {"a", "yes"}, {"b", "no"}});
        Tree tree = new Tree();
        dt.loopTree(tree);
        Map<String, Tree> leaves = children(tree);
        assertArrayEquals(new String[][] {{"yes"}, {"yes"}}, leaves.get("a").data);
        assertArrayEquals(new String[][] {{"no"}}, leaves.get("b").data);
        assertTrue(leaves.get("a").children.isEmpty());
    }

    @Test
    public void writeTree() throws Exception {
        Tree tree = weatherTree();
        File file = File.createTempFile("tree", ".txt");
        file.deleteOnExit();
        DT dt = new DT();
        dt.writeTree(tree, file.getPath());
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Only the three root children are written: one header line each plus their 14 rows in
        // total, and deeper nodes add no lines.
        assertEquals(3 + 14, lines.size());
        int at = 0;
        for (Tree child : tree.children) {
            assertEquals("属性:" + child.attribute, lines.get(at++));
            for (String[] row : child.data) {
                // Each row starts with a tab, separates values by two tabs and ends with a tab.
                assertEquals("\t" + String.join("\t\t", row) + "\t", lines.get(at++));
            }
        }

        // A second write appends instead of overwriting, so the file's tail must equal the first
        // output.
        dt.writeTree(tree, file.getPath());
        List<String> twice = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        assertEquals(lines, twice.subList(lines.size(), twice.size()));
    }
}
