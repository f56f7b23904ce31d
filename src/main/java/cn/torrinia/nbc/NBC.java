/*
 * Naive Bayes scoring over the same tab-separated data, read through DT, with the last column as
 * the class. readArrayFile must run first because it fills data and INDEX. start multiplies the
 * class prior by each column's P(x|c) from numerator and divides by the product of P(x) from
 * denominator. Columns registered with setRowContinual are scored by a normal density at a fixed
 * point instead of by value frequency.
 */
package cn.torrinia.nbc;

import cn.torrinia.dt.DT;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 朴素贝叶斯方法：
 * 缺点：预测结果取决于先验概率
 */
public class NBC {
    private Logger logger = Logger.getLogger(NBC.class);
    private String[][] data;
    /**
     * Decision column; readArrayFile overwrites any value given to the constructor with the last
     * column.
     */
    private Integer INDEX;//决策属性索引
    /**
     * Continuous columns, each mapped to the point at which ND evaluates its density.
     */
    private Map<Integer, Double> continual = new HashMap<Integer, Double>();

    public NBC() {
    }

    public NBC(Integer INDEX) {
        this.INDEX = INDEX;
    }

    /**
     * 读取数据
     *
     * @param file 数据路径
     * @return 二维数组数据
     * @throws Exception
     */
    public String[][] readArrayFile(String file) throws Exception {
        DT dt = new DT();
        List<String[]> list = dt.getDataFile(file);
        data = dt.listArrays(list);
        INDEX = data[0].length - 1;
        return data;
    }

    /**
     * 读列特征值
     *
     * @param index
     * @return
     */
    public Map<String, Integer> eigenvalue(int index) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (int i = 0; i < data.length; i++) {
            // Counts the rows holding each value of the column.
            String key = data[i][index];
            if (map.get(key) == null) {
                map.put(key, 1);
            } else {
                map.replace(key, map.get(key) + 1);
            }
        }
        return map;
    }

    /**
     * 条件@param column属性特征值与
     * 决策特征@param key - > 统计column的column出现的次数与概率
     *
     * @param key    决策属性
     * @param value  决策属性特征值数量
     * @param column 条件属性
     * @return
     */
    public Map<String, Double> numerator(String key, Integer value, int column) {
        // Estimates P(value | class key) as the class rows holding that value divided by value,
        // the class's row count. Example: 4 yes rows holding a,a,b,a give a→0.75 and b→0.25.
        Map<String, Double> map = new HashMap<String, Double>();
        double average = 0d, variance = 0d;//算术平均数与方差
        for (int i = 0; i < data.length; i++) {
            if (data[i][INDEX].equals(key)) {
                String eigenvalue = data[i][column];
                if (continual.get(column) != null) {//连续属性值添加
                    average += Double.parseDouble(eigenvalue);//连续值立即提取计算得到平均值
                } else {//离散属性
                    if (map.get(eigenvalue) == null) {
                        map.put(eigenvalue, 1.0 / value);
                    } else {
                        map.replace(eigenvalue, map.get(eigenvalue) + 1.0 / value);
                    }
                }
            }
        }
        // For a continuous column, the mean and the variance of the class rows (divided by the
        // count, not count−1) give one density, stored under the configured point's string form,
        // such as "3.0".
        if (continual.get(column) != null) {
            average = average / value;//得到算术平均数
            for (int i = 0; i < data.length; i++) {
                if (data[i][INDEX].equals(key)) {
                    variance += Math.pow(Double.parseDouble(data[i][column]) - average, 2);
                }
            }
            variance = variance / value;
            map.put(continual.get(column) + "", ND(average, variance, continual.get(column)));
        }
        return map;
    }

    /**
     * 分母特性
     *
     * @param column
     * @return
     */
    public Map<String, Double> denominator(int column) {
        // Same counting as numerator, but over all rows, giving P(value) with no class condition.
        double average = 0d, variance = 0d;//算术平均数与方差
        Map<String, Double> map = new HashMap<String, Double>();
        for (int i = 0; i < data.length; i++) {
            String eigenvalue = data[i][column];
            if (continual.get(column) != null) {
                average += Double.parseDouble(data[i][column]);
            } else {
                if (map.get(eigenvalue) == null) {
                    map.put(eigenvalue, 1.0 / data.length);
                } else {
                    map.replace(eigenvalue, map.get(eigenvalue) + 1.0 / data.length);
                }
            }
        }
        if (continual.get(column) != null) {
            average = average / data.length;
            for (int i = 0; i < data.length; i++) {
                variance += Math.pow(Double.parseDouble(data[i][column]) - average, 2);
            }
            variance = variance / data.length;
            map.put(continual.get(column) + "", ND(average, variance, continual.get(column)));
        }
        return map;
    }

    /**
     * 根据传入的参数作为特征属性进行预测，准备数据

     * @return 该特征的概率
     */
    public double start(String... input) {
        // The decision value is taken from input[INDEX], so the input must contain a field in the
        // decision position as well as every condition column.
        if (input == null) {
            logger.error("输入参数为空");
            return 0d;
        }
        // Class to score. Example with one condition column: prior 0.5, P(a|yes) 0.75 and P(a) 0.5
        // give 0.5×0.75/0.5 = 0.75.
        String key = input[INDEX];
        double numeratorAll = 1;
        double denominatorAll = 1;
        Map<String, Integer> map = eigenvalue(INDEX);//读取决策属性的特征值
        if (map.get(key) == null) {
            logger.error("特征值找不到。输入有问题!");
            return 0d;
        }
        double eigenvalueAll = map.get(key)*1.0 / data.length;
        // Stops before the last column, so the class column must be last.
        for (int column = 0; column < data[0].length - 1; column++) {
            Map<String, Double> numerator = numerator(key, map.get(key), column);
            Map<String, Double> denominator = denominator(column);
            // For a continuous column the input must equal the stored point's string form;
            // otherwise the lookup misses and 0 is returned.
            Double n = numerator.get(input[column]);
            if (n == null) {
                logger.error("前提条件错误!");
                return 0d;
            }
            // A value that occurs with the class also occurs in the whole table, so this lookup
            // succeeds once n was found.
            denominatorAll *= denominator.get(input[column]);
            numeratorAll *= n;
        }
        return numeratorAll * eigenvalueAll / denominatorAll;//最终结果
    }

    /**
     * Distinct class values in HashMap order, for example to call start once for each class.
     */
    public List<String> eigenvalue() {
        List<String> list = new ArrayList<String>();
        Map<String, Integer> eigenvalue = eigenvalue(INDEX);
        for (String key : eigenvalue.keySet()) {
            list.add(key);
        }
        return list;
    }

    /**
     * 设置该列为连续属性
     *
     * @param column
     */
    public void setRowContinual(Integer column, Double value) {
        // The stored value is the x at which ND is evaluated for this column, not a flag.
        continual.put(column, value);
    }

    /**
     * 正态分布概率密度
     *
     * @param average 平均值
     * @param variance 方差
     * @param x 真实值
     * @return 概率密度
     */
    private double ND(double average, double variance, double x) {
        // Normal density 1/sqrt(2πσ²)·e^(−(x−μ)²/(2σ²)); for mean 0, variance 1 and x 0 it is
        // about 0.399.
        double foot = 1 / Math.sqrt(2 * Math.PI * variance);
        double head = Math.pow(average - x, 2) / (2 * variance);
        return foot * Math.pow(Math.E, -head);
    }
}
