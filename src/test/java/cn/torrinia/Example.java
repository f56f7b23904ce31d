/*
 * Builds a decision tree from the weather table and prints each branch's attribute value and rows,
 * depth first. It then writes the tree to target/tree.txt. Finally it trains a naive Bayes
 * classifier on the same table and prints, for each decision value, the score of one fixed
 * condition row.
 */
package cn.torrinia;

import cn.torrinia.dt.DT;
import cn.torrinia.dt.Tree;
import cn.torrinia.nbc.NBC;

/**
 * A caller's use of the library on the weather table (weather.txt on the classpath).
 */
public class Example {
    public static void main(String[] args) throws Exception {
        DT dt = new DT();
        dt.readerData("weather.txt");
        Tree tree = new Tree();
        dt.loopTree(tree);
        print(dt, tree, "");
        dt.writeTree(tree, "target/tree.txt");
        System.out.println("tree written to target/tree.txt");

        NBC nbc = new NBC();
        nbc.readArrayFile("weather.txt");
        for (String decision : nbc.eigenvalue()) {
            double p = nbc.start("sunny", "cool", "high", "true", decision);
            System.out.println("sunny cool high true -> " + decision + ": " + p);
        }
    }

    /**
     * Walks the tree recursively and stops at nodes with no children; path collects the attribute
     * values on the way down, joined by slashes, such as "/sunny/high".
     */
    private static void print(DT dt, Tree tree, String path) {
        for (Tree child : tree.children) {
            System.out.println(path + "/" + child.attribute);
            dt.printData(child.data);
            print(dt, child, path + "/" + child.attribute);
        }
    }
}
