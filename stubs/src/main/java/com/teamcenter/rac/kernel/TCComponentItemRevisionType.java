// Stand-in for the host client's item revision type.
package com.teamcenter.rac.kernel;

public class TCComponentItemRevisionType extends TCComponentType {
}
