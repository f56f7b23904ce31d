/*
 * Builds an ID3 decision tree from a tab-separated classpath resource whose last column is the
 * decision. readerData loads the rows into the shared data table and sets INDEX. group then uses
 * category to count values per column and passes the counts to ID3 to get each column's
 * information gain. maxEntropy picks the column with the largest gain, createTree splits the rows
 * by that column's values, and loopTree repeats this on every branch by swapping the branch into
 * data through rewriteData. Data must be loaded before group, createTree or loopTree is called;
 * writeTree appends one level of finished branches to a text file.
 */
package cn.torrinia.dt;

import cn.torrinia.exception.LogException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DT {
    private Logger logger = Logger.getLogger(DT.class);
    /**
     * Working table: the whole data set after readerData, replaced by each branch's rows while
     * loopTree recurses.
     */
    private String[][] data;
    private ID3 id3 = new ID3();
    /**
     * Decision column; readerData and rewriteData both set it to the last column of the first row.
     */
    private int INDEX;// 枚举索引

    /**
     * Splits every line on tabs; because String.split drops trailing empty fields, a line ending
     * in tabs gives a shorter row than its neighbours.
     */
    public List<String[]> getDataFile(String file) throws Exception{
        List<String[]> list = new ArrayList<>();//创建链表集合
        InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream(file);//通过类加载器读取文件
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));//创建字符流读取文件
        // Reading stops at end of file; a blank line still yields a one-element row.
        String text;
        while ((text = bufferedReader.readLine()) != null){//如果文件未读取完继续循环
            String[] line = text.split("\t");//读取每一行数据，按制表符分割
            list.add(line);
        }
        bufferedReader.close();//关闭流
        inputStream.close();
        return list;//返回List结果
    }

    /**
     * 2D矩阵计算贪婪决策树统计
     *
     * @param arrays
     * @return
     */
    public Map<Integer, Map<String, Integer[]>> category(String[][] arrays) {
        // Result per column j: the decision column maps each class to a one-element count, and
        // every other column maps each of its values to the per-class row counts. Example: rows
        // (sunny,yes),(sunny,no),(sunny,yes),(rain,no) give column 0 sunny→[2,1] (order of classes
        // follows HashMap iteration) and rain→[1].
        Map<Integer, Map<String, Integer[]>> mapMap = new HashMap<>();//定义计算后的属性特征对，由决策树节点二分类结果，该条件下其特征值的具体划分情况
        int horizontal = arrays.length;//得到二维矩阵的横向长度
        // Width comes from the first row, so the array must have at least one row and every row
        // needs at least that many cells.
        int vertical = arrays[0].length;//得到二维矩阵的纵向长度
        for (int j = 0; j < vertical; j++) {//循环纵向
            Map<String, Map<String, Integer>> categoryMap = new HashMap<>();//定义属性值下拆分情况
            Map<String, Integer[]> map = new HashMap<>();//定义属性值，数据结构，根据决策属性进行二分类，在属性下其具体属性的量化结果
            for (int i = 0; i < horizontal; i++) {//循环横向，获取指定列数据（决策树下每一个决策列的结果）
                String key = arrays[i][j];//得到每一个属性值
                if (j == INDEX) {//说明为决策属性
                    if (map.get(key) == null) {//获取每个属性的第一次值
                        map.put(key, new Integer[] {1});//首次录入为1以此类推加一
                    } else {
                        Integer[] values = map.get(key);//获取map索引的value值,进行++操作
                        values[0]++;//累加
                        map.put(key, values);//覆盖原先的值
                    }
                } else {//如果不为决策属性
                    if (categoryMap.get(key) == null) {//说明map为空,分类属性值的key的value节点备份决策属性
                        Map<String, Integer> m = new HashMap<>();//备份决策属性为map结构，key为决策节点，value为决策节点数量
                        m.put(arrays[i][INDEX], 1);//截取要分类的决策属性的结果
                        categoryMap.put(key, m);
                    } else {//存在属性值，则判断属性的存储值是否包含制定决策属性的分类，若包含->值++；不包含，添加
                        Map<String, Integer> m = categoryMap.get(key);//获取属性值的划分结果
                        if (m.containsKey(arrays[i][INDEX])) {//判断是否包含某个key属性，若包含
                            m.replace(arrays[i][INDEX], m.get(arrays[i][INDEX]) + 1);//求和，已参加分类的
                        } else {//在原先的分类属性上没有当前的决策属性分类，存入即可
                            m.put(arrays[i][INDEX], 1);
                        }
                        categoryMap.replace(key, m);
                    }
                }
            }
            // Turns each value's class-count map into an array; ID3's entropy sums do not depend
            // on the order of the counts.
            if (j != INDEX) {
                map = new HashMap<>();
                for (String key : categoryMap.keySet()) {
                    Map<String, Integer> integers = categoryMap.get(key);
                    Integer[] values = new Integer[integers.size()];
                    int index = 0;
                    for (String k : integers.keySet()) {
                        values[index++] = integers.get(k);
                    }
                    map.put(key, values);
                }
            }
            mapMap.put(j, map);//纵向循环完成一次，存放值的集合
        }
        return mapMap;//返回属性特征对，由决策树根节点二分类结果，该条件下其特征值的具体划分情况
    }

    public String[][] listArrays(List<String[]> list) {
        String[][] data = new String[list.size()][];//根据属性特征，将数据放入二维数组中
        for (int i = 0; i < list.size(); i++) {
            // Each row is the list's own array, not a copy.
            data[i] = list.get(i);//遍历文件中的每一条数据
        }
        return data;//返回二维数据
    }

    /**
     * 通过分类计算要分类下的每个属性的各个属性的熵
     *
     * @return 每个属性的熵
     * @throws LogException
     */
    public Map<Integer, Double> group() throws LogException {
        // Needs data and INDEX set by readerData or rewriteData. Example: 2 yes and 2 no give info
        // 1; a column whose value a covers both yes rows and b both no rows has expected entropy
        // 0, so its gain is 1.
        Map<Integer, Map<String, Integer[]>> category = category(data);//对决策树的属性进行分类
        Map<String, Integer[]> infoMap = category.get(INDEX);//决策分类下的属性特征
        Integer[] INFO_D = new Integer[infoMap.size()];//决策分类下分类结果
        int index = 0;
        for (Integer[] integers : infoMap.values()) {//遍历决策属性
            INFO_D[index++] = integers[0];
        }
        double info = id3.Info_D(INFO_D);//计算决策属性熵：-p0*log(p0)-p1*log(p1)
        Map<Integer, Double> map = new HashMap<>();//定义结果链表
        for (Integer key : category.keySet()) {
            double entropy = 0;//定义各个属性的熵的存储字段
            // Skipping the decision column keeps it out of the result, so maxEntropy can only
            // choose a condition column.
            if (key == INDEX) continue;//决策属性不参与计算
            Map<String, Integer[]> integers = category.get(key);
            for (Integer[] values : integers.values()) {
                //id3.Info_A(data.length, values)决策属性的个数，对决策属性的某一属性特征的熵
                entropy += id3.Info_A(data.length, values);
            }
            //将非决策属性的各个属性求熵，（越大越不稳定，越小越稳定），通过与决策树根节点的熵期望差，得出熵熵期望之差最大的属性，则可分类
            entropy = id3.Gain(info, entropy);//决策属性熵与当前属性的熵期望之差
            map.put(key, entropy);//随后将存入属性与属性的熵期望之差
        }
        return map;//返回map
    }

    public void readerData(String file) {
        try {
            // On failure only an error is logged, and data and INDEX keep their earlier values.
            data = listArrays(getDataFile(file));//读取文件将数据转化为二维数组
            INDEX = data[0].length-1;//要进行决策的列为最后一列
        } catch (Exception e) {
            logger.error("读取文件异常");
        }
    }

    /**
     * 通过group value进行比较取最大
     *
     * @param map group()计算结果
     * @return 初始结点
     */
    public Integer maxEntropy(Map<Integer, Double> map) {
        // Only gains strictly above zero replace the start values, so if every gain is zero or the
        // map is empty, column 0 is returned; on ties the first key in HashMap order wins.
        double Max = 0d;//定义变量用来存储最大的决策属性熵的值
        Integer flag = 0;//定义变量用来存储决策属性的key
        for (Integer key : map.keySet()) {//遍历算法计算后的熵的MAP集合
            double value = map.get(key);//获取MAP索引的value值,即为属性熵期望之差
            if (value > Max) {//比较决策树的各个属性的特征值，取得其中最大值
                Max = value;
                flag = key;
            }
        }
        return flag;//最大的属性在决策树进行根节点的选择
    }

    /**
     * 创建树的结点
     *
     * @return
     */
    public Map<String, Integer> treeNode(Integer head) {
        // Counts the rows holding each value of column head; createTree uses these counts to size
        // each branch exactly.
        Map<String, Integer> values = new HashMap<>();
        for (int i = 0; i < data.length; i++) {
            String key = data[i][head];
            if (values.get(key) == null) {
                values.put(key, 1);
            } else {
                values.replace(key, values.get(key) + 1);
            }
        }
        return values;
    }

    /**
     * 创建树
     *
     * @return
     */
    public Map<String, String[][]> createTree(Integer head) {
        // Groups rows by their value in column head and copies each row without that column,
        // keeping the other columns in order. Example: head 0 with rows
        // (sunny,hot,no),(rain,mild,yes),(sunny,cool,yes) gives sunny→[[hot,no],[cool,yes]] and
        // rain→[[mild,yes]].
        Map<String, String[][]> map = new HashMap<>();
        Map<String, Integer> values = treeNode(head);
        for (int i = 0; i < data.length; i++) {
            String key = data[i][head];
            String[][] s;
            if (map.get(key) == null) {
                // The first row with a given value allocates the whole branch, one row per counted
                // occurrence, so later rows with that value only fill free slots.
                s = new String[values.get(key)][data[i].length - 1];
                int index = 0;
                for (int j = 0; j < data[i].length; j++) {
                    if (j != head) {
                        s[0][index] = data[i][j];
                        index++;
                    }
                }
            } else {
                s = map.get(key);
                int row = 0;
                // Any column of the branch rows works to detect filled rows, because all copied cells
                // come from the data; a null field in the data would miscount.
                for (String[] k : s) {
                    if (k[0] != null) row++;
                }
                int index = 0;
                for (int j = 0; j < data[i].length; j++) {
                    if (j != head) {
                        s[row][index] = data[i][j];
                        index++;
                    }
                }
            }
            map.put(key, s);
        }
        return map;
    }

    /**
     * data heap
     *
     * @param data
     */
    public void printData(String[][] data) {
        for (String[] str : data) {
            for (String value : str) {
                // Wraps each cell in a tab on both sides before printing it to standard output.
                System.out.print("\t" + value + "\t");
            }
            System.out.println();
        }
    }

    /**
     * rewrite data
     *
     * @param data
     */
    public void rewriteData(String[][] data) {
        // Makes a branch the working table that later group, treeNode and createTree calls read.
        this.data = data;
        this.INDEX = data[0].length-1;
    }

    public void loopTree(Tree tree) throws LogException {
        // The branch map is complete before the loop, so the recursive calls that replace data
        // through rewriteData do not change later siblings; when this returns, data holds the last
        // branch processed.
        Map<Integer, Double> group = group();
        Integer head = maxEntropy(group);
        Map<String, String[][]> map = createTree(head);
        for (String key : map.keySet()) {
            Tree tr = new Tree();
            // The child is labelled with the branch value, not with the index of the column that
            // was split.
            tr.attribute = key;
            tr.data = map.get(key);
            tree.children.add(tr);
            // A single-row branch, or one whose rows hold only the decision, is a leaf and is not
            // split further.
            if (tr.data.length == 1 || tr.data[0].length == 1) continue;
            // Each level drops one column from the branch rows, so the recursion depth cannot
            // exceed the column count.
            rewriteData(tr.data);
            loopTree(tr);
        }
    }

    /**
     * Writes only the direct children of tree, not deeper levels: for each child, a label line
     * with its value followed by its rows.
     */
    public void writeTree(Tree tree, String filePath) {
        File file = new File(filePath);
        Writer writer;
        try {
            // The true argument opens the file for appending, so earlier content is kept.
            writer = new FileWriter(file, true);
        } catch (IOException e) {
            logger.error("文件名有问题或者改文件不可打开");
            return;
        }
        for (Tree trees : tree.children) {
            StringBuilder text = new StringBuilder();
            String[][] data = trees.data;
            text.append("属性:" + trees.attribute + "\n");
            for (String[] str : data) {
                for (String value : str) {
                    text.append("\t" + value + "\t");
                }
                text.append("\n");
            }
            // A failed write is logged, and the remaining children are still written.
            try {
                writer.write(text.toString());
            } catch (IOException e) {
                logger.error("文件写入异常");
            }
        }
        try {
            writer.close();
        } catch (IOException e) {
            logger.error("文件关闭失败");
        }
    }
}
