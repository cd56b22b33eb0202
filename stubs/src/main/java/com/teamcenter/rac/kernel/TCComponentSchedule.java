// Stand-in for the host client's Schedule object (no more than a component here).
package com.teamcenter.rac.kernel;

public class TCComponentSchedule extends TCComponent {
}
