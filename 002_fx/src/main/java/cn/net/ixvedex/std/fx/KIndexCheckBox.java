/*
 * CheckBox labelled with its own index that sorts in ascending index order; compared with null it
 * sorts first.
 */
package cn.net.ixvedex.std.fx;

import javafx.scene.control.CheckBox;

public class KIndexCheckBox extends CheckBox implements Comparable<KIndexCheckBox> {
    
    private int index;
    
    public KIndexCheckBox(int index) {
        super(""+index);
        this.index = index;
    }

    @Override public int compareTo(KIndexCheckBox cb) {
        if (cb==null) return -1;
        // For indexes 3 and 5 this returns -2, so 3 sorts before 5.
        return index - cb.index;
    }

}
