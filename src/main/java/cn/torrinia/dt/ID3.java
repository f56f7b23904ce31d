package cn.torrinia.dt;

import cn.torrinia.exception.LogException;

import org.apache.log4j.Logger;

public class ID3 {
    private Logger logger = Logger.getLogger(ID3.class);

    /**
     * 传入一个底数和真数获得对数
     *
     * @param base  底数
     * @param value 真数
     * @return 对数
     * @throws LogException 对数异常
     */
    public double log(double base, double value) throws LogException {
        // Only the base is checked; a value of 0 gives negative infinity and a negative value
        // gives NaN.
        if (base <= 0.0 || base == 1.0) {//底数小于等于0或等于1不能进行对数
            logger.error("底数不能小于等于0或等于1");
            throw new LogException("底数不能小于等于0或等于1");
        } else {
            return Math.log(value) / Math.log(base);//求对数
        }
    }

    /**
     * 默认2为底
     *
     * @param value
     * @return
     * @throws LogException
     */
    private double log(double value) throws LogException {
        return log(2.0, value);//求取对数
    }

    /**
     * 通过Info_D与log联合计算单个类特征期望或者类特征熵
     *
     * @param value p值
     * @return 期望
     * @throws LogException
     */
    private double Info_D(double value) throws LogException {
        // p = 0 or 1 adds no entropy; this also avoids 0 * log(0) producing NaN.
        if ((value==0)||(value==1)) {
            return 0;
        } else {
            return - value*log(value);//根据公式进行计算
        }
    }

    /**
     * 通过Gain计算两者期望值差，小则应分支，大则比较
     *
     * @param Info_D 决策属性类特征熵
     * @param Info_A 条件属性类特征熵
     * @return 两者差
     */
    public double Gain(double Info_D, double Info_A) {
        // Information gain: the entropy of the decision column minus the weighted entropy of the
        // condition column.
        return Info_D - Info_A;//求id3算法中的数据矩阵列属性熵的期望与根节点属性熵的期望之差
    }

    /**
     * 对某一个属性进行类期望计算
     *
     * @param counts
     * @return
     */
    public double Info_D(Integer... counts) throws LogException {
        double all = 0;//定义总数
        for (int num : counts) all += num;
        double d = 0;//定义总的类期望
        for (int num : counts) d += Info_D(num / all);//计算方式
        return d;//返回某一属性的类期望
    }

    /**
     * Weighted entropy of one attribute value: for counts [2,1] with total 14 this is about 0.918
     * * 3/14 ≈ 0.197.
     */
    public double Info_A(int total, Integer... counts) throws LogException {
        double all_m = 0;//定义存储该符合该特征的数量
        for (int num : counts) all_m += num;
        double d = 0;//定义总的类期望
        for (int num : counts) d += Info_D(num / all_m);
        // all_m is zero only for an empty array, which would give NaN.
        return d * (all_m / total);//若出现了全部通过或者全部拒绝，则该属性下的期望为0
    }
}
