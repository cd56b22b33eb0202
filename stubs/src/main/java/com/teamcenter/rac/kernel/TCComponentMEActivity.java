// Stand-in for the host client's TCComponentMEActivity (the host is not on these machines): an activity object.
package com.teamcenter.rac.kernel;

public class TCComponentMEActivity extends TCComponent {
}
