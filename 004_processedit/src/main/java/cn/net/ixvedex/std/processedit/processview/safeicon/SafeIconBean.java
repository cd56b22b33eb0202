/*
 * Builds a tree of nodes from a folder hierarchy, where each leaf is a dataset of an accepted type
 * that carries a 20 by 20 icon read from its file. parse recurses through folder children and
 * drops any branch that ends up with neither an icon nor a child, so the returned tree holds only
 * paths that lead to icons. Instances are created only through parse. getRowData shapes a node
 * into the index, node and icon row that the selection dialog appends to its table.
 */
package cn.net.ixvedex.std.processedit.processview.safeicon;

import cn.net.ixvedex.std.aifrcp.util.KUtil;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentDataset;
import com.teamcenter.rac.kernel.TCComponentFolder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class SafeIconBean {
    private List<SafeIconBean> children;

    private TCComponentDataset iconDataset;

    private String nodeName;

    private ImageIcon icon;

    private SafeIconBean(List<SafeIconBean> children, TCComponentDataset iconDataset, String nodeName, ImageIcon icon) {
        this.children = children;
        this.iconDataset = iconDataset;
        this.nodeName = nodeName;
        this.icon = icon;
    }

    public List<SafeIconBean> getChildren() {
        return children;
    }

    public TCComponentDataset getIconDataset() {
        return iconDataset;
    }

    public String getNodeName() {
        return nodeName;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return nodeName;
    }

    /**
     * Returns null for a null component or for a node that ends up with no icon and no children.
     * For example, an empty folder, a folder holding only datasets of other types, and a dataset
     * whose type is not in dsTypes all yield null and are left out of their parent's children.
     */
    public static SafeIconBean parse(TCComponent comp, List<String> dsTypes) throws Exception {
        if (comp == null) return null;

        List<SafeIconBean> children = new ArrayList<>();
        TCComponentDataset iconDataset = null;
        ImageIcon icon = null;

        // The name is read before the type test, so folders and datasets alike are labelled by
        // their object_name.
        String nodeName = comp.getStringProperty("object_name");

        if (comp instanceof TCComponentFolder) {
            AIFComponentContext[] cc = comp.getChildren();
            int len = KUtil.getLen(cc);
            for (int i = 0; i < len; i++) {
                TCComponent child = (TCComponent) cc[i].getComponent();
                SafeIconBean childNode = parse(child, dsTypes);
                if (childNode != null) children.add(childNode);
            }

        } else if (comp instanceof TCComponentDataset) {
            iconDataset = (TCComponentDataset) comp;
            String dstype = iconDataset.getType();
            System.out.println(">> find dataset: " + iconDataset + "[" + dstype + "]");
            // only datasets of the configured types are loaded as icons
            if (dsTypes.contains(dstype)) {
                File iconFile = KUtil.getDatasetFile(iconDataset);

                FileInputStream in = new FileInputStream(iconFile);
                Image image;
                try {
                    image = ImageIO.read(in);
                } finally {
                    in.close();
                    // The local file is only needed to read the image, so it is removed once it
                    // is read, or fails to be.
                    iconFile.delete();
                }

                // A file no image reader can decode shows as a blank icon, so the dataset stays.
                if (image == null) {
                    image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
                }
                // Decoded and blank images are both scaled to 20 by 20, so every icon in the tree
                // and table has the same size.
                icon = new ImageIcon(image.getScaledInstance(20, 20, Image.SCALE_DEFAULT));
            } else System.out.println(">> skip");
        }

        if (icon == null && children.size() == 0) return null;

        return new SafeIconBean(children, iconDataset, nodeName, icon);
    }

    /**
     * Column 1 holds the node itself, and the dialog's duplicate check casts that column back to
     * this class.
     */
    public Object[] getRowData(int index) {
        return new Object[]{index, this, icon};
    }
}
