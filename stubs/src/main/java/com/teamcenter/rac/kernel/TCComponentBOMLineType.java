// Stand-in for the host client's BOM line type: the descriptors of BOM line properties.
package com.teamcenter.rac.kernel;

public class TCComponentBOMLineType extends TCComponentType {
}
