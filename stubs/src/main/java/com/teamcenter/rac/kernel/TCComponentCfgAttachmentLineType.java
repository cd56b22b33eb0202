// Stand-in for the host client's attachment line type: the descriptors of activity line properties.
package com.teamcenter.rac.kernel;

public class TCComponentCfgAttachmentLineType extends TCComponentType {
}
