package cn.torrinia.dt;

import java.util.ArrayList;
import java.util.List;

/**
 * Decision tree construction
 */
public class Tree {
    /**
     * tree node attribute
     */
    public String attribute ;
    /**
     * tree node data
     */
    public String[][] data;
    /**
     * children node
     */
    public List<Tree> children = new ArrayList<>();
}
